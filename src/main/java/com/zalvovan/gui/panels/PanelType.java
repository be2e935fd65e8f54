/*
 * Each constant owns one lazily created panel view, held in the constant's own fields and so
 * shared by every caller, because each enum constant exists once. obtainView builds the view on
 * first use through createView and places it at zero offset. It then binds the loader controller
 * and dialog listener on every call. clearViews drops all views so the next obtainView builds new
 * ones. The static helpers pass setActionListeners and refreshAll on to every constant, and
 * animateTranslation turns a screen size into one offset per panel that Animations.playTogether
 * applies.
 */
package com.zalvovan.gui.panels;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.app.FragmentManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalvovan.gui.custom_view.PlayerActionsView;
import com.zalvovan.gui.custom_view.RecordControlView;
import com.zalvovan.gui.custom_view.tab_view.CustomTabView;
import com.zalvovan.gui.custom_view.tab_view.TabPagerAdapter;
import com.zalvovan.gui.custom_view.tab_view.TabType;
import com.zalvovan.gui.custom_view.talk_list.TalkListView;
import com.zalvovan.gui.custom_view.talk_view.TalkView;
import com.zalvovan.gui.dialog.ActionBarDialogListener;
import com.zalvovan.gui.screen.EventHandler;
import com.zalvovan.player.PlayerService;
import com.zalvovan.recorder.common.RecorderState;
import com.zalvovan.util.animation.AnimationType;
import com.zalvovan.util.animation.Animations;
import com.zalvovan.util.loader.LoaderController;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.LoggedEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants representing panels, each owning a lazily created view.
 *
 */
public enum PanelType
{
	RECORD_CONTROL
	{
		@Override
		protected void setActionListener(EventHandler handler)
		{
			//NOP
		}
		
		
		// Only RECORD_CONTROL overrides this and setVadLevel; for the other constants the base
		// methods ignore the call. Without a view, the state name is logged in place of the
		// update.
		@Override
		public void updateRecorderState(RecorderState state, long time)
		{
			if(view != null) ((RecordControlView) view).updateState(state, time);
			else Analytics.logEventWithLabel(context, LoggedEvent.NULL_VIEW_ON_RECORD_CONTROL, state.name());
		}
		
		
		@Override
		public void setVadLevel(double level)
		{
			if(view != null) ((RecordControlView)view).setVad(level);
			else Analytics.logEvent(context, LoggedEvent.NULL_VIEW_ON_RECORD_CONTROL);
		}
		
		
		@Override
		public void setPlayer(PlayerService player)
		{
			//NOP
		}
		
		
		@Override
		public void refresh()
		{
			//do nothing;
		}

		
		@Override
		protected void createView(Context context, FragmentManager fragmentManager)
		{
			view = new RecordControlView(context);
		}

		
		@Override
		protected void bindDataSources(LoaderController loader, ActionBarDialogListener dialogListener)
		{
			//NOP
		}

		
		@Override
		protected void putAnimationProperties(Map<AnimationType, Float> properties, int screenWidth, int screenHeight)
		{
			// A negative offset, the opposite sign to TALK_LIST and TALK_VIEW. For example,
			// screenWidth 720 gives -720.0f.
			properties.put(AnimationType.X_TRANSLATION, (float) (-screenWidth));
		}
	},
	TAB_VIEW
	{
		@Override
		protected void setActionListener(EventHandler eventListener)
		{
			if(view!=null) ((CustomTabView) view).setEventListener(eventListener);
			else Analytics.logEvent(context, LoggedEvent.NULL_VIEW_ON_TAB_VIEW);
		}
		
		
		@Override
		public void setPlayer(PlayerService player)
		{
			//NOP
		}
		
		

		
		@Override
		public void refresh()
		{
			TabPagerAdapter adapter = (TabPagerAdapter) ((CustomTabView)view).getAdapter();
			adapter.refreshTabs();
		}

		
		@Override
		protected void createView(Context context, FragmentManager fragmentManager)
		{
			// Kept for bindDataSources, which needs it to build the TabPagerAdapter.
			this.fragmentManager = fragmentManager;
			view = new CustomTabView(context);
		}

		
		@Override
		protected void bindDataSources(LoaderController loaderController, ActionBarDialogListener dialogListener)
		{
			if(view != null)
			{
				// A new adapter and title list are set each time obtainView runs, not only when
				// the view is first created.
				TabPagerAdapter adapter = new TabPagerAdapter(context, fragmentManager, loaderController, dialogListener);
				String[] tabTitles = TabType.getTitles();
				((CustomTabView)view).setAdapterAndTabs(adapter, tabTitles);
			}
			else Analytics.logEvent(context, LoggedEvent.NULL_VIEW_ON_TAB_VIEW);
		}
		
		
		@Override
		protected void putAnimationProperties(Map<AnimationType, Float> properties, int screenWidth, int screenHeight)
		{
			// Same leftward offset as RECORD_CONTROL, so both panels move by the same amount.
			properties.put(AnimationType.X_TRANSLATION, (float) -screenWidth);
		}
		
		
		// Belongs to this constant only; null until the first createView.
		private FragmentManager fragmentManager;
	},
	TALK_LIST  
	{
		@Override
		protected void setActionListener(EventHandler eventListener)
		{
			if(view != null) ((TalkListView) view).setOnClickListeners(eventListener);
			else Analytics.logEvent(context, LoggedEvent.NULL_VIEW_ON_TALK_LIST);
		}
		
		
		@Override
		public void setPlayer(PlayerService player)
		{
			//NOP
		}
		
		
		@Override
		public void refresh()
		{
			((TalkListView) view).refresh();
		}

		
		@Override
		protected void createView(Context context, FragmentManager fragmentManager)
		{
			view = new TalkListView(context);
			// Full width with the height wrapping its content, where TALK_VIEW fills both
			// directions.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
		}

		
		@Override
		protected void bindDataSources(LoaderController loader, ActionBarDialogListener dialogListener)
		{
			if(view!=null) ((TalkListView) view).setControllers(loader, dialogListener);
			else Analytics.logEvent(context, LoggedEvent.NULL_VIEW_ON_TALK_LIST);
		}


		@Override
		protected void putAnimationProperties(Map<AnimationType, Float> properties, int screenWidth, int screenHeight)
		{
			// For example, screenWidth 720 gives X_TRANSLATION 720.0f.
			properties.put(AnimationType.X_TRANSLATION, (float) screenWidth);
		}
	},

