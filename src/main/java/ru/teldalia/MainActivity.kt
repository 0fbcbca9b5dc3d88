package ru.teldalia

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.flutter.app.FlutterActivity
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import io.flutter.view.FlutterMain
import io.flutter.view.FlutterView

/**
 * Process-wide and shared by all MainActivity instances. Set by the first instance and cleared
 * when that instance is destroyed.
 */
var topView: FlutterView? = null

//Handler bound to the main thread
val mainHandler = Handler(Looper.getMainLooper())

/**
 * Hosts the Flutter UI, starts the clipboard service and relays data between them over the
 * "clipboard" and "ru.teldalia" method channels.
 */
class MainActivity : FlutterActivity() {

    private var isIntentSuccessfullyStart = false
    private var CHANNEL = "clipboard" //Канал для взаимодействия не фоновым сервисом
    private var MAIN_CHANNEL = "ru.teldalia"
    private var LISTEN_CLIPBOARD_BUFFER = "listen_clipboard_buffer"
    private var METHOD_OPEN_APP = "openApp"
    private var appWasDestroyed: Boolean = true
    private var INVOKE_KEEPED_URL = "android.intent.action.invokeKeepedUrl";

    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // A missing "message" extra reaches Flutter as the text "null", because Kotlin's
            // toString on null returns "null".
            val message = intent.getStringExtra("message").toString()
            MethodChannel(this@MainActivity.flutterView, CHANNEL)
                .invokeMethod("text", message)
        }
    }

    /**
     * Any exception here is reported with its stack trace and a toast is shown, so the activity is
     * left open instead of crashing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            val url = getUrlFromText(intent.getStringExtra(Intent.EXTRA_TEXT))

            Log.e("LifeCycle:", "OnStart")
            // Must run before super.onCreate, which builds the Flutter view.
            FlutterMain.startInitialization(this)
            super.onCreate(savedInstanceState)
            GeneratedPluginRegistrant.registerWith(this)

            startBackgroundClipboardService()
            listenClipboardMessagesFromservice()
            listenForChannelEvents()

            Log.e("LifeCycleData:", (url != null).toString())
            if (url != null && !(intent.action == Intent.ACTION_SEND && "text/plain" == intent.type)) {
                // Prefers the view of the first instance, so the shared URL reaches the Dart side
                // that is already running. handleSharedIntent sends a plain-text share.
                val sendView = topView ?: flutterView

                invokeSharedUrl(url, sendView)
            }


            handleSharedIntent()

            listenForMainChannelEvents()

            // Only the first instance sets topView; later instances keep sending to that view
            // until it is destroyed.
            if (topView == null) {
                topView = flutterView
            }

            appWasDestroyed = false
        } catch (err: Exception) {
            val stackTrace = Log.getStackTraceString(err)
            DoAsync.sendLogToServer(stackTrace, "MainActivity")
            Toast.makeText(
                this,
                "There was a critical error in the app and we sent the information to the developers.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * openApp opens the "value" URI in a new task. The result is never answered.
     */
    private fun listenForMainChannelEvents() {
        MethodChannel(flutterView, MAIN_CHANNEL).setMethodCallHandler { call, result ->
            if (call.method == METHOD_OPEN_APP) {
                val uri = Uri.parse(call.argument<String>("value"))
                val deeplinkMonitoring = Intent(Intent.ACTION_VIEW, uri)
                deeplinkMonitoring.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(deeplinkMonitoring)
            }
        }
    }


    /**
     * Only plain-text ACTION_SEND intents that contain an https URL are handled.
     */
    private fun handleSharedIntent() {
        if (intent?.action == Intent.ACTION_SEND && "text/plain" == intent.type) {
            val text = intent.getStringExtra(Intent.EXTRA_TEXT)
            val url = getUrlFromText(text) ?: return

            //Именно здесь мы может получить инстанс view для нашей монитроинг(AppFlutter) сборки
            val view: FlutterView = topView ?: flutterView
            invokeSharedUrl(url, view)

            setResult(RESULT_OK)
            // When an earlier instance exists, this one closes and relaunches as single-top.
            // Dropping EXTRA_TEXT stops the relaunch from sharing the URL again.
            if (topView != null) {
                finish()

                // Assignment replaces all existing flags on the intent.
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.removeExtra(Intent.EXTRA_TEXT)
                startActivity(intent)

                Log.e("AppWasDestroyed", appWasDestroyed.toString())
            }
        }
    }

    private fun getUrlFromText(textParam: String?): String? {
        if (textParam == null) {
            return null
        }

        val regex = """(https:\/\/\w\S+)""".toRegex()

        Log.e("ShareText", textParam);

        if(!regex.containsMatchIn(textParam)) return null

        val match = regex.find(textParam)
        return match?.groupValues?.get(1)
    }

    /**
     * Finishes and restarts with the same intent, without animation.
     */
    private fun restartActivity() {
        this.overridePendingTransition(0, 0)
        this.intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        this.finish()
        this.overridePendingTransition(0, 0)
        startActivity(this.intent)
    }

    fun reload() {
        this.overridePendingTransition(0, 0)
        this.intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        this.finish()
        this.overridePendingTransition(0, 0)
        startActivity(this.intent)
    }

    /**
     * Sends {"url": url} as "monitoring.share_url".
     */
    private fun invokeSharedUrl(url: String, view: FlutterView) {

        Log.e("SHARE", url)

        val data = HashMap<String, String>().apply {
            this["url"] = url
        }

        Log.e("OK. WORKS.", url)
        MethodChannel(view, MAIN_CHANNEL).invokeMethod("monitoring.share_url", data)
    }

    private fun preferences(): SharedPreferences {
        // The preferences file shares its name with the channel, "clipboard".
        return getSharedPreferences(CHANNEL, Context.MODE_PRIVATE)
    }

    private fun listenForChannelEvents() {


        MethodChannel(flutterView, CHANNEL).setMethodCallHandler { call, result ->

            if (call.method == LISTEN_CLIPBOARD_BUFFER) {
                //Сохранить новое значение в локальном хранилище
                this@MainActivity.preferences().edit().putBoolean(LISTEN_CLIPBOARD_BUFFER, call.argument<Boolean>("value") ?: true).commit()

                Log.e("listenForChannelEvents", "Ok. We set new variable")
                //Передать новое значение сервису
                sendBooleanMessageToService(LISTEN_CLIPBOARD_BUFFER, call.argument<Boolean>("value") ?: true)

                result.success(true)
            }
        }
    }

    private fun listenClipboardMessagesFromservice() {
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mMessageReceiver, IntentFilter("clipboard"))

    }

    private fun startBackgroundClipboardService () {
        try {
            val intent = Intent(this, ClipboardMonitorService::class.java)
            intent.putExtra("status", "create")
            // The service starts with the stored flag, which defaults to true.
            intent.putExtra(LISTEN_CLIPBOARD_BUFFER, preferences().getBoolean(LISTEN_CLIPBOARD_BUFFER, true))
            startService(intent)
            isIntentSuccessfullyStart = true
        } catch(err: Throwable) {
            isIntentSuccessfullyStart = false
            val stackTrace = Log.getStackTraceString(err)
            DoAsync.sendLogToServer(stackTrace, "startBackgroundClipboardService")
        }
    }

    private fun sendMessageToService(channel: String, message: String) {
        // Does nothing if the service failed to start.
        if(isIntentSuccessfullyStart == false) return
        val intent = Intent(channel)
        intent.putExtra("message", message)
        LocalBroadcastManager.getInstance(this@MainActivity).sendBroadcast(
            intent
        )

        Log.e("SendMessage: $channel", message)
    }

    /**
     * The channel is the broadcast action. This send is not gated on the service having started.
     */
    private fun sendBooleanMessageToService(channel: String, message: Boolean) {
        val intent = Intent(channel)
        intent.putExtra(LISTEN_CLIPBOARD_BUFFER, message)
        LocalBroadcastManager.getInstance(this@MainActivity).sendBroadcast(
            intent
        )
    }

    override fun onPause() {
        // Each status is broadcast before the superclass call.
        sendMessageToService("status", "pause")

        super.onPause()
    }

    override fun onStop() {
        sendMessageToService("status", "stop")

        super.onStop()
    }

    override fun onResume() {
        sendMessageToService("status", "resume")
        Log.e("LifeCycle:", "OnResume")
        super.onResume()
    }

    override fun onDestroy() {
        appWasDestroyed = true
        Log.e("LifeCycle:", "destroy")
        sendMessageToService("status", "destroy")
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        if (topView == flutterView) topView = null
        super.onDestroy()
    }
}
