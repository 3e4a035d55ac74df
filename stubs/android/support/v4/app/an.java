/*
 * Stand-in for the support library's big-text notification style under its shrunk name
 * (android.support.v4.app.an); it hands on to android.app.Notification.BigTextStyle.
 */
package android.support.v4.app;

import android.app.Notification;

public class an {
    final Notification.BigTextStyle style = new Notification.BigTextStyle();

    /** The big text. */
    public an a(CharSequence text) {
        style.bigText(text);
        return this;
    }
}
