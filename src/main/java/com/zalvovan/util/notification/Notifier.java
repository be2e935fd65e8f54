/*
 * Builds and posts the app's notifications from a custom RemoteViews layout, with one notification
 * slot per constant. Each public show method funnels into postNotification, which reuses the
 * constant's Notification.Builder, so fields set by one post stay unless the next post overrides
 * them. GENERAL notifications are dismissed on tap, while RECORDER_SERVICE ones are ongoing. The
 * optional action button broadcasts to NotificationBroadcastReceiver, and getNotification rebuilds
 * the last posted notification from the same builder.
 */
package com.zalvovan.util.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.MainActivity;
import com.zalvovan.recorder.common.RecorderState;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.DateUtil;

/**
 * Class responsible for shared notifier functions
 */
public enum Notifier {
    GENERAL,
    RECORDER_SERVICE;

    /**
     * Created on the first post for this constant and shared by later posts and by
     * getNotification, so getNotification needs a prior show call on the same constant.
     */
    private Notification.Builder builder;

    private RemoteViews buildRemoteViews(Context context, int iconResId, String state,
            String stateDesc, int actionIconResId, int actionTextResId, String stateString) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.view_notification);
        contentView.setImageViewResource(R.id.notification_icon, iconResId);
        contentView.setTextViewText(R.id.notification_state, state);
        contentView.setTextViewText(R.id.notification_state_desc, stateDesc);

        // -1 means no action: the action views are left as the layout defines them and no click
        // intent is attached.
        if (actionTextResId != -1) {
            contentView.setImageViewResource(R.id.notification_action_icon, actionIconResId);
            contentView.setTextViewText(R.id.notification_action_text,
                    context.getString(actionTextResId));

            Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
            intent.putExtra(context.getString(R.string.extra_recorder_service_message_string_value),
                    stateString);
            // FLAG_CANCEL_CURRENT replaces any earlier pending broadcast with request code 0, so
            // the tap carries the latest state string.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            contentView.setOnClickPendingIntent(R.id.notification_action, pendingIntent);
        }

        return contentView;
    }

    private void createBuilder(Context context) {
        builder = new Notification.Builder(context);
    }

    private void postNotification(Context context, int notifyIconResId, int iconResId, String state,
            String stateDesc, int actionIconResId, int actionTextResId, String stateString,
            Class targetClass, Bundle extras) {
        if (builder == null) {
            createBuilder(context);
        }

        builder.setSmallIcon(notifyIconResId)
                .setContent(buildRemoteViews(context, iconResId, state, stateDesc, actionIconResId,
                                actionTextResId, stateString)
                );

        // Each constant's builder only ever receives its own flag: GENERAL is auto-cancelled on
        // tap, and RECORDER_SERVICE cannot be swiped away.
        switch (this) {
            case GENERAL:
                builder.setAutoCancel(true);
                break;
            case RECORDER_SERVICE:
                builder.setOngoing(true);
                break;
        }

        if (targetClass != null) {
            Intent intent = new Intent(context, targetClass);
            if (extras != null) {
                intent.putExtras(extras);
            }

            // Only a call whose icon differs from the generic notify icon, as recorder-state posts
            // can, clears and restarts the task; showNotification and showMessage always pass the
            // generic icon and get only SINGLE_TOP.
            int flags = (iconResId != R.drawable.ic_stat_notify)
                    ? Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    : Intent.FLAG_ACTIVITY_SINGLE_TOP;
            intent.addFlags(flags);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            builder.setContentIntent(pendingIntent);
        } else {
            // The builder is reused: a notification with no target must not keep the last one's.
            builder.setContentIntent(null);
        }

        Notification notification = ApiCompat.buildNotification(builder);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Posting with the same id replaces the constant's previous notification instead of adding
        // a new one.
        notificationManager.notify(getId(), notification);
    }

    public int getId() {
        // Ids are 1 for GENERAL and 2 for RECORDER_SERVICE, so the two kinds never replace each
        // other.
        return ordinal() + 1;
    }

    public void showRecorderState(Context context, RecorderState state, long time) {
        String title = context.getString(state.getTitleResId());

        String formattedTime = DateUtil.formatTime(time, true);
        // States with no description resource show the elapsed time, formatted by DateUtil,
        // instead.
        String desc = (state.getDescriptionResId() != -1)
                ? context.getString(state.getDescriptionResId())
                : formattedTime;
        RecorderState nextState = state.nextState();
        // A null next state reaches NotificationBroadcastReceiver as a missing value, which sends
        // it down its reset-audio-sources branch.
        String nextStateString = (nextState != null) ? nextState.name() : null;

        postNotification(context, state.getNotifyIconResId(), state.getIconResId(), title, desc,
                state.getActionIconResId(), state.getActionTextResId(), nextStateString,
                MainActivity.class, null);
    }

    public void showNotification(Context context, NotificationType type, Bundle extras) {
        // Disabled types return without posting, leaving any earlier GENERAL notification in
        // place.
        if (type.isEnabled(context)) {
            String state = context.getString(type.getTitleResId());

            postNotification(context, R.drawable.ic_stat_notify, R.drawable.ic_stat_notify,
                    state, null, -1, -1, null, type.getTargetClass(), extras);
        }
    }

    public void showMessage(Context context, String text, String description, Class targetClass,
            Bundle extras) {
        postNotification(context, R.drawable.ic_stat_notify,
                R.drawable.ic_stat_notify,
                text, description, -1, -1, null, targetClass, extras);
    }

    public Notification getNotification() {
        return ApiCompat.buildNotification(builder);
    }
}
