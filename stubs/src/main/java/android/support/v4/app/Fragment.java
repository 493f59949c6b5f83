// Stands in for the old support library's Fragment, which Glide 3 names in its overloads and instanceof checks.
// The app uses AndroidX fragments; nothing creates this class.
package android.support.v4.app;

public class Fragment {
}