	TALK_VIEW
	{
		@Override
		protected void setActionListener(EventHandler eventListener)
		{
			//NOP
		}
		
		
		@Override
		public void setPlayer(PlayerService player)
		{
			((TalkView) view).setPlayer(player);
		}
		
		
		@Override
		public void refresh()
		{
			((TalkView)view).refreshLoaders();
		}

		
		@Override
		protected void createView(Context context, FragmentManager fragmentManager)
		{
			view = new TalkView(context);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(params);
		}

		
		@Override
		protected void bindDataSources(LoaderController loaderController, ActionBarDialogListener dialogListener)
		{
			if(view != null)
			{
				((TalkView) view).setInitLoaderRequestListener(loaderController);
				((TalkView) view).setDialogRequestListener(dialogListener);
			}
			else Analytics.logEvent(context, LoggedEvent.NULL_VIEW_ON_TALK_VIEW);
		}


		@Override
		protected void putAnimationProperties(Map<AnimationType, Float> properties, int screenWidth, int screenHeight)
		{
			// Same rightward offset as TALK_LIST.
			properties.put(AnimationType.X_TRANSLATION, (float) screenWidth);
		}
	},
	PLAYER_ACTIONS
	{
		@Override
		protected void setActionListener(EventHandler eventListener)
		{
			if(view != null) ((PlayerActionsView) view).setOnClickListeners(eventListener);
			else Analytics.logEvent(context, LoggedEvent.NULL_VIEW_ON_PLAYER_ACTIONS);
		}
		
		
		@Override
		public void setPlayer(PlayerService player)
		{
			((PlayerActionsView) view).setPlayer(player);
		}
		
		
		@Override
		public void refresh()
		{
			//NOP
		}

		
		@Override
		protected void createView(Context context, FragmentManager fragmentManager)
		{
			view = new PlayerActionsView(context);
		}

		
		@Override
		protected void bindDataSources(LoaderController loader, ActionBarDialogListener dialogListener)
		{
			//NOP
		}


		@Override
		protected void putAnimationProperties(Map<AnimationType, Float> properties, int screenWidth, int screenHeight)
		{
			// The only panel moved vertically, by the screen height rather than the width.
			properties.put(AnimationType.Y_TRANSLATION, (float) screenHeight);
		}
	}
	;
	
	
	///////////Public methods//////////////////////////
	
