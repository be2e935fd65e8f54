package com.zalvovan.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class ApiCompat {
    /**
     * Read once; every branch below compares against this cached level.
     */
    private static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Gives a value based on API level comparison.
     */
    public static int selectForSdk(int valueIfPre, int valueIfPost, int sdkIndex) {
        return sdkVersion < sdkIndex ? valueIfPre : valueIfPost;
    }

    @SuppressWarnings("deprecation")
    public static int parseFileMode(String modeStr) {
        // Before KitKat the modes are mapped by hand. "w" and "wt" both truncate, "rw" keeps
        // existing content, and any other string, null included, throws IllegalArgumentException.
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            return ParcelFileDescriptor.parseMode(modeStr);
        } else {
            if ("r".equals(modeStr)) {
                return ParcelFileDescriptor.MODE_READ_ONLY;
            } else if ("w".equals(modeStr) || "wt".equals(modeStr)) {
                return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
            } else if ("wa".equals(modeStr)) {
                return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_APPEND;
            } else if ("rw".equals(modeStr)) {
                return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
            } else if ("rwt".equals(modeStr)) {
                return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
            } else {
                throw new IllegalArgumentException("Bad mode '" + modeStr + "'");
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static Notification buildNotification(Notification.Builder builderInstance) {
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            return builderInstance.build();
        } else {
            return builderInstance.getNotification();
        }
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawableCompat(Context context, int resourceId) {
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(resourceId);
        }
        return context.getResources().getDrawable(resourceId);
    }

    @SuppressWarnings({"deprecation", "unchecked"})
    public static void removeAccountAsync(AccountManager accountManager, Account account, AccountManagerCallback callback) {
        // The null handler means the callback runs on the main thread.
        accountManager.removeAccount(account, callback, null);
    }

    @SuppressWarnings("deprecation")
    public static void setViewBackground(View view, Drawable drawable) {
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    @SuppressWarnings("deprecation")
    public static void removeLayoutListener(ViewTreeObserver obs, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            obs.removeOnGlobalLayoutListener(listener);
        } else {
            obs.removeGlobalOnLayoutListener(listener);
        }
    }

    @SuppressWarnings("deprecation")
    public static void setTextAppearanceCompat(TextView textView, Context context, int resourceId) {
        if (sdkVersion >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(resourceId);
        } else {
            textView.setTextAppearance(context, resourceId);
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean removeAccountCompat(AccountManager accountManager, Account account) {
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return accountManager.removeAccountExplicitly(account);
        } else {
            // Blocks the calling thread for up to 5 seconds waiting for the result. Cancellation,
            // authenticator and I/O failures all report false rather than throwing.
            try {
                return accountManager
                        .removeAccount(account, null, null)
                        .getResult(5, TimeUnit.SECONDS);
            } catch (OperationCanceledException e) {
                return false;
            } catch (AuthenticatorException e) {
                return false;
            } catch (IOException e) {
                return false;
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static int getColorCompat(Context context, int resourceId) {
        if (sdkVersion >= Build.VERSION_CODES.M) {
            return context.getColor(resourceId);
        }
        return context.getResources().getColor(resourceId);
    }
}
