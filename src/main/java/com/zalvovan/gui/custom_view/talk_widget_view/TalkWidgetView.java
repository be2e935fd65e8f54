/*
 * Shows one talk as a row: a source icon, a TalkDataView and a TalkActionsView, filled from three
 * loaders per view. setData stores the talk id and, through the LoaderController given to
 * setInitLoaderRequestListener, destroys the previous loaders and starts new ones; onCreateLoader
 * builds each from the id, and onLoadFinished routes every result by loader id to
 * bindLoaderResult. Talk rows go to bindTalk, while speaker and tag rows also yield id lists for
 * filtered loaders before reaching TalkDataView. setSelectedTalk toggles a selected look, and
 * bindTalk leaves the selected icon in place.
 */
package com.zalvovan.gui.custom_view.talk_widget_view;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.dao.UriObserver;
import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.content_provider.schema.GeoPoint;
import com.zalvovan.content_provider.schema.TalkSource;
import com.zalvovan.gui.custom_view.colored_view.ShapeStyle;
import com.zalvovan.gui.dialog.ActionBarDialogListener;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.loader.LoaderController;
import com.zalvovan.util.loader.LoaderRegistry;
import com.zalvovan.util.loader.LoaderType;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

import java.util.ArrayList;

public class TalkWidgetView extends FrameLayout implements LoaderManager.LoaderCallbacks {

    private String talkId;
    private long startTime;
    private boolean selected;
    private TalkSource source;

    /**
     * Each instance draws these three from LoaderRegistry in its constructors; onCreateLoader and
     * bindLoaderResult tell loaders apart only by comparing with them.
     */
    private int dataLoaderId, speakersLoaderId, tagsLoaderId;
    private LoaderController loaderInitializer;
    /**
     * The latest filtered loader for each list; the previous one is unregistered before being
     * replaced.
     */
    private UriObserver speakersLoader, tagsLoader;


    public TalkWidgetView(Context context) {
        super(context);
        initViews(null);

        dataLoaderId = LoaderRegistry.generateId();
        speakersLoaderId = LoaderRegistry.generateId();
        tagsLoaderId = LoaderRegistry.generateId();
    }
    
	public TalkWidgetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(attrs);

