/*
 * Receives Firebase Cloud Messaging messages and parses the string form of the data payload as
 * JSON, expecting a "message" object and an optional "display_img" object. handleNotification
 * reads title, message, timestamp and payload from it and stores them in the public fields. When
 * PushNotifier reports the app is not in the background, it sends a local "pushNotification"
 * broadcast with those values and plays a sound. Otherwise it asks PushNotifier to post a system
 * notification. Any parse or runtime error is logged and the message produces nothing.
 */
package global.proverbs.naxr.com.worldproverbs.firebase;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * These fields hold the last message's values. action and link are empty when its payload has no
 * "action", and imageUrl when it has no "display_img".
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public String action = "";
    public String link = "";
    public String title = "";
    public String message = "";
    public String imageUrl = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("Fire-x", "From: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e("Fire-x", "Data Payload: " + remoteMessage.getData().toString());

            try {
                // Builds JSON from the data map's toString; a missing "message" object throws here
                // and is caught below, so no notification or broadcast follows.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                if(json.has("display_img")) {
                    // The "display_img" object is expected to hold an "image" string, read in
                    // handleNotification.
                    handleNotification(json.getJSONObject("message"), json.getJSONObject("display_img"));
                }else {
                    handleNotification(json.getJSONObject("message"), null);
                }
            } catch (Exception e) {
                Log.e("Fire-x", "Exception: " + e.getMessage());
            }
        }
    }

    private void handleNotification(JSONObject message, JSONObject displayImage) {
        Log.e("Fire-x", "push json: " + message.toString());

        try {
            // Expected shape is message.data with string keys title, message and timestamp plus an
            // object "payload"; any missing key throws JSONException and stops the whole
            // notification.
            JSONObject jData = message.getJSONObject("data");

            this.title = jData.getString("title");
            this.message = jData.getString("message");
            String timestamp = jData.getString("timestamp");

            JSONObject jPayload = jData.getJSONObject("payload");

            // The fields live on the service instance, so they are reset here to keep values from
            // an earlier message from leaking into this one.
            this.imageUrl = "";
            if(displayImage != null)
                this.imageUrl = displayImage.getString("image");

            this.action = "";
            this.link = "";
            if(jPayload.has("action")) {
                this.action = jPayload.getString("action");
                // When "action" is present, "link" must be too, or getString throws and the
                // notification is dropped.
                this.link = jPayload.getString("link");
            }

            Log.d("Fire-x", "title: " + title);
            Log.d("Fire-x", "message: " + this.message);
            Log.d("Fire-x", "payload: " + jPayload.toString());
            Log.d("Fire-x", "imageUrl: " + imageUrl);
            Log.d("Fire-x", "timestamp: " + timestamp);
            Log.d("Fire-x", "action: " + action);
            Log.d("Fire-x", "link: " + link);

            // In the foreground the open activity gets the broadcast and posts the notification;
            // in the background it is posted here.
            if (!PushNotifier.isAppInBackground(getApplicationContext())) {
                // play notification sound
                Log.d("Fire-x", "in Foreground: notification");
                // Receivers must register for this action string through LocalBroadcastManager to
                // see the extras set below.
                Intent resultIntent = new Intent("pushNotification");

                resultIntent.putExtra("title", title);
                resultIntent.putExtra("message", this.message);
                resultIntent.putExtra("imageUrl", imageUrl);
                resultIntent.putExtra("action", action);
                resultIntent.putExtra("link", link);

                LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);

                PushNotifier playNotifier = new PushNotifier(getApplicationContext());
                playNotifier.playNotificationSound();
            } else {
                // push notification is received in background
                Log.d("Fire-x", "in Background: notification");
                // A blank Intent is passed; PushNotifier sets its data or flags according to
                // action before wrapping it in a PendingIntent.
                new PushNotifier(getApplicationContext()).showNotification(title, this.message, timestamp, new Intent(), imageUrl, action, link);
            }
        } catch (JSONException e) {
            Log.e("Fire-x", "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e("Fire-x", "Exception: " + e.getMessage());
        }
    }



}
