// Stand-in for the Android support library's NotificationCompat: its Builder fills a framework
// Notification.Builder and builds a real android.app.Notification (with its channel id on O and
// later); BigTextStyle becomes the framework's Notification.BigTextStyle.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class NotificationCompat {

    protected NotificationCompat() {
    }

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId)
                    : new Notification.Builder(context);
        }

        /** Without a channel; on O and later the notification needs setChannelId to be shown. */
        @Deprecated
        public Builder(Context context) {
            this(context, null);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setChannelId(String channelId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(channelId);
            }
            return this;
        }

        public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(new Notification.Action.Builder(icon, title, intent).build());
            return this;
        }

        public Builder setStyle(Style style) {
            // Unlike the support library, where setStyle(null) clears a style set before, a null
            // style is ignored in this stub and the earlier style stays.
            if (style != null) {
                builder.setStyle(style.toFramework());
            }
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }

    public abstract static class Style {
        abstract Notification.Style toFramework();
    }

    public static class BigTextStyle extends Style {
        private CharSequence bigText;

        public BigTextStyle() {
        }

        public BigTextStyle bigText(CharSequence text) {
            bigText = text;
            return this;
        }

        @Override
        Notification.Style toFramework() {
            return new Notification.BigTextStyle().bigText(bigText);
        }
    }
}
