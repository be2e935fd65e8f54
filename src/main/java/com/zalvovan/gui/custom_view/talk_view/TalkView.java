/*
 * Displays one talk's details (phone number, time span, star, source, location map, note, speaker
 * and tag rows) and controls its playback through a PlayerService. setData(String) stores the talk
 * id, marks it accessed, restarts three loaders through the LoaderController, resets the play
 * button and attaches the player listener. Loader results arrive in onLoadFinished and
 * handleLoadResult routes them by loader id to setData(Cursor), setSpeakers or setTags. The
 * controller must be set before setData(String) for any loading to start. Star, note, seek and
 * play/pause edits go straight to TalkUpdater or the player, and the star and note shown change
 * only when setData(Cursor) runs again.
 */
package com.zalvovan.gui.custom_view.talk_view;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.dao.TalkUpdater;
import com.zalvovan.content_provider.dao.UriObserver;
import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.content_provider.schema.GeoPoint;
import com.zalvovan.content_provider.schema.TalkSource;
import com.zalvovan.gui.custom_view.colored_view.ColoredImageButton;
import com.zalvovan.gui.custom_view.talk_view.progress_view.TalkProgressListener;
import com.zalvovan.gui.custom_view.talk_view.progress_view.TalkProgressView;
import com.zalvovan.gui.dialog.ActionBarDialogListener;
import com.zalvovan.player.PlayerService;
import com.zalvovan.player.PlaybackListener;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.DateUtil;
import com.zalvovan.util.loader.LoaderController;
import com.zalvovan.util.loader.LoaderRegistry;
import com.zalvovan.util.loader.LoaderType;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LogEvent;
import com.zalvovan.util.log.LoggedEvent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class TalkView extends FrameLayout implements LoaderManager.LoaderCallbacks {
	/**
	 * The three loader ids come from LoaderRegistry and are compared in onCreateLoader and
	 * handleLoadResult to tell the loaders apart.
	 */
	private final int dataLoaderId = LoaderRegistry.generateId();

	private int speakersLoaderId = LoaderRegistry.generateId();
	/**
	 * Replaced on each speakers result, with the previous one unregistered first.
	 */
	private UriObserver speakersLoader;
	
	private int tagsLoaderId = LoaderRegistry.generateId();
	private UriObserver tagsLoader;
	
	private LoaderController loaderRequestListener;
	
	/**
	 * Called when the talk-data cursor is null or has no rows.
	 */
	private Refreshable missingDataListener;
	
	PlayerService player;
	private PlaybackListener playerListener;

	private long talkStartTime;
	String talkId;
	/**
	 * The note text last read from the database, or an empty string when the column is null;
	 * afterTextChanged compares against it so unchanged text is not written back.
	 */
	String note;
	
	/**
	 * Changed only through setStar; the star click handler writes the opposite value to the
	 * database and does not change this field.
	 */
	boolean starred;

	public TalkView(Context context) {
		super(context);

		initViews();
	}

	public TalkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}
	
	/**
	 * A null location hides the whole section; a null label keeps the previous label text; a null
	 * map leaves the section visible with no marker.
	 */
	private void showLocation(GeoPoint location, String locationLabel) {
		View locationSection = findViewById(R.id.talk_location_section);
		if (location == null) {
			locationSection.setVisibility(View.GONE);
		}
		else {
			locationSection.setVisibility(View.VISIBLE);
			
			if (locationLabel != null) {
				((TextView) findViewById(R.id.talk_location)).setText(locationLabel);
			}
			
			MapView mapView = (MapView)findViewById(R.id.talk_map);
			GoogleMap map = mapView.getMap();
			if (map != null) {
				map.clear();
				LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
				map.addMarker(new MarkerOptions().position(latLng));
				// Centers on the point at zoom level 16 with the camera moved instantly, without
				// animation.
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
			}
		}
	}
	
	private void initViews() {
		// Keeps the progress bar and play/pause icon in step with the player for the current talk;
		// the sync callbacks switch between the download spinner, a playable button and a disabled
		// button.
		playerListener = new PlaybackListener() {
			@Override
			public void onPrepared(final long currentPosition, final long duration) {
				try {
					TalkProgressView progressView = (TalkProgressView)findViewById(R.id.talk_progress);
					progressView.setDuration(duration);
					progressView.setCurrentPosition(currentPosition);
				} catch (RuntimeException e) {
					Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
				}
			}

			@Override
			public void onPlaying(final long currentPosition, final long duration) {
				try {
					TalkProgressView progressView = (TalkProgressView)findViewById(R.id.talk_progress);
					progressView.setDuration(duration);
					progressView.setCurrentPosition(currentPosition);
					progressView.start();
	
					((ColoredImageButton)findViewById(R.id.talk_play)).setImageResource(R.drawable.ic_pause);
				} catch (RuntimeException e) {
					Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
				}
			}

			@Override
			public void onPaused() {
				try {
					TalkProgressView progressView = (TalkProgressView)findViewById(R.id.talk_progress);
					progressView.stop();
					
					((ColoredImageButton)findViewById(R.id.talk_play)).setImageResource(R.drawable.ic_play);
				} catch (RuntimeException e) {
					Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
				}
			}

			@Override
			public void onCompleted() {
				try {
					TalkProgressView progressView = (TalkProgressView)findViewById(R.id.talk_progress);
					progressView.stop();
					// After playback completes the position is reset to the start, so the next
					// play visually begins at zero.
					progressView.setCurrentPosition(0);
					
					((ColoredImageButton)findViewById(R.id.talk_play)).setImageResource(R.drawable.ic_play);
				} catch (RuntimeException e) {
					Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
				}
			}

			@Override
			public void onSeeked(final long newPosition) {
			}

			@Override
			public void onError() {
			}

			@Override
			public void onSyncStarted() {
				// While the recording syncs, a spinner replaces both the play button and the
				// progress bar.
				findViewById(R.id.talk_download_progress).setVisibility(View.VISIBLE);
				findViewById(R.id.talk_play).setVisibility(View.GONE);
				findViewById(R.id.talk_progress).setVisibility(View.GONE);
			}

			@Override
			public void onSyncComplete() {
				ColoredImageButton but = (ColoredImageButton)findViewById(R.id.talk_play);
				
				but.setColorResId(R.color.material_blue);
				but.setImageResource(R.drawable.ic_play);
				but.setClickable(true);
				but.setVisibility(View.VISIBLE);
				
				findViewById(R.id.talk_download_progress).setVisibility(View.GONE);
				findViewById(R.id.talk_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void onUnsynced() {
				ColoredImageButton but = (ColoredImageButton)findViewById(R.id.talk_play);
				
				// Gray, shows the lost icon and ignores taps, because there is nothing to play.
				but.setColorResId(R.color.material_gray);
				but.setImageResource(R.drawable.ic_lost);
				but.setClickable(false);
				but.setVisibility(View.VISIBLE);
				
				findViewById(R.id.talk_download_progress).setVisibility(View.GONE);
				findViewById(R.id.talk_progress).setVisibility(View.GONE);
			}
		};


		// Inflated without a parent and then added, so the layout becomes this FrameLayout's
		// single child.
		View child = inflate(getContext(), R.layout.view_talk, null);
		addView(child);

		TalkProgressView progressView = (TalkProgressView)findViewById(R.id.talk_progress);
		progressView.setOnCurrentPositionChangeListener(new TalkProgressListener() {
			@Override
			public void onSeeking(long progress) {
			}

			@Override
			public void onSeekEnded(long progress) {
				try {
					if (player != null) {
						// The cast truncates the long progress value, so a position beyond the int
						// range would wrap.
						player.seekTo((int) progress);

						Analytics.logEvent(getContext(), LoggedEvent.PLAYER_SEEKED_ON_TALK_VIEW);
					}
				} catch (RuntimeException e) {
					Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
				}
			}
		});

		MapView mapView = (MapView) findViewById(R.id.talk_map);
		// MapView needs its lifecycle calls forwarded before getMap is used; here they are made
		// once, with no saved state, when the view is built.
		mapView.onCreate(null);
		MapsInitializer.initialize(getContext());
		mapView.onResume();
		configureMap();

		ColoredImageButton playButton = (ColoredImageButton) findViewById(R.id.talk_play);
		playButton.setPadding(getResources().getDimensionPixelSize(R.dimen.talk_play_button_padding));
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if (player != null) {
						if (player.isPlaying()) {
							player.pause();

							// Called only for user-initiated pauses, tagged as a click.
							player.logPauseDuration(LogEvent.PAUSE_CLICKED);
						}
						else {
							player.play();
						}
					}
				} catch (RuntimeException e) {
					Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
				}
			}
		});

		findViewById(R.id.talk_star).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Writes the opposite of the shown state; the icon itself updates when setStar
					// is called again with new data.
					TalkUpdater.setTalkStar(getContext(), talkId, !starred);
					
					Analytics.logEventWithLabel(getContext(), LoggedEvent.STAR_CLICKED_ON_TALK_VIEW,
							String.valueOf(!starred));
				} catch (RuntimeException e) {
					Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
				}
			}
		});

		((EditText) findViewById(R.id.talk_note)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Ignore.
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Ignore.
			}

			@Override
			public void afterTextChanged(Editable s) {
				String noteText = ((EditText) findViewById(R.id.talk_note)).getText().toString();

				// Worked cases: note null and text empty means nothing is written; note "abc" and
				// text "abc", as after setData's own setText, also means nothing is written; note
				// "abc" and text empty writes an empty note and logs the label true.
				if ((! noteText.isEmpty() || note != null) && ! noteText.equals(note)) {
					TalkUpdater.setTalkNote(getContext(), talkId, noteText);

					Analytics.logEventWithLabel(getContext(), LoggedEvent.NOTE_CONFIRMED_ON_TALK_VIEW,
							String.valueOf(noteText.isEmpty()));
				}
			}
		});
	}
	
	private void configureMap() {
		MapView mapView = (MapView)findViewById(R.id.talk_map);
		GoogleMap map = mapView.getMap();
		// Gestures and zoom controls are turned off so the map acts as a static preview; with no
		// map available the map view is hidden.
		if (map != null) {
			map.getUiSettings().setZoomControlsEnabled(false);
			map.getUiSettings().setAllGesturesEnabled(false);
		}
		else {
			mapView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Destroying before initializing forces all three loaders to rerun for the same talk; this
	 * does nothing while talkId or the controller is null.
	 */
	public void refreshLoaders() {
		if (talkId != null && loaderRequestListener != null) {
			loaderRequestListener.destroyLoader(dataLoaderId);
			loaderRequestListener.destroyLoader(speakersLoaderId);
			loaderRequestListener.destroyLoader(tagsLoaderId);

			loaderRequestListener.initLoader(dataLoaderId, this);
			loaderRequestListener.initLoader(speakersLoaderId, this);
			loaderRequestListener.initLoader(tagsLoaderId, this);
		}
	}
	
	public void handleLoadResult(final Loader loader, final Cursor cursor) {
		try {
			// The talk id goes into the arguments for the filtered loaders built below.
			Bundle loaderArgs = new Bundle();
			loaderArgs.putString(getContext().getString(R.string.extra_loader_data_talk_id), talkId);
			
			int loaderId = loader.getId();
			if (loaderId == dataLoaderId) {
				setData(cursor);
			}
			else if (loaderId == speakersLoaderId) {
				// The previous filtered observer is unregistered before being replaced, so only
				// one stays registered at a time.
				if (speakersLoader != null) {
					speakersLoader.unregister();
				}
				
				ArrayList<String> speakerIds = new ArrayList<String>();
				// Reading to the end here is harmless because bind in setSpeakers rewinds the
				// cursor with moveToFirst; a null cursor throws and is logged below.
				cursor.moveToFirst();
				while (! cursor.isAfterLast()) {
					speakerIds.add(Column.SPEAKER_ID.readString(cursor));
					cursor.moveToNext();
				}
				loaderArgs.putStringArrayList(getContext().getString(R.string.extra_loader_data_speakers), speakerIds);
				speakersLoader = LoaderType.TALK_SPEAKERS.createFilteredLoader(getContext(), loaderArgs);
				
				setSpeakers(cursor);
			}
			else if (loaderId == tagsLoaderId) {
				if (tagsLoader != null) {
					tagsLoader.unregister();
				}
	
				ArrayList<String> tagIds = new ArrayList<String>();
				cursor.moveToFirst();
				while (! cursor.isAfterLast()) {
					// This list holds values from the TAG_NAME column and is passed under the tags
					// extra.
					tagIds.add(Column.TAG_NAME.readString(cursor));
					cursor.moveToNext();
				}
				loaderArgs.putStringArrayList(getContext().getString(R.string.extra_loader_data_tags), tagIds);
				tagsLoader = LoaderType.TALK_TAGS.createFilteredLoader(getContext(), loaderArgs);
				
				setTags(cursor);
			}
		} catch (RuntimeException e) {
			Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
		}
	}

	public String getTalkId() {
		return talkId;
	}
	
	public long getTalkStartTime() {
		return talkStartTime;
	}

	@Override
	public Loader onCreateLoader(final int id, final Bundle bundle) {
		try {
			Bundle loaderArgs = new Bundle();
			loaderArgs.putString(getContext().getString(R.string.extra_loader_data_talk_id), talkId);

			if (id == dataLoaderId) {
				return LoaderType.TALK_DATA.createLoader(getContext(), loaderArgs);
			}
			else if (id == speakersLoaderId) {
				return LoaderType.TALK_SPEAKERS.createLoader(getContext(), loaderArgs);
			}
			else if (id == tagsLoaderId) {
				return LoaderType.TALK_TAGS.createLoader(getContext(), loaderArgs);
			}

		} catch (RuntimeException e) {
			Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
		}

		return null;
	}

	@Override
	public void onLoadFinished(final Loader loader, final Object data) {
		handleLoadResult(loader, (Cursor)data);
	}

	@Override
	public void onLoaderReset(final Loader loader) {
	}

	public void setData(final Cursor data) {
		// A null or empty cursor fills no fields and asks missingDataListener to refresh instead.
		if (data != null && data.getCount() > 0) {
			data.moveToFirst();

			((TextView) findViewById(R.id.talk_phone_number)).setText(Column.TALK_PHONE_NUMBER.readString(data));
			talkStartTime = Column.TALK_START_TIME.readLong(data);
			
			String finishTime = getContext().getString(R.string.content_talk_ongoing_now);
			int timeHighlightColor = R.color.material_red;

			long finishTimeLong = Column.TALK_FINISH_TIME.readLong(data);
			// -1 marks a talk with no finish time, which shows the ongoing text in red; otherwise
			// the formatted finish time appears in dark gray, giving "<relative day> - <finish>".
			if (finishTimeLong != -1) {
				finishTime = DateUtil.formatLocalTime(finishTimeLong, false);
				
				timeHighlightColor = R.color.material_gray_dark;
			}
			
			TextView timeView = ((TextView)findViewById(R.id.talk_date_time));
			timeView.setText(DateUtil.formatRelativeDay(talkStartTime) + " - " + finishTime);
			timeView.setTextColor(ApiCompat.getColorCompat(getContext(), timeHighlightColor));

			setStar(Column.TALK_STAR.readBoolean(data));

			// valueOf throws on an unknown name, and the exception is caught by handleLoadResult
			// when the call comes from a loader.
			TalkSource source = TalkSource.valueOf(Column.TALK_SOURCE.readString(data));
			TextView sourceView = (TextView)findViewById(R.id.talk_source);
			sourceView.setText(source.getLabelResId());
			Drawable icon = ApiCompat.getDrawableCompat(getContext(), source.getIconResId());
			int iconSize = getResources().getDimensionPixelSize(R.dimen.talk_widget_source_icon_size);
			// setCompoundDrawables uses the drawable's existing bounds, so they must be set first
			// or the icon will not have the intended size.
			icon.setBounds(0, 0, iconSize, iconSize);
			sourceView.setCompoundDrawables(icon, null, null, null);
			sourceView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.talk_spacing_start));

			GeoPoint location = Column.TALK_LOCATION.readGeoPoint(getContext(), data);
			// If this label is null, showLocation keeps whatever label text was shown before.
			String locationLabel = Column.TALK_ADDRESS.resolveOrSave(getContext(), data, talkId, location);
			showLocation(location, locationLabel);

			note = Column.TALK_NOTE.readString(data);
			if (note == null) {
				note = new String();
			}
			EditText noteView = (EditText)findViewById(R.id.talk_note);
			noteView.setText(note);
			// Position the cursor at the end of the text.
			noteView.setSelection(note.length());
		} else {
			if (missingDataListener != null) {
				missingDataListener.refresh();
			}
		}
	}
	
	public void setData(final String talkId) {
		// The old talk's loaders are destroyed only if there was an old talk and a controller to
		// do it.
		if (this.talkId != null && loaderRequestListener != null) {
			loaderRequestListener.destroyLoader(dataLoaderId);
			loaderRequestListener.destroyLoader(speakersLoaderId);
			loaderRequestListener.destroyLoader(tagsLoaderId);
		}
		
		this.talkId = talkId;
		// Runs even when the new id is null.
		TalkUpdater.markTalkAccessed(getContext(), this.talkId);
		
		if (this.talkId != null && loaderRequestListener != null) {
			loaderRequestListener.initLoader(dataLoaderId, this);
			loaderRequestListener.initLoader(speakersLoaderId, this);
			loaderRequestListener.initLoader(tagsLoaderId, this);
		}
		
		// Reset the view.
		ColoredImageButton but = (ColoredImageButton)findViewById(R.id.talk_play);
		
		but.setColorResId(R.color.material_blue);
		but.setClickable(true);
		but.setImageResource(R.drawable.ic_play);
		
		findViewById(R.id.talk_download_progress).setVisibility(View.GONE);
		findViewById(R.id.talk_progress).setVisibility(View.VISIBLE);
		
		if (player != null) {
			// A player holding a different talk is paused; with the same talk, or a null id, a
			// player that is already playing shows the pause icon instead.
			if (this.talkId != null && ! this.talkId.equals(player.getTalkId())) {
				player.pause();
			} else if (player.isPlaying()) {
				but.setImageResource(R.drawable.ic_pause);
			}
			
			// Registers the listener for the new id before handing the id to the player.
			player.addListener(this.talkId, playerListener);
			
			player.setTalkId(this.talkId, true);
		}
	}

	public void setDialogRequestListener(final ActionBarDialogListener dialogRequestListener) {
		((TalkTagsView)findViewById(R.id.talk_speakers)).setDialogRequestListener(dialogRequestListener);
		((TalkTagsView)findViewById(R.id.talk_tags)).setDialogRequestListener(dialogRequestListener);
	}

	public void setInitLoaderRequestListener(final LoaderController loaderRequestListener) {
		this.loaderRequestListener = loaderRequestListener;
	}
	
	public void setOnMissingDataListener(final Refreshable listener) {
		missingDataListener = listener;
	}

	public void setPlayer(final PlayerService player) {
		this.player = player;
		if (player != null) {
			// If this runs before setData(String), the listener and player get a null talk id
			// until setData supplies one.
			this.player.addListener(talkId, playerListener);
			
			player.setTalkId(talkId, true);
		}
	}
	
	public void setSpeakers(final Cursor data) {
		((TalkTagsView)findViewById(R.id.talk_speakers)).bind(talkId, TalkListType.SPEAKERS, data);
	}

	public void setStar(final boolean star) {
		starred = star;
		findViewById(R.id.talk_star).setSelected(starred);
	}

	public void setTags(final Cursor data) {
		((TalkTagsView)findViewById(R.id.talk_tags)).bind(talkId, TalkListType.TAGS, data);
	}
}
