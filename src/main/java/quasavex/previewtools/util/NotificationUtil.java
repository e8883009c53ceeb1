/*
 * Promotes a Service to the foreground with a minimal notification and removes that notification
 * on stop. On Android 8.0 and later, where a channel is required, it first creates one.
 */
package quasavex.previewtools.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

final public class NotificationUtil {
    private static final int FOREGROUND_ID = 274;
    private static final int NOTIFY_ID = 273;
    private static final String CHANNEL_ONE_ID = "picostream";

    /**
     * channelName and channelId name the channel created on API 26 and later; foregroundId
     * identifies the notification and must be non-zero for startForeground.
     */
    public static void startForeground(Service service, String channelName, String channelId, int foregroundId) {

        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = getNotificationO(service, nm, channelName, channelId);
        } else {
            notification = getNotification(service, "", "");
        }
        // Plain assignment replaces any flags the builder set. ONGOING, NO_CLEAR and
        // FOREGROUND_SERVICE are then added so the user cannot dismiss the notification.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        service.startForeground(foregroundId, notification);
    }

    public static void stopForeground(Service service) {
        // Passing true also removes the notification.
        service.stopForeground(true);
    }

    /**
     * Re-creating a channel with an existing id does not change that channel's importance. The
     * title and text are left empty.
     */
    private static Notification getNotificationO(Context context, NotificationManager nm, String channelName, String channelId) {
        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setDescription("");
        nm.createNotificationChannel(mChannel);
        Notification.Builder builder = new Notification.Builder(context, channelId);
        builder.setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setContentTitle("")
                .setContentText("")
                .setSmallIcon(android.R.drawable.ic_notification_overlay);
        return builder.build();
    }

    /**
     * Used below API 26, where the builder takes no channel id; the priority stands in for channel
     * importance.
     */
    private static Notification getNotification(Context context, String contentTitle, String contentText) {
        Notification.Builder builder = new Notification.Builder(context)
                .setPriority(Notification.PRIORITY_DEFAULT);
        builder.setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(android.R.drawable.ic_notification_overlay);
        return builder.build();
    }
}
