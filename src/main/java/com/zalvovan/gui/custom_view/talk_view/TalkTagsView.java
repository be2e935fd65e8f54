/*
 * Shows a row of colored, rounded labels built from the rows of a cursor, plus an optional add
 * button that opens a list dialog for editing them. bind() clears the stored names, ids and child
 * views, then reads each row's name, id and optional color through the columns the given
 * TalkListType supplies, adding one ColoredTextView per row. The add button's click handler uses
 * the talkId, dataSource and ids kept by the last bind, and it does nothing until a dialog
 * listener is set. After each bind with a cursor, a one-shot layout listener caps the scroll
 * container's width once measured sizes exist.
 */
package com.zalvovan.gui.custom_view.talk_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.content_provider.schema.TagColor;
import com.zalvovan.core.ZalvoVanStyleable;
import com.zalvovan.gui.custom_view.colored_view.ColoredTextView;
import com.zalvovan.gui.custom_view.colored_view.ShapeStyle;
import com.zalvovan.gui.dialog.ActionBarDialogListener;
import com.zalvovan.gui.dialog.list.ListDialog;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

import java.util.ArrayList;
import java.util.List;

public class TalkTagsView extends FrameLayout {
	/**
	 * Filled in cursor order alongside ids, so index i of both lists describes the same row.
	 */
	private List names;
	String talkId;
	TalkListType dataSource;
	/**
	 * Handed as-is to ListDialog when the add button is clicked.
	 */
	List ids;
	
	ActionBarDialogListener dialogRequestListener;
	
	/**
	 * Read only once, during init, so changing the attribute later neither shows the button nor
	 * wires its click handler.
	 */
	private boolean showAddButton;

	public TalkTagsView(Context context) {
		super(context);
		// With null attrs no XML value is found, so showAddButton takes its default of true.
		init(null);
	}

	public TalkTagsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public TalkTagsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	
	/**
	 * Caps the scroll view's width at the space left beside the padding and the add button,
	 * otherwise lets it wrap its content.
	 */
	final void adjustScrollWidth() {
		// Example: measured width 600 px with 16 px padding gives 600 - 32 = 568, and an add
		// button 48 px wide leaves 520 for the scroll view.
		int maximumWidth = getMeasuredWidth() - getResources().getDimensionPixelSize(R.dimen.talk_tags_padding) * 2;
		
		if (showAddButton) {
			maximumWidth -= getResources().getDimensionPixelSize(R.dimen.talk_tag_add_width);
		}
		
		final View scrollView = findViewById(R.id.talk_tags_scroll);
		
		// Depends on measured sizes, so it is useful only after a layout pass, which is why bind
		// calls it from a global-layout listener.
		if (scrollView.getMeasuredWidth() >= maximumWidth) {
			scrollView.setLayoutParams(new LinearLayout.LayoutParams(maximumWidth, LayoutParams.MATCH_PARENT));
		}
		else {
			scrollView.setLayoutParams(
					new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
	}

	private void init(AttributeSet attrs) {
		// Must run before the inflation below, because the add-button branch reads showAddButton.
		setAttributes(attrs);

		names = new ArrayList<String>();
		ids = new ArrayList<String>();

		View child = inflate(getContext(), R.layout.view_talk_tags, null);
		addView(child);

		View addButton = findViewById(R.id.talk_tags_add);

		if (showAddButton) {
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (dialogRequestListener != null) {
							// If this click comes before any bind, dataSource is null and the
							// resulting exception is caught and logged below.
							ListDialog listDialog = new ListDialog(getContext(), dataSource.getDialogType(),
									TalkTagsView.this.talkId, ids);
							dialogRequestListener.onDialogEvent(listDialog);

							Analytics.logEventWithLabel(getContext(), LoggedEvent.EDIT_CLICKED_ON_TALK_TAGS,
									dataSource.name());
						}
					} catch (RuntimeException e) {
						Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
					}
				}
			});
		}
		else {
			addButton.setVisibility(View.GONE);
		}
	}

	private void setAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, ZalvoVanStyleable.ZalvoVan, 0, 0);
		try {
			showAddButton = a.getBoolean(R.styleable.ZalvoVan_showAddButton, true);
		} finally {
			a.recycle();
		}
	}

	/**
	 * A null cursor still clears the lists and child views, but it leaves visibility as it was and
	 * adds no width adjustment.
	 */
	public void bind(String talkId, TalkListType dataSource, Cursor data) {
		LinearLayout containerView = (LinearLayout)findViewById(R.id.talk_tags_layout);

		this.talkId = talkId;
		this.dataSource = dataSource;

		names.clear();
		ids.clear();
		containerView.removeAllViews();

		if (data != null) {
			// On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped
			// and names stays empty.
			data.moveToFirst();
			while (!data.isAfterLast()) {
				String name = this.dataSource.getNameColumn().readString(data);
				names.add(name);
				
				String id = this.dataSource.getIdColumn().readString(data);
				ids.add(id);

				Column colorColumn = this.dataSource.getColorColumn();
				// Used when the data source has no color column.
				TagColor color = TagColor.BLACK;
				if (colorColumn != null) {
					color = colorColumn.readColor(data);
				}

				ColoredTextView tagView = new ColoredTextView(getContext());
				tagView.setText(name);
				// The row id rides on the view's tag, so a view can be matched back to its row.
				tagView.setTag(id);
				tagView.setShape(ShapeStyle.ROUNDED_RECTANGLE);
				tagView.setColorResId(color.getBackgroundRes());
				tagView.setTextColor(ApiCompat.getColorCompat(getContext(), color.getForegroundRes()));
				tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text));
				tagView.setGravity(Gravity.CENTER);
				tagView.setPadding(getResources().getDimensionPixelSize(R.dimen.talk_tags_padding), 0,
						getResources().getDimensionPixelSize(R.dimen.talk_tags_padding), 0);
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						getResources().getDimensionPixelSize(R.dimen.talk_tags_height));
				// The right margin spaces adjacent labels by the same padding used inside each
				// label.
				lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.talk_tags_padding);
				
				containerView.addView(tagView, lp);

				data.moveToNext();
			}
			
			/** The view should be hidden if there is no data and the user cannot add more
			 * information to the view.
			 */
			if (names.isEmpty() && ! showAddButton) {
				// Example: a tag source with no rows in a view built with showAddButton false
				// disappears entirely; with the button shown it stays visible so the user can add
				// entries.
				setVisibility(View.GONE);
			}
			else if (getVisibility() != View.VISIBLE) {
				setVisibility(View.VISIBLE);
			}
			
			// Each bind registers a new listener, which removes itself after its first successful
			// run, so the width is adjusted once per bind.
			findViewById(R.id.talk_tags_scroll).getViewTreeObserver()
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							try {
								adjustScrollWidth();
								// If adjustScrollWidth throws, this removal is skipped and the
								// listener fires again on the next layout pass.
								ApiCompat.removeLayoutListener(getViewTreeObserver(), this);
							} catch (RuntimeException e) {
								Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
							}
						}
					});
		}
	}

	public void setDialogRequestListener(ActionBarDialogListener dialogRequestListener) {
		this.dialogRequestListener = dialogRequestListener;
	}
}