        dataLoaderId = LoaderRegistry.generateId();
        speakersLoaderId = LoaderRegistry.generateId();
        tagsLoaderId = LoaderRegistry.generateId();
    }
	
	
	private void initViews(AttributeSet attr) {
        View content = inflate(getContext(), R.layout.view_talk_widget, null);

        ApiCompat.setViewBackground(content, ShapeStyle.NONE.createDefaultDrawable(getContext()));
        addView(content);
    }

    /**
     * Convenience method for binding cursor contents to corresponding UI element.
     *
     * @param loader that fetched data
     * @param result a {@link Cursor} containing returned data
     */
    public void bindLoaderResult(Loader loader, Cursor result) {

        try {
            // Prepare and pass filter arguments

            Bundle bundle = new Bundle();
            // Filtered loaders receive the talk id plus the speaker or tag list gathered below.
            bundle.putString(getContext().getString(R.string.extra_loader_data_talk_id), talkId);

            int id =loader.getId();

            // Talk data binds without populate, so the id set by setData is kept unless none was
            // set.
            if (id == dataLoaderId)
                bindTalk(result, false);
            else if (id == speakersLoaderId) {

                if (speakersLoader != null)
                    speakersLoader.unregister();

                ArrayList<String> speakerIds = new ArrayList<String>();

                // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                // list stays empty. A null cursor throws here and is only logged by the catch
                // below.
                result.moveToFirst();
                while ( ! result.isAfterLast()) {
                    speakerIds.add(Column.SPEAKER_ID.readString(result));
                    result.moveToNext();
                }
                bundle.putStringArrayList(getContext().getString(R.string.extra_loader_data_speakers), speakerIds);

                speakersLoader = LoaderType.TALK_SPEAKERS.createFilteredLoader(getContext(), bundle);

                // The cursor is left after its last row; TalkDataView.setSpeakers moves to the
                // first row itself.
                setSpeakers(result);
            }
            else if (id == tagsLoaderId) {

                if (tagsLoader != null)
                    tagsLoader.unregister();

                ArrayList<String> tagIds = new ArrayList<String>();

                result.moveToFirst();
                while ( ! result.isAfterLast()) {
                    tagIds.add(Column.TAG_NAME.readString(result));
                    result.moveToNext();
                }
                bundle.putStringArrayList(getContext().getString(R.string.extra_loader_data_tags), tagIds);

                tagsLoader = LoaderType.TALK_TAGS.createFilteredLoader(getContext(), bundle);

                setTags(result);
            }
        }
        catch (RuntimeException e) {
            Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
        }
    }

    public void bindTalk(Cursor talk, boolean populate) {
		
		if (talk != null && talk.getCount() > 0) {

            // Fill UI elements.
            talk.moveToFirst();

            // populate true forces the id from the cursor; otherwise the cursor only fills in a
            // missing id.
            if (populate || talkId == null)
                talkId = Column.TALK_ID.readString(talk);

            startTime = Column.TALK_START_TIME.readLong(talk);
            long finishTime = Column.TALK_FINISH_TIME.readLong(talk);
            // valueOf throws on a null or unknown source name; through bindLoaderResult this is
            // caught and logged, leaving the rest of the row unbound.
            source = TalkSource.valueOf(Column.TALK_SOURCE.readString(talk));
            GeoPoint location = Column.TALK_LOCATION.readGeoPoint(getContext(), talk);
            String address = Column.TALK_ADDRESS.resolveOrSave(getContext(), talk, talkId, location);
            String phoneNumber = Column.TALK_PHONE_NUMBER.readString(talk);

            View sourceIV = findViewById(R.id.talk_widget_source);
            TalkDataView data = (TalkDataView) findViewById(R.id.talk_widget_data);
            TalkActionsView actions = (TalkActionsView) findViewById(R.id.talk_widget_actions);

            // A finish time of -1 marks a talk still in progress; it gets the ongoing icon and a
            // -1 duration, which TalkActionsView shows as ongoing text.
            if (finishTime == -1) {
                // Ongoing
                sourceIV.setBackgroundResource(R.drawable.ic_ongoing);
                actions.setDuration(-1);
            }
            else {
                // Finished
                if ( ! selected)
                    sourceIV.setBackgroundResource(source.getIconResId());

                // Duration is the span between start and finish, e.g. start 1000 and finish 61000
                // give 60000 ms.
                actions.setDuration(finishTime - startTime);
            }

            data.bind(talkId, startTime, address, phoneNumber);

            String note = Column.TALK_NOTE.readString(talk);
            // The star column is read as text: parseBoolean gives true only for true in any letter
            // case, false for anything else including null.
            boolean star = Boolean.parseBoolean(Column.TALK_STAR.readString(talk));
            actions.setNote(note);
            actions.setStar(star);
		}
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public String getTalkId() {
		return talkId;
	}
	
	/**
	 * Reports the flag toggled by setSelectedTalk rather than View's own selected state.
	 */
	@Override
	public boolean isSelected() {
		return selected;
	}

    /**
     * Creates loaders for the different data queries.
     * @return a {@link Loader}
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        try {
            // Pass view-related parameters to loaders
            args = new Bundle();
            // A fresh bundle with the talk id replaces the incoming args; setData assigns talkId
            // before it starts the loaders that reach here.
            args.putString(getContext().getString(R.string.extra_loader_data_talk_id), talkId);

            if (id == dataLoaderId)
                return LoaderType.TALK_DATA.createLoader(getContext(), args);
            else if (id == speakersLoaderId)
                return LoaderType.TALK_SPEAKERS.createLoader(getContext(), args);
            else if (id == tagsLoaderId)
                return LoaderType.TALK_TAGS.createLoader(getContext(), args);

            // An id that is not one of this view's three yields no loader.
            return null;
        }
        catch (RuntimeException e) {
            Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);

            return null;
        }
    }

    /**
	 * Binds talk data to child views.
     * @param result a {@link Cursor} containing fetched talk data
     */
    @SuppressWarnings("unchecked")
	@Override
    public void onLoadFinished(Loader loader, Object result) {
		bindLoaderResult(loader, (Cursor) result);
    }

    @Override
    public void onLoaderReset(Loader loader) {}
	
	public void setData(String talkId) {
        // The same id again does nothing; a new id, or null, replaces the loaders.
        if (this.talkId == null || ( ! this.talkId.equals(talkId))) {
			// Refresh data
			
			// Destroy old loaders and initiate new ones
			if (this.talkId != null)
				if (loaderInitializer != null) {
					// Old loaders are destroyed only if an old id existed and a controller is set.
					loaderInitializer.destroyLoader(dataLoaderId);
                    loaderInitializer.destroyLoader(speakersLoaderId);
                    loaderInitializer.destroyLoader(tagsLoaderId);
				}
			
			this.talkId = talkId;
			
			if (this.talkId != null)
				if (loaderInitializer != null) {
					// Loading starts only for a non-null id and only once
					// setInitLoaderRequestListener has supplied a controller.
					loaderInitializer.initLoader(dataLoaderId, this);
                    loaderInitializer.initLoader(speakersLoaderId, this);
                    loaderInitializer.initLoader(tagsLoaderId, this);
				}
			
			// Update view references
			((TalkActionsView) findViewById(R.id.talk_widget_actions)).setTalkId(this.talkId);
		}
	}
	
	public void setDialogRequestListener(ActionBarDialogListener l) {
		((TalkActionsView) findViewById(R.id.talk_widget_actions)).setDialogRequestListener(l);
	}

    public void setInitLoaderRequestListener(LoaderController l) {
        loaderInitializer = l;
    }

	public void setSelectedTalk(boolean newSelected) {
		// Acts only on a change; the branch reads the old value, so true means the row is being
		// deselected.
		if (selected != newSelected) {

			View sourceIV = findViewById(R.id.talk_widget_source);

			if (selected) {
				findViewById(R.id.talk_widget_layout).setBackgroundResource(R.color.button_transparent_background);
				// Restores the source icon from the last bindTalk.
				sourceIV.setBackgroundResource(source.getIconResId());
			}
			else {
				findViewById(R.id.talk_widget_layout).setBackgroundResource(R.color.material_teal_light);
				sourceIV.setBackgroundResource(R.drawable.ic_selected);
				requestLayout();
			}
			
			selected = !selected;
		}
	}

    /**
     * Shows speakers based on query arguments.
     * @param result a {@link Cursor} containing query results
     */
	public void setSpeakers(Cursor result) {
		((TalkDataView) findViewById(R.id.talk_widget_data)).setSpeakers(result);
	}

    /**
     * Shows tags from query.
     * @param result a {@link Cursor} containing query results
     */
	public void setTags(Cursor result) {
		((TalkDataView) findViewById(R.id.talk_widget_data)).setTags(result);
	}
}
