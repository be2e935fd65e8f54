/*
 * Holds note and star buttons plus a duration label for one talk. The note button builds a
 * NoteDialog for the current talk id and note and hands it to the dialog listener; the star button
 * writes the inverted star value through TalkUpdater. The starred field, and the star button's
 * look, change only through setStar, so a click's result appears once the owner calls setStar
 * again.
 */
package com.zalvovan.gui.custom_view.talk_widget_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.dao.TalkUpdater;
import com.zalvovan.gui.dialog.ActionBarDialogListener;
import com.zalvovan.gui.dialog.NoteDialog;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.DateUtil;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

public class TalkActionsView extends FrameLayout {
	
	boolean starred;
	String note;
    String talkId;
	ActionBarDialogListener dialogListener;

    public TalkActionsView(Context context) {
        super(context);
        initViews();
    }
    
	public TalkActionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initViews();
	}
	
	public TalkActionsView(Context context, AttributeSet attrs, int def) {
		super(context, attrs, def);
        initViews();
	}
	
	
	private void initViews() {
        addView(inflate(getContext(), R.layout.view_talk_actions, null));

		findViewById(R.id.talk_actions_note).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
                    // The dialog is built even when no listener is set; it is then dropped.
                    NoteDialog dialog = new NoteDialog(getContext(), talkId, note);
					if (dialogListener != null)
						dialogListener.onDialogEvent(dialog);

					// The label reads true when the note is null or empty.
					String label = String.valueOf(note == null || note.isEmpty());
					Analytics.logEventWithLabel(getContext(), LoggedEvent.NOTE_CLICKED_ON_TALK_LIST, label);
				}
				catch (RuntimeException e) {
					Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
				}
			}
		});

		findViewById(R.id.talk_actions_star).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					TalkUpdater.setTalkStar(getContext(), talkId, !starred);
					Analytics.logEventWithLabel (getContext(), LoggedEvent.STAR_CLICKED_ON_TALK_LIST, String.valueOf(!starred));
				}
				catch (RuntimeException e) {
					Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
				}
			}
		});
    }
	
	public void setDialogRequestListener(ActionBarDialogListener l) {
		dialogListener = l;
	}
	
	public void setDuration(long duration) {
		
		TextView durationTV = (TextView) findViewById(R.id.talk_actions_duration);
		
		// Zero or negative shows the red ongoing text; TalkWidgetView passes -1 for talks without
		// a finish time.
		if (duration > 0) {
			durationTV.setTextColor(ApiCompat.getColorCompat(getContext(), R.color.material_gray));
			durationTV.setText(DateUtil.formatDuration(duration));
		}
		else {
			durationTV.setTextColor(ApiCompat.getColorCompat(getContext(), R.color.material_red));
			durationTV.setText(R.string.content_talk_ongoing);
		}
	}
	
	public void setNote(String note) {
		
		// Null becomes an empty note, so after setNote the isEmpty checks and the NoteDialog get a
		// non-null note.
		if (note == null)
			this.note = new String();
		else
			this.note = note;
		
		// The note button shows as selected only when a note exists.
		findViewById(R.id.talk_actions_note).setSelected( ! this.note.isEmpty());
	}
	
	public void setStar(boolean value) {
		starred = value;
		findViewById(R.id.talk_actions_star).setSelected(starred);
	}
    
    public void setTalkId(String id) {
        talkId = id;
    }

}
