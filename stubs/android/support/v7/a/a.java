/*
 * Stand-in for the support library's action bar (shrunk name android.support.v7.a.a): it hands
 * on to the platform action bar of the window, which may be absent.
 */
package android.support.v7.a;

import android.app.ActionBar;

public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Hides the action bar. */
    public void b() {
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}
