/*
 * Drives the app's messaging service with hand-built data messages and checks the notification
 * tray through Robolectric's shadow of NotificationManager. Each message wraps a JSON object under
 * the "message" key, and only its inner payload object changes from test to test. receive()
 * creates the service, hands it the message and idles before anything is asserted. The tests
 * expect a plain notification under id 100 and the big-picture one under id 101. They cover a
 * running, a recreated and a background activity, an image from the local content server, a link
 * action, and a message that lacks its "message" entry.
 */
package global.proverbs.naxr.com.worldproverbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.PicassoProvider;

import global.proverbs.naxr.com.worldproverbs.firebase.MyFirebaseMessagingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Data messages from the push service, handed to the app's service as the host does. */
public class PushTest extends AppTestSupport {

    /**
     * getNotification(id) on this shadow returns null while nothing is posted under that id, which
     * the polling in the image test relies on.
     */
    private ShadowNotificationManager tray() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void receive(Map<String, String> data) {
        // A fresh service instance is set up on each call, so no service state carries over
        // between messages; no assertion reads the sender id.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("sender-1", data));
        idle();
    }

    private static Map<String, String> message(String payload) {
        Map<String, String> data = new HashMap<>();
        // The payload text goes between the braces of the inner "payload" object, so message("")
        // yields "payload": {} and the link test yields "payload": {"action": "goto_l", "link":
        // ...}.
        data.put("message", "{\"data\": {\"title\": \"New proverbs\", \"message\": \"Ten more from Persia\","
                + " \"timestamp\": \"2026-12-16 10:00:00\", \"payload\": {" + payload + "}}}");
        return data;
    }

    @Test
    public void messageWithoutImagePostsThePlainNotificationAndResumingClearsTheTray() {
        ActivityController<MainActivity> app = launch();
        receive(message(""));

        Notification shown = tray().getNotification(100);
        assertEquals("New proverbs", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten more from Persia", shown.extras.getString(Notification.EXTRA_TEXT));

        // Pausing and then resuming the activity is expected to cancel every posted notification,
        // leaving the tray at size 0.
        app.pause().resume();
        assertEquals(0, tray().size());
    }

    @Test
    public void messageAfterTheScreenIsRecreatedStillReachesTheReceiver() {
        // recreate() destroys and rebuilds the activity, and the message must still produce
        // notification 100 afterwards.
        launch().recreate();
        idle();
        receive(message(""));

        assertEquals("New proverbs", tray().getNotification(100).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void messageWhileTheAppIsInTheBackgroundIsPostedByTheService() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // Listing the app's own package at service importance, below foreground, makes the app
        // look backgrounded, so the service itself has to post the notification.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        process.pkgList = new String[] {app().getPackageName()};
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        receive(message(""));

        assertEquals("Ten more from Persia", tray().getNotification(100).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void messageWithAnImageOnThisMachinePostsTheBigPictureNotification() throws Exception {
        startServer();
        launch();
        // Registers Picasso's provider under the authority that the manifest gives it, so the
        // image loader has a context to start from.
        Robolectric.setupContentProvider(PicassoProvider.class, app().getPackageName() + ".com.squareup.picasso");
        Map<String, String> data = message("");
        // The display_img entry holds its own JSON with an image URL on the loopback server, and
        // port() is that server's port.
        data.put("display_img", "{\"image\": \"http://127.0.0.1:" + port() + "/picture.png\"}");
        receive(data);
        System.gc(); // the image loader holds its target only weakly

        // The image arrives from another thread, so the test polls until notification 101 appears
        // instead of asserting at once.
        waitFor(() -> tray().getNotification(101) != null);
        Notification shown = tray().getNotification(101);
        assertEquals("New proverbs", shown.extras.getString(Notification.EXTRA_TITLE));
        Bitmap picture = shown.extras.getParcelable(Notification.EXTRA_PICTURE);
        // Only the ratio is checked because the tray may scale the bitmap: 512/256 gives 2.0, and
        // the 0.01 tolerance still accepts, for example, 511x256.
        assertEquals("resized to 512x256, then fitted to the tray", 2.0, picture.getWidth() / (double) picture.getHeight(), 0.01);
        // A size of 1 means that the plain notification 100 was not posted alongside the picture
        // one.
        assertEquals(1, tray().size());
    }

    @Test
    public void gotoLinkActionOpensTheLink() {
        launch();
        receive(message("\"action\": \"goto_l\", \"link\": \"https://proverbs.example/today\""));

        Notification shown = tray().getNotification(100);
        // The content intent has to carry the payload's link as its data URI.
        assertEquals("https://proverbs.example/today", shadowOf(shown.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void dataWithoutMessageIsLoggedAndPostsNothing() {
        launch();
        Map<String, String> data = new HashMap<>();
        data.put("title", "New proverbs");
        // Without a "message" entry there is no JSON to parse, so the test expects nothing posted
        // and a "Fire-x" log line starting "Exception: ".
        receive(data);

        assertEquals(0, tray().size());
        assertTrue(ShadowLog.getLogsForTag("Fire-x").stream().anyMatch(log -> log.msg.startsWith("Exception: ")));
    }
}
