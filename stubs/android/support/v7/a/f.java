/*
 * Stand-in for the support library's activity base class as the app's code names it in its
 * shrunk form (android.support.v7.a.f). No registry serves that shrunk name, so this small
 * replacement keeps only what Main calls: e() gives the action bar, whose b() hides it.
 */
package android.support.v7.a;

import android.app.Activity;

public class f extends Activity {

    /** The action bar of this activity's window. */
    public a e() {
        return new a(getActionBar());
    }
}
