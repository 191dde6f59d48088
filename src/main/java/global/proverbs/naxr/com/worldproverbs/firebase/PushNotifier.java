/*
 * Builds and posts push notifications and plays the app's notification sound. showNotification
 * turns the action and link into a PendingIntent, then posts either a text notification or, for a
 * valid web image URL, a big-picture notification once Picasso has downloaded the image. The
 * builder in use is kept in notificationBuilder so the asynchronous Picasso callback can finish
 * it. Static helpers report whether the app process is in the foreground, clear the tray and
 * convert timestamp strings to epoch milliseconds.
 */
package global.proverbs.naxr.com.worldproverbs.firebase;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import global.proverbs.naxr.com.worldproverbs.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PushNotifier {
    /**
     * Used as the log tag and also as the channel id of the builder created in showNotification.
     */
    private static String TAG = "Fire-x";

    private Context context;
    /**
     * Holds the last builder made by either show method; the Picasso callback reads it, so a later
     * call before the image loads replaces what that callback posts.
     */
    public NotificationCompat.Builder notificationBuilder;
    /** Picasso holds its target only weakly, so the last picture target is kept here. */
    private static Target pictureTarget;

    public PushNotifier(Context context) {
        this.context = context;
    }

    /**
     * A null or empty message posts nothing; a null action would fail in the switch, so callers
     * pass empty strings instead.
     */
    public void showNotification(final String title, final String message, final String timeStamp, Intent intent, final String imageUrl, String action, String link) {
        // Check for empty push message
        if (TextUtils.isEmpty(message))
            return;

        Log.d(TAG, "action: " + action);
        Log.d(TAG, "link: " + link);
        final PendingIntent resultPendingIntent;
        // The action picks the tap target: "goto_p" opens a store page, "goto_l" opens link as a
        // URI, and "open_f" or any other value uses the intent as given.
        switch (action){
            case "goto_p": {
                Log.d(TAG, "goto_p: ");

                Uri webPage  = Uri.parse("market://details?id="+link);
                intent.setData(webPage);

                resultPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    0
                );
                break;
            }

            case "goto_l": {
                Log.d(TAG, "goto_l: ");

                Uri webPage  = Uri.parse(link);
                intent.setData(webPage);

                resultPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    0
                );
                break;
            }

            case "open_f":
            default: {
                Log.d(TAG, "open_f: ");

                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // FLAG_CANCEL_CURRENT drops any earlier PendingIntent that matches this one with
                // request code 0, so the new intent is the one delivered.
                resultPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT
                );
                break;
            }
        }

        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, TAG);
        // The system default notification sound is attached to the notification itself; the basic
        // path also plays the app's own sound separately.
        final Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int icon = R.drawable.play_store_micro;
        Log.d(TAG, "sound: " );

        // An empty URL gives the text notification; a non-empty one must be over four characters
        // and match Patterns.WEB_URL, otherwise nothing at all is posted.
        if (TextUtils.isEmpty(imageUrl)) {
            showBasicNotification(mBuilder, icon, title, message,
                timeStamp, resultPendingIntent, alarmSound);
            playNotificationSound();
        } else {
            // image is present, show notification with image
            if(imageUrl !=null && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches())
                showBigPictureNotification(imageUrl, mBuilder, icon, title, message,
                    timeStamp, resultPendingIntent, alarmSound);
        }
    }


    /**
     * Downloading push notification image before displaying it in
     * the notification tray
     */
    private void showBigPictureNotification(String imageUrl, final NotificationCompat.Builder mBuilder, final int icon, final String title, final String message, final String timeStamp, final PendingIntent resultPendingIntent,
                                            Uri alarmSound) {

        // The channel id comes from a string resource, and is the same id used when creating the
        // channel in the callback.
        String CHANNEL_ID = context.getResources().getString(R.string.default_notification_channel_id);
        final NotificationCompat.Builder mBuilders = new NotificationCompat.Builder(context, CHANNEL_ID);
        mBuilders.setSmallIcon(icon);
        mBuilders.setTicker(title);
        mBuilders.setWhen(0);
        mBuilders.setAutoCancel(true);
        mBuilders.setContentTitle(title);
        mBuilders.setContentIntent(resultPendingIntent);
        mBuilders.setSound(alarmSound);

        // Replaces the setWhen(0) above; parseTimestamp yields 0 when the timestamp does not
        // parse.
        mBuilders.setWhen(parseTimestamp(timeStamp));
        mBuilders.setSmallIcon(R.drawable.play_store_micro);
        mBuilders.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
        mBuilders.setContentText(message);

        // Stored so the callback below finishes this builder.
        notificationBuilder = mBuilders;

        Log.d(TAG, "big: ");

        Picasso mPicasso = Picasso.get();
        RequestCreator mRequestCreator = mPicasso.load(imageUrl);
        // The image is scaled and center-cropped to 512 by 256 pixels before it reaches the
        // notification.
        mRequestCreator.resize(512, 256);
        mRequestCreator.centerCrop();

        // Assigning to the static field keeps this target strongly reachable while Picasso loads.
        mRequestCreator.into(pictureTarget = new Target() {
            @Override
            public void onPrepareLoad(Drawable drawable) {
                Log.d(TAG, "onPrepareLoad: " );
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Log.d(TAG, "onBitmapLoaded: " );
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.setBigContentTitle(title);
                bigPictureStyle.setSummaryText(message);
                bigPictureStyle.bigPicture(bitmap);

                // Uses the field, not mBuilders; they are the same builder unless another call has
                // replaced the field meanwhile.
                notificationBuilder.setStyle(bigPictureStyle);

                String channelId = context.getResources().getString(R.string.default_notification_channel_id);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Since android Oreo notification channel is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists does not duplicate it, so doing
                    // this on every notification is harmless.
                    NotificationChannel channel = new NotificationChannel(channelId, "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                }
                // Id 101 means each new picture notification replaces the previous one; text
                // notifications use id 100.
                notificationManager.notify(101, notificationBuilder.build());
            }

            @Override
            public void onBitmapFailed(Exception exception, Drawable drawable) {
                // On a failed download nothing is posted.
                Log.d(TAG, "onBitmapFailed: " );
            }
        });
    }

    private void showBasicNotification(NotificationCompat.Builder mBuilder, int icon, String title, String message, String timeStamp, PendingIntent resultPendingIntent,
                                       Uri alarmSound) {

        // Inbox style shows the message as a single expanded line.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(message);

        String CHANNEL_ID = context.getResources().getString(R.string.default_notification_channel_id);
        final NotificationCompat.Builder mBuilder1 = new NotificationCompat.Builder(context, CHANNEL_ID);

        mBuilder1.setAutoCancel(true);
        mBuilder1.setContentTitle(title);
        mBuilder1.setContentIntent(resultPendingIntent);
        mBuilder1.setSound(alarmSound);
        mBuilder1.setStyle(inboxStyle);

        // A timestamp that fails to parse becomes 0.
        mBuilder1.setWhen(parseTimestamp(timeStamp));
        mBuilder1.setSmallIcon(R.drawable.play_store_micro);
        mBuilder1.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
        mBuilder1.setContentText(message);

        notificationBuilder = mBuilder1;

        Log.d(TAG, "small: " );

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Id 100 means each new text notification replaces the previous one.
        notificationManager.notify(100, notificationBuilder.build());
    }

    // Playing notification sound
    public void playNotificationSound() {
        try {
            // Points at res/raw/notification inside this app's package.
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/notification");
            Ringtone r = RingtoneManager.getRingtone(context, alarmSound);
            // Any exception here, for example a missing ringtone, is printed and no sound plays.
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Method checks if the app is in background or not
    public static boolean isAppInBackground(Context context) {
        // Stays true unless a foreground match is found, so the result is "background" when
        // nothing matches.
        boolean isInBackground = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Above KITKAT_WATCH, the app counts as foreground if any process with
        // IMPORTANCE_FOREGROUND lists this package name.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            for(ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for(String activeProcess : processInfo.pkgList) {
                        if(activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // On older versions, only the top activity of the most recent task is compared with
            // this package.
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if(componentInfo.getPackageName().equals(context.getPackageName()))  {
                isInBackground = false;
            }
        }

        return isInBackground;
    }

    // Clears notification tray messages
    public static void cancelNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static long parseTimestamp(String timestamp) {
        // Format is "yyyy-MM-dd HH:mm:ss", read in the device's default time zone.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = f.parse(timestamp);
            return d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only after a ParseException, so 0 means "unparseable".
        return 0;
    }

}
