// Stands in for the old support library's FragmentActivity, which Glide 3 names in its overloads and instanceof
// checks. The app's activities are AndroidX ones; nothing creates this class.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
