/*
 * Watches the system clipboard while the service runs and reacts to copied text that matches a
 * code pattern. Local broadcasts on the "status" and "listen_clipboard_buffer" channels, or extras
 * in the start intent, update two flags that the clipboard callback reads: whether to listen at
 * all, and which status the app last reported. Each copied text passes phone, pattern and length
 * filters, then a lookup through DatabaseHelper, and only text with no stored match goes on. While
 * the status is "create" or "resume" the text is broadcast on "clipboard"; otherwise a toast and a
 * local notification are shown.
 */
package ru.teldalia

import android.app.Service
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.util.Log
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dexterous.flutterlocalnotifications.FlutterLocalNotificationsPlugin
import com.dexterous.flutterlocalnotifications.models.NotificationDetails
import java.io.IOException
import org.json.JSONObject

class ClipboardMonitorService : Service() {
    /**
     * Stays null until the first clipboard hit or lookup fetches the singleton, so every use goes
     * through a null-safe call.
     */
    private var dbHelper: DatabaseHelper? = null
    /**
     * Last status reported by the app; it starts as "destroy", so until another status arrives
     * copied codes produce a notification rather than a broadcast.
     */
    private var status = "destroy";
    /**
     * Master switch read at the top of the clipboard callback; while it is false every clipboard
     * change is ignored.
     */
    private var listenClipboardBuffer = true;
    /**
     * Kept so onDestroy can remove the same listener object that was registered.
     */
    private var clipboardListener: ClipboardManager.OnPrimaryClipChangedListener? = null

    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // Overwrites the shared status that the clipboard callback uses to choose between
            // broadcasting and notifying.
            status = intent.getStringExtra("message").toString()
            Log.e("Service:STATUS", status)
            Log.e("Service.OK!!!", status)