	/** Drops the views of all panels. */
	public static void clearViews()
	{
		// Only the views are dropped; the stored context and TAB_VIEW's fragment manager stay
		// until obtainView replaces them.
		for(PanelType panel : PanelType.values()) panel.view = null;
	}
	

	/** Replaces the EventListener of all custom views*/
	public static void setActionListeners(EventHandler eventListener)
	{
		// Constants whose view is null log a missing-view event instead, and RECORD_CONTROL and
		// TALK_VIEW ignore the listener.
		for(PanelType panel : PanelType.values()) panel.setActionListener(eventListener);
	}
	
	
	public static void refreshAll()
	{
		// Runs in declaration order. TAB_VIEW, TALK_LIST and TALK_VIEW cast and use their view
		// without a null check, so each needs obtainView to have run since the last clearViews.
		for(PanelType panel : PanelType.values()) panel.refresh();
	}
	
	
	/** Returns the View corresponding to <code>this</code>, creating it and setting data sources if necessary.
	 * <p>Implementation is shared among all panel types and should not be overridden.</p>*/
	public View obtainView(Context context, FragmentManager fragmentManager, 
			LoaderController loaderController, ActionBarDialogListener dialogListener)
	{
		// Stored first, so the Analytics calls in the overrides, including those reached from
		// bindDataSources below, use this context.
		this.context = context;
		if(view == null)
		{
			createView(context, fragmentManager);
			// A new view is placed at zero offset (both sizes 0) without animation. Because hide
			// is true, the listener that sets INVISIBLE on animation end is passed along.
			animateTranslation(0, 0, true, false);
		}
		// Runs on every call, rebinding an existing view as well as a new one.
		bindDataSources(loaderController, dialogListener);
		return view;
	}
	
	
	//basic operations
	public abstract void refresh();


	//setters and getters
	public void updateRecorderState(RecorderState state, long time){}
	public void setVadLevel(double level){}
	/**
	 * TALK_VIEW and PLAYER_ACTIONS pass the player to their view without a null check, so the view
	 * must exist; the other constants ignore it.
	 */
	public abstract void setPlayer(PlayerService player);


	//setup
	protected abstract void createView(Context context, FragmentManager fragmentManager);
	protected abstract void setActionListener(EventHandler eventListener);
	protected abstract void bindDataSources(LoaderController loaderController, ActionBarDialogListener dialogListener);

	
	//animation
	protected abstract void putAnimationProperties(Map<AnimationType, Float> properties, int screenWidth, int screenHeight);
	
	
	/**
	 * Builds this panel's offsets from the given screen size. When hide is true, the view is made
	 * INVISIBLE once the animation ends.
	 */
	public void animateTranslation(int screenWidth, int screenHeight, boolean hide, boolean animate)
	{
		// A fresh map each call, in which every constant puts one entry: X_TRANSLATION, or
		// Y_TRANSLATION for PLAYER_ACTIONS.
		Map<AnimationType,Float> properties = new HashMap<AnimationType,Float>();
		putAnimationProperties(properties, screenWidth, screenHeight);
		// With hide false no listener is passed, so the view's visibility is left as it is.
		animateView(properties, animate, hide? animationListener : null);
	}
	
	
	
	public void animateView(Map<AnimationType, ?> properties, boolean animate, AnimatorListener listener)
	{
		Animations.playTogether(view, properties, animate, listener);
	}
	
	
	public View getView() {return view;}
	
	
	
	///////Protected fields//////////////

	protected View view;
	/**
	 * Last context given to obtainView; the overrides log missing views against it.
	 */
	protected Context context;
	
	
	/** Hides the view once its animation has ended. */
	protected AnimatorListener animationListener = new AnimatorListener()
	{
		@Override
		public void onAnimationStart(Animator animation)
		{
		}


		@Override
		public void onAnimationEnd(Animator animation)
		{
			view.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animator animation)
		{
		}


		@Override
		public void onAnimationCancel(Animator animation)
		{
		}
	};

	
}
