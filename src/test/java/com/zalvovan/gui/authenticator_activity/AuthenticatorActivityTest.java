/*
 * Starts AuthenticatorActivity with an auth type in its intent and checks which form fields and
 * title it shows, including after a new intent and after tapping the log-in link. Field visibility
 * is read as a four-character string of 1s and 0s.
 */
package com.zalvovan.gui.authenticator_activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalvovan.autorecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorActivityTest {

    /**
     * The type goes in as its ordinal, under the key held in the extra_auth_type string.
     */
    private static Intent intentFor(AuthType type) {
        return new Intent(RuntimeEnvironment.getApplication(), AuthenticatorActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.extra_auth_type), type.ordinal());
    }

    /** The visible fields: user name, password, new password, security mode. */
    private static String fields(AuthenticatorActivity activity) {
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.authenticator_username, R.id.authenticator_password,
                R.id.authenticator_new_password, R.id.authenticator_security_mode}) {
            // One character per field in the order above, 1 for VISIBLE and 0 otherwise; "1101"
            // means user name, password and security mode.
            shown.append(activity.findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
        }
        return shown.toString();
    }

    private static String title(AuthenticatorActivity activity) {
        return ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString();
    }

    @Test
    public void opensInTheFormItsAuthTypeAsksFor() {
        ActivityController<AuthenticatorActivity> controller =
                Robolectric.buildActivity(AuthenticatorActivity.class, intentFor(AuthType.SIGN_UP)).setup();
        AuthenticatorActivity activity = controller.get();
        assertEquals("1101", fields(activity));
        assertEquals(activity.getString(R.string.authenticator_title_sign_up), title(activity));

        // A new intent to the same activity switches its form: change password shows password and
        // new password only, and hides the log-in link.
        controller.newIntent(intentFor(AuthType.CHANGE_PASSWORD));
        assertEquals("0110", fields(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.authenticator_show_log_in).getVisibility());

        activity = Robolectric.buildActivity(AuthenticatorActivity.class, intentFor(AuthType.REQUEST_PASSWORD_RESET)).setup().get();
        assertEquals("1000", fields(activity));
        // From the reset form the link switches to log in: user name and password.
        activity.findViewById(R.id.authenticator_show_log_in).performClick();
        assertEquals("1100", fields(activity));
        assertEquals(activity.getString(R.string.authenticator_title_log_in), title(activity));
    }
}
