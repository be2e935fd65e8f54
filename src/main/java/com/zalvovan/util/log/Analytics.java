/*
 * Reports exceptions, events, screen views and transactions to Google Analytics and, once init has
 * run, to Flurry. Google Analytics hits go through the tracker that the passed Category or
 * LoggedEvent returns, except screen views, which go through every Tracker constant. The static
 * initialized flag is the only shared state: each Flurry call is skipped until init sets it, so
 * the broadcast receivers here call init before reporting.
 */
package com.zalvovan.util.log;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
    private static boolean initialized = false;

    /**
     * Synchronized and guarded by the flag, so repeated calls from several components initialise
     * Flurry only once per process.
     */
    public static synchronized void init(Context context) {
        if (!initialized) {
            FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");
            initialized = true;
        }
    }

    public static void logException(Context context, Category category, Exception exception) {
        reportException(context, category, exception, false);
    }

    public static void reportException(Context context, Category category, Exception exception,
            boolean fatal) {
        // A RuntimeException while reporting is only written to logcat, tagged with the context's
        // class name, so it does not reach the caller.
        try {
            category.getTracker(context).send(new HitBuilders.ExceptionBuilder()
                    .setDescription(Log.getStackTraceString(exception))
                    .setFatal(fatal)
                    .build());

            if (initialized) {
                FlurryAgent.onError(
                        exception.getClass().getSimpleName(),
                        exception.getLocalizedMessage(),
                        exception
                );
            }
        } catch (RuntimeException e) {
            Log.e(context.getClass().getSimpleName(), Log.getStackTraceString(e));
        }
    }

    public static void logRuntimeException(Context context, Category category,
            RuntimeException exception) {
        logException(context, category, exception);
    }

    public static void logEvent(Context context, LoggedEvent event) {
        logEventFull(context, event, null, 0);
    }

    public static void logEventWithValue(Context context, LoggedEvent event,
            long value) {
        logEventFull(context, event, null, value);
    }

    public static void logEventWithLabel(Context context, LoggedEvent event,
            String label) {
        logEventFull(context, event, label, 0);
    }

    /**
     * Both services get the detail name, plus ": " and the label when one is given: detail "Start"
     * with label "mic" gives "Start: mic", and a null label gives just "Start". The overloads pass
     * value 0 and label null.
     */
    public static void logEventFull(Context context, LoggedEvent event,
            String label, long value) {
        StringBuilder builder = new StringBuilder(event.getDetailName());

        if (label != null) {
            builder.append(": ")
                    .append(label);
        }

        event.getTracker(context).send(new HitBuilders.EventBuilder()
                .setCategory(event.getCategoryName())
                .setAction(event.getActionName())
                .setLabel(builder.toString())
                .setValue(value)
                .build());

        if (initialized) {
            Map<String, String> params = new HashMap<>();
            params.put("Action", event.getActionName());
            params.put("Label", builder.toString());
            params.put("Value", String.valueOf(value));
            // Flurry events are named "category: action", with the action, label and value sent as
            // string parameters.
            FlurryAgent.logEvent(
                    event.getCategoryName() + ": " + event.getActionName(), params);
        }
    }

    public static void logScreen(Context context, ScreenName screen) {
        for (Tracker tracker : Tracker.values()) {
            com.google.android.gms.analytics.Tracker gaTracker = tracker.getTracker(context);
            gaTracker.setScreenName(screen.getLocalizedName());
            gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        if (initialized) {
            FlurryAgent.logEvent(screen.getLocalizedName());
        }
    }

    /**
     * Sends the event with the store name as its label, then a timing hit on the same tracker that
     * carries value as its timing value.
     */
    public static void logTransaction(Context context, LoggedEvent event, String storeName,
            long value) {
        logEventFull(context, event, storeName, value);

        com.google.android.gms.analytics.Tracker tracker = event.getTracker(context);

        tracker.send(new HitBuilders.TimingBuilder()
                .setCategory(event.getCategoryName())
                .setValue(value)
                .setVariable(event.getActionName())
                .setLabel(event.getDetailName())
                .build()
        );
    }
}
