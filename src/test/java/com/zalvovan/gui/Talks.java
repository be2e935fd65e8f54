package com.zalvovan.gui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zalvovan.AppHost;
import com.zalvovan.content_provider.dao.TalkQueries;
import com.zalvovan.content_provider.dao.TalkUpdater;
import com.zalvovan.content_provider.schema.ContentUri;
import com.zalvovan.content_provider.schema.GeoPoint;
import com.zalvovan.content_provider.schema.TalkSource;
import com.zalvovan.gui.custom_view.action_bar.ActionType;
import com.zalvovan.gui.custom_view.talk_widget_view.TalkWidgetView;
import com.zalvovan.util.AudioFormat;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Test help for the talk library: puts talks in through the app's own code, finds what the
 * window shows, and runs the host until the loaders (background threads) have delivered.
 */
public final class Talks {

    /** An AMR-NB frame header of type NO_DATA: one byte, 20 ms. */
    private static final int EMPTY_FRAME = 0x7C;

    private Talks() {
    }

    /**
     * Inserts a talk; with frames above 0 it also writes its AMR file of that many frames,
     * finishes it (150 frames = 3 s) and tells the media player stand-in how long the file
     * plays; else the talk stays ongoing.
     */
    public static String add(Context context, long start, TalkSource source, GeoPoint place, String number,
            int frames) throws IOException {
        String talkId = TalkUpdater.insertTalk(context, start, source, place, number);
        if (frames > 0) {
            try (OutputStream out = AudioFormat.AMR.openStream(context, talkId)) {
                for (int i = 0; i < frames; i++) {
                    out.write(EMPTY_FRAME);
                }
            }
            TalkUpdater.setTalkFinishTime(context, talkId, frames);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
                    TalkQueries.getTalkFileUri(context, talkId)), new ShadowMediaPlayer.MediaInfo(frames * 20, 0));
        }
        return talkId;
    }

    /** Runs the host and the clock until the condition holds, for at most about 15 s. */
    public static void await(AppHost host, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            host.run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("the window never showed what the test waits for");
    }

    /** The shown views of the class under root, in drawing order. */
    static <T extends View> List<T> shown(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (root.isShown() && type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(shown(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The first shown view under root that passes the test, or null. */
    static View find(View root, Predicate<View> test) {
        for (View view : shown(root, View.class)) {
            if (test.test(view)) {
                return view;
            }
        }
        return null;
    }

    static View view(View root, int id) {
        return find(root, view -> view.getId() == id);
    }

    static View view(Activity activity, int id) {
        return view(activity.getWindow().getDecorView(), id);
    }

    /** The text of the first shown view with this id, or null. */
    static String text(View root, int id) {
        View view = view(root, id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static TextView withText(View root, String text) {
        return (TextView) find(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    /** The action bar button of this action (the bar tags its buttons with it), or null. */
    static View action(View root, ActionType type) {
        return find(root, view -> view.getTag() == type);
    }

    /** The window of the dialog the app shows under this fragment tag, or null. */
    static View dialog(Activity activity, int tagRes) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(activity.getString(tagRes));
        return dialog == null || dialog.getDialog() == null ? null
                : dialog.getDialog().getWindow().getDecorView();
    }

    /** Taps the list row that holds this view, as a finger on it does. */
    static void tapRow(View item) {
        View row = item;
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The row of this talk on the shown list, or null. */
    static TalkWidgetView row(Activity activity, String talkId) {
        for (TalkWidgetView row : shown(activity.getWindow().getDecorView(), TalkWidgetView.class)) {
            if (talkId.equals(row.getTalkId())) {
                return row;
            }
        }
        return null;
    }

    /** The stored row of a talk, read through the provider. */
    static ContentValues stored(Context context, String talkId) {
        try (Cursor cursor = context.getContentResolver().query(
                ContentUri.TALK_ID_META.getUriWithValues(talkId), null, null, null, null)) {
            cursor.moveToFirst();
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            return values;
        }
    }
}
