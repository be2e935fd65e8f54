package com.zalvovan.gui.custom_view.export;

import android.content.Context;

import com.zalvovan.content_provider.dao.TalkQueries;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Each constant performs one export of talks, given as parallel arrays of talk ids and their start
 * times in epoch milliseconds.
 */
public enum ExportTarget {
    EMAIL {
        @Override
        public void export(Context context, String[] talkIds, long[] startTimes) {
            TalkQueries.sendTalksByEmail(context, talkIds, formatDates(startTimes));
        }

        // Returns one string per timestamp at the same index; an empty array gives an empty array.
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe, so it
        // is not shared.
        private String[] formatDates(long[] datesMillis) {
            final SimpleDateFormat formatter =
                    new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
            final String[] dateStrings = new String[datesMillis.length];

            for (int i = 0; i < datesMillis.length; i++) {
                dateStrings[i] = formatter.format(datesMillis[i]);
            }

            return dateStrings;
        }
    };

    abstract public void export(Context context, String[] talkIds, long[] startTimes);
}
