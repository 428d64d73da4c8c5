// Stands for the old support library's android.support.v4.app.FragmentActivity (not served; AndroidX replaced it),
// which Glide 3.7.0 names in its with(...) overloads and tests contexts against: a type only; the project has no
// activity of this kind, so Glide takes the plain Activity or application path.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
