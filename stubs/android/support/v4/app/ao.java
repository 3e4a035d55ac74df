/*
 * Stand-in for the support library's notification builder under its shrunk name
 * (android.support.v4.app.ao). No registry serves that shrunk name, so this replacement keeps only
 * the members applicationFunctions calls and hands each on to android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class ao {
    private final Notification.Builder builder;

    public ao(Context context) {
        builder = new Notification.Builder(context);
    }

    /** Small icon. */
    public ao a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** Title. */
    public ao a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** Style. */
    public ao a(an style) {
        builder.setStyle(style.style);
        return this;
    }

    /** Auto-cancel. */
    public ao a(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    /** Sound. */
    public ao a(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    /** Content intent. */
    public ao a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** Text. */
    public ao b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Builds the notification. */
    public Notification a() {
        return builder.build();
    }
}