            // A "destroy" status closes the database handle; isTrackAlreadyAdded reopens it on the
            // next lookup.
            if(status == "destroy"){
                dbHelper?.close();
            }
        }
    }
    private val listenCLipboardBufferReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            Log.e("GOT CLIPBOARD", "Service is k o")
            // The extra is optional; when present it replaces the flag, and the current value is
            // the fallback, so a missing or mistyped value changes nothing.
            if (intent.hasExtra("listen_clipboard_buffer")) {
                listenClipboardBuffer = intent.getBooleanExtra("listen_clipboard_buffer", listenClipboardBuffer)
            }
        }
    }

    // Sends a message over the local broadcast manager on the given channel.
    private fun sendMessageToService(channel: String, message: String) {
        val intent = Intent(channel)
        intent.putExtra("message", message)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        Log.e("ServiceSendMessage: $channel", message);
    }

    override fun onBind(intent: Intent): IBinder? {
        return null;
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        if (intent != null) {
            if (intent.hasExtra("listen_clipboard_buffer")) {
                Log.e("onStartCommand", "Yes we contains that shit.")
                if (intent.getBooleanExtra("listen_clipboard_buffer", false)) {
                    Log.e("onStartCommand", "TRUE")
                } else {
                    Log.e("onStartCommand", "FALSE")
                }
            }

            // Missing extras leave state untouched: status is replaced only when given, and the
            // boolean falls back to its current value.
            val statusFromIntent = intent.getStringExtra("status")
            val listenClipboardBufferFromIntent = intent.getBooleanExtra("listen_clipboard_buffer", listenClipboardBuffer)

            if (statusFromIntent != null) {
                status = statusFromIntent;
                Log.e("SERVICE", "Ok! We set initial status!");
            }

            listenClipboardBuffer = listenClipboardBufferFromIntent;

            Log.e("SERVICE", "Listen clipboard buffer is $listenClipboardBufferFromIntent");
        }

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onCreate() {
        super.onCreate()

        Log.e("SERVICE", "onCreate...");

        // Both receivers are registered before the clipboard listener is attached, so flag updates
        // can arrive from the moment copies are watched.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, IntentFilter("status"))
        LocalBroadcastManager.getInstance(this).registerReceiver(listenCLipboardBufferReceiver, IntentFilter("listen_clipboard_buffer"))

        listenForClipboardEvents();
    }

    override fun onDestroy() {
        Log.e("SERVICE", "onDestroy...");

        // Undoes everything set up in onCreate; the clipboard listener removed here is the one
        // saved by also at registration.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(listenCLipboardBufferReceiver)
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).removePrimaryClipChangedListener(clipboardListener)
        dbHelper?.close();

        super.onDestroy()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        dbHelper?.close();

        return super.onUnbind(intent)
    }

    /**
     * Takes only the first clip item; returns null for a missing or empty clip and for an item
     * whose text is null, such as one carrying only a URI.
     */
    fun clipboardData(clipData: ClipData?): String? {
        var text: String? = null
        if (clipData != null && clipData.itemCount > 0) {
            val item = clipData.getItemAt(0)
            text = item.text?.toString()
        }
        return text
    }

    fun getFoundedTracksCount(copiedText: String): Int {
        // -1 means there is no helper yet; DatabaseHelper also returns -1 when a lookup fails.
        return dbHelper?.isTrackAlreadyAdded(copiedText) ?: -1;
    }

    fun foundTracksCount(copiedText: String, context: Context): Int {
        // Retries once after fetching the singleton whenever the first attempt gives -1, from a
        // missing helper or a failed query; the second result is returned as is, so -1 can still
        // come back and, being not above zero, lets the callback treat the text as new.
        var found =  if (dbHelper != null) getFoundedTracksCount(copiedText) else -1;

        if (found == -1) {
            dbHelper = DatabaseHelper.getInstance(context)

            found = getFoundedTracksCount(copiedText);
        }

        return found;
    }

    private fun listenForClipboardEvents() {
        // Matches two capitals, nine digits and two capitals, or 10 to 20 digits, or 13 to 20
        // capitals and digits; the lookaheads reject a match that sits inside a markup tag or is
        // followed by plain text and then a closing tag.
        val clipboardPattern = "([A-Z]{2}[0-9]{9}[A-Z]{2}|[0-9]{10,20}|[A-Z0-9]{13,20})(?![^<]*>|[^<>]*</)(?![^<]*>|[^<>]*</)"
        val isTrackFormat = Regex(clipboardPattern)
        // Anchored to the whole text: one or more of +7, 7 or 8, then exactly ten digits, e.g.
        // 81234567890 or +71234567890.
        val phoneFormat = Regex("^((\\+7|7|8)+([0-9]){10})\$")
        val context: Context = this
//      Statuses in which copied text is sent to the app instead of showing a notification.
        val appOpenStatuses = arrayOf("create", "resume")

        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        clipboardManager.addPrimaryClipChangedListener(object : ClipboardManager.OnPrimaryClipChangedListener {
            override fun onPrimaryClipChanged() {
                try {
                    if (!listenClipboardBuffer) {
                        return
                    }

                    // Empty clips and clips without text end the callback here.
                    val copiedText = clipboardData(clipboardManager.primaryClip) ?: return;

                    // Phone text is dropped before the code check because an 11-digit number such
                    // as 81234567890 would also match the 10-to-20-digit branch.
                    if (phoneFormat.containsMatchIn(copiedText)) {
                        return
                    }

                    val isTracking = isTrackFormat.containsMatchIn(copiedText);

                    if (!isTracking) return;

                    // containsMatchIn finds a match anywhere, so this caps the whole text:
                    // AB123456789CD (13 characters) passes, while the same code inside a longer
                    // sentence is dropped; it also leaves only 10 to 14 digits or 13 to 14
                    // capitals and digits from the longer branches.
                    if (copiedText.length > 14) return;

                    // Opening the helper here lets foundTracksCount query at once instead of
                    // taking its retry path.
                    if (dbHelper == null) {
                        dbHelper = DatabaseHelper.getInstance(context)
                    }

                    val foundedTracks = foundTracksCount(copiedText, context);

                    // Any matching stored row stops the callback; 0 or -1 let the text through.
                    if (foundedTracks > 0) {
                        Log.e("Service:ALREADY", "TRACKS ALREADY EXISTS....")

                        return;
                    }

                    Log.e("Service:COPIED_TEXT", copiedText)

                    // indexOf gives -1 when the status is not one of appOpenStatuses.
                    val shouldSendMessageToService = appOpenStatuses.indexOf(status) > -1

                    if (shouldSendMessageToService) {
                        sendMessageToService("clipboard", copiedText);
                        Log.e("SERVICE", "Send copied text");

                    } else {
                        Log.e("SERVICE", "Show notification");
                        // The toast uses baseContext and shows the raw copied text before the
                        // notification is built.
                        Toast.makeText(baseContext, copiedText, Toast.LENGTH_LONG).show();

                        // These maps are keyed as NotificationDetails.from reads them, so their
                        // keys and value types must stay in the shape that method expects.
                        val style = HashMap<String, Any>();
                        style.put("htmlFormatTitle", false);
                        style.put("htmlFormatContent", false);

                        val platformSpecificsAndroid = HashMap<String, Any>();
                        platformSpecificsAndroid.put("icon", "logo");
                        platformSpecificsAndroid.put("styleInformation", style);

                        platformSpecificsAndroid.put("enableVibration", true);
                        platformSpecificsAndroid.put("autoCancel", true);
                        platformSpecificsAndroid.put("style", 0);
                        platformSpecificsAndroid.put("priority", 1);

                        // channel
                        platformSpecificsAndroid.put("channelShowBadge", true);
                        platformSpecificsAndroid.put("channelId", "your channel id");
                        platformSpecificsAndroid.put("channelName", "your channel name");
                        platformSpecificsAndroid.put("channelDescription", "your channel description");
                        platformSpecificsAndroid.put("channelShowBadge", true);
                        platformSpecificsAndroid.put("channelAction", 0);
                        platformSpecificsAndroid.put("importance", 5);

                        // details
                        platformSpecificsAndroid.put("playSound", true);
                        platformSpecificsAndroid.put("enableVibration", true);
                        platformSpecificsAndroid.put("groupAlertBehavior", 0);
                        platformSpecificsAndroid.put("showProgress", false);
                        platformSpecificsAndroid.put("maxProgress", 0);
                        platformSpecificsAndroid.put("progress", 0);
                        platformSpecificsAndroid.put("ticker", "ticker");
                        platformSpecificsAndroid.put("indeterminate", false);
                        platformSpecificsAndroid.put("enableLights", false);

                        // The payload travels as a JSON string such as
                        // {"type":"copiedText","value":"AB123456789CD"}.
                        val payload = JSONObject();
                        payload.put("type", "copiedText");
                        payload.put("value", copiedText);

                        val notification = HashMap<String, Any>();

                        // A fixed id of 0 makes each new notification replace the previous one
                        // instead of stacking.
                        notification.put("id", 0);
                        notification.put("title", "Кажется Вы скопировали трек");
                        notification.put("body", "Хотите отследить $copiedText?");
                        notification.put("payload", payload.toString());
                        notification.put("platformSpecifics", platformSpecificsAndroid);

                        val notificationDetails = NotificationDetails.from(notification);

                        FlutterLocalNotificationsPlugin.showNotification(context, notificationDetails);
                        return;
                    }
                } catch (e: IOException) {

                    DoAsync.sendLogToServer(Log.getStackTraceString(e), "clipboard_crash");
                } catch (e: NullPointerException) {

                    DoAsync.sendLogToServer(Log.getStackTraceString(e), "clipboard_crash");
                }
            }
        }.also { clipboardListener = it })
    }
}
