// Stand-in for the support library's android.support.v4.app.FragmentActivity: the code uses only
// framework Activity members (framework fragments), so it is a plain Activity.
package android.support.v4.app;

import android.app.Activity;

/**
 * An activity hosting framework fragments.
 */
public class FragmentActivity extends Activity {
}
