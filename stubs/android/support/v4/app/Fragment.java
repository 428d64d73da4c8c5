// Stands for the old support library's android.support.v4.app.Fragment (not served; AndroidX replaced it), which
// Glide 3.7.0's with(...) overloads name: a type only, so that calls with a Context or an Activity resolve; the
// project has no fragment of this kind.
package android.support.v4.app;

public class Fragment {
}
