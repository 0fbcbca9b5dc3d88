/*
 * Drives the clipboard monitor under Robolectric: each test copies through the system clipboard
 * with MainActivity in some state, then checks the calls on the Flutter view's clipboard channel,
 * the toasts and the notifications. The service is built from the start intent that the launch
 * queued, so setUp launches first. Rows saved to the tracks table stand for codes the app already
 * knows.
 */
package ru.teldalia

import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.database.sqlite.SQLiteDatabase
import io.flutter.view.FlutterView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ClipboardMonitorServiceTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var view: FlutterView
    private lateinit var service: ServiceController<ClipboardMonitorService>

    @Before
    fun setUp() {
        freshApp()
        controller = launch()
        view = controller.get().flutterView
        service = startService()
    }

    /** Runs the service as Android does for the start that the activity asked for. */
    private fun startService() =
        Robolectric.buildService(ClipboardMonitorService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)

    private fun copy(text: String) {
        app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", text))
        idle()
    }

    /** Saves a row as the Flutter side does, beside the app's own open database. */
    private fun saveTrack(json: String) {
        DatabaseHelper.getInstance(app)
        // Flags 0 open the existing file read-write without creating it, so getInstance above must
        // already have made the file and its tracks table.
        SQLiteDatabase.openDatabase(app.getDatabasePath("teldalia.db").path, null, 0)
            .use { it.execSQL("insert into tracks (json) values (?)", arrayOf(json)) }
    }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)!!)

    @Test
    fun copiedTrackReachesFlutterWhileOpen() {
        copy("AB123456789CD")
        copy("1234567890123")
        // Both codes, letters around nine digits and thirteen digits, reach Dart in copy order as
        // text calls with the raw string.
        assertEquals(listOf("text" to "AB123456789CD", "text" to "1234567890123"), view.received("clipboard"))
    }

    @Test
    fun copiesThatAreNoNewTrackRaiseNothing() {
        saveTrack("""{"track":"EE123456789FF"}""")
        // None of these may reach Dart: two eleven-digit strings, one with a leading plus, plain
        // words, a code followed by more text, and the stored code.
        listOf("89001234567", "+79001234567", "no track here", "AB123456789CD x2", "EE123456789FF").forEach(::copy)
        // After listening is switched off from Dart, even a new, well-formed code must be ignored.
        view.invokeFromDart("clipboard", "listen_clipboard_buffer", mapOf("value" to false))
        idle()
        copy("AB123456789CD")
        assertTrue(view.received("clipboard").isEmpty())
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun activityStatusReachesService() {
        controller.pause()
        idle()
        // While paused, AB123456789CD does not reach Dart, nor is it remembered as seen: the same
        // code copied after resume is delivered.
        copy("AB123456789CD")
        assertTrue(view.received("clipboard").isEmpty())
        controller.resume()
        idle()
        copy("AB123456789CD")
        assertEquals(listOf("text" to "AB123456789CD"), view.received("clipboard"))

        saveTrack("""{"track":"EE123456789FF"}""")
        controller.pause().stop().destroy()
        idle()
        copy("EE123456789FF")
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun onlyLiveActivityAndServiceHandleCopy() {
        // With the first activity and service destroyed and fresh ones running, a copy must reach
        // only the new view.
        controller.pause().stop().destroy()
        service.destroy()
        val next = launch().get().flutterView
        startService()
        idle()
        copy("AB123456789CD")
        assertTrue(view.received("clipboard").isEmpty())
        assertEquals(listOf("text" to "AB123456789CD"), next.received("clipboard"))
    }

    @Test
    fun backgroundCopyShowsNotificationThatOpensApp() {
        controller.pause().stop()
        idle()
        copy("AB123456789CD")
        assertEquals("AB123456789CD", ShadowToast.getTextOfLatestToast())
        val first = notifications().allNotifications.single()
        assertEquals("Кажется Вы скопировали трек", first.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Хотите отследить AB123456789CD?", first.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(R.drawable.logo, first.smallIcon.resId)

        // A second new code replaces the first rather than adding one: still a single
        // notification, under id 0, now naming 1234567890123.
        copy("1234567890123")
        val shown = notifications().allNotifications.single()
        assertEquals(shown, notifications().getNotification(0))
        assertEquals("Хотите отследить 1234567890123?", shown.extras.getString(Notification.EXTRA_TEXT))

        // Opening from the notification's saved intent makes the plugin stub send its payload, a
        // JSON of type copiedText and the code, as selectNotification.
        val opened = launch(shadowOf(shown.contentIntent).savedIntent).get()
        assertEquals(
            listOf("selectNotification" to """{"type":"copiedText","value":"1234567890123"}"""),
            opened.flutterView.received("dexterous.com/flutter/local_notifications")
        )
    }
}
