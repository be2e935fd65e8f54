package com.zalvovan.gui.custom_view.talk_widget_view;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.gui.custom_view.talk_view.TalkListType;
import com.zalvovan.gui.custom_view.talk_view.TalkTagsView;
import com.zalvovan.util.DateUtil;

/**
 * Custom view for representing talk data on talk overview.
 * 
 */
public class TalkDataView extends FrameLayout {

    private String talkId;
    private String phoneNumber;

    public TalkDataView(Context context) {
        super(context);
        initViews();
    }
    
	public TalkDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initViews();
	}
	
	public TalkDataView(Context context, AttributeSet attrs, int def) {
		super(context, attrs, def);
        initViews();
	}
	
	
	private void initViews() {
        addView(inflate(getContext(), R.layout.view_talk_data, null));
    }

    /**
     * Basic metods for data binding. Does not bind speakers and tags.
     * @param talkId id of the talk
     * @param startTime when talk stated
     * @param location location text
     * @param phoneNumber phone number shown when no speakers are set
     */
    public void bind(String talkId, long startTime, String location, String phoneNumber) {
        // Kept so that setTags can bind tags to this talk. Call bind before setTags.
        this.talkId = talkId;
        ((TextView) findViewById(R.id.talk_data_date_time)).setText("" + DateUtil.formatRelativeDay(startTime));

        // Show phone number if no speakers were set.
        TextView speakers = (TextView) findViewById(R.id.talk_data_speakers);
        // The phone number fills in only when the speakers text is empty. A later setSpeakers with
        // rows overwrites it; a null or empty cursor puts the number back.
        this.phoneNumber = phoneNumber;
        if (speakers.getText().length() == 0) {
            speakers.setText(phoneNumber);
        }

        // A null location leaves the previous location text unchanged.
        if (location != null)
            ((TextView) findViewById(R.id.talk_data_location)).setText(location);
    }

    // ----------------------------------------------------------------------------------------------------
    // Methods for parameter managing:
    // ----------------------------------------------------------------------------------------------------

    /**
     * Shows speakers based on query arguments.
     * @param speakers a {@link android.database.Cursor} containing query results
     */
    public void setSpeakers(Cursor speakers) {

        TextView speakersTV = (TextView) findViewById(R.id.talk_data_speakers);

        // Shows the first speaker plus a count of the rest. For example, three rows give "<first
        // name>... (2)".
        if (speakers != null && speakers.getCount() != 0) {

            speakers.moveToFirst();
            StringBuilder sb = new StringBuilder().append(Column.SPEAKER_NAME.readString(speakers));
            int speakerCount = speakers.getCount();

            if (speakerCount > 1)
                sb.append("... (").append(speakerCount - 1).append(")");

            speakersTV.setText(sb);
        }
        else
            speakersTV.setText(phoneNumber);
    }

    /**
     * Shows tags from query.
     * @param tags a {@link android.database.Cursor} containing query results
     */
    public void setTags(Cursor tags) {

		// Uses the talkId stored by the last bind call.
		TalkTagsView talkTags = (TalkTagsView) findViewById(R.id.talk_data_tags);
        talkTags.bind(talkId, TalkListType.TAGS, tags);
	}
}
