/*
 * Tests MainActivity under Robolectric through the Flutter view stub: the service start on launch,
 * text shared to the app, Dart's openApp and listen calls, and reload. A share is cut down to its
 * link and sent on the ru.teldalia channel to the first view while that view lives, and the
 * sharing instance then closes; with no living first view, the new instance keeps the link.
 */
package ru.teldalia

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = freshApp()

    private fun share(text: String) =
        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

    @Test
    fun launchStartsServiceAndKeepsFirstView() {
        assertTrue(app is Application)
        val first = launch().get()
        // Launching queues the monitor service start with status create and listening on, the
        // value used while nothing is stored.
        val service = shadowOf(app).nextStartedService
        assertEquals(ClipboardMonitorService::class.java.name, service.component!!.className)
        assertEquals("create", service.getStringExtra("status"))
        assertTrue(service.getBooleanExtra("listen_clipboard_buffer", false))
        launch()
        // A second launch leaves topView as the first activity's view.
        assertSame(first.flutterView, topView)
    }

    @Test
    fun sharedLinkGoesToFirstViewAndRelaunches() {
        val first = launch().get().flutterView
        val second = launch(share("Parcel https://example.org/t/1 arrives today")).get()
        val shared = first.received("ru.teldalia")
        assertEquals(listOf("monitoring.share_url" to mapOf("url" to "https://example.org/t/1")), shared)
        assertTrue(second.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(second).resultCode)
        val relaunch = shadowOf(second).nextStartedActivity
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, relaunch.flags)
        assertFalse(relaunch.hasExtra(Intent.EXTRA_TEXT))

        // This share, with an http link, reaches neither view and leaves the third instance
        // running.
        val third = launch(share("Parcel http://example.org/t/1")).get()
        assertEquals(shared, first.received("ru.teldalia"))
        assertTrue(third.flutterView.received("ru.teldalia").isEmpty())
        assertFalse(third.isFinishing)
    }

    @Test
    fun shareAfterFirstIsDestroyedStaysInNewInstance() {
        val first = launch()
        first.pause().stop().destroy()
        val second = launch(share("Parcel https://example.org/t/1")).get()
        assertTrue(first.get().flutterView.received("ru.teldalia").isEmpty())
        assertEquals(listOf("monitoring.share_url" to mapOf("url" to "https://example.org/t/1")), second.flutterView.received("ru.teldalia"))
        assertFalse(second.isFinishing)
    }

    @Test
    fun openAppStartsViewInNewTask() {
        val activity = launch().get()
        activity.flutterView.invokeFromDart("ru.teldalia", "openApp", mapOf("value" to "https://example.org/x"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://example.org/x"), started.data)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags)
    }

    @Test
    fun listenSwitchIsStoredForNextLaunch() {
        val view = launch().get().flutterView
        // Dart's switch answers true and stores false in the clipboard preferences, and the next
        // launch passes that false to the service.
        assertEquals(true, view.invokeFromDart("clipboard", "listen_clipboard_buffer", mapOf("value" to false)))
        assertFalse(app.getSharedPreferences("clipboard", 0).getBoolean("listen_clipboard_buffer", true))
        // Drops the start queued by the first launch, so nextStartedService reads the one from the
        // launch below.
        shadowOf(app).clearStartedServices()
        launch()
        assertFalse(shadowOf(app).nextStartedService.getBooleanExtra("listen_clipboard_buffer", true))
    }

    @Test
    fun reloadRestartsWithSameIntent() {
        val activity = launch().get()
        activity.reload()
        assertTrue(activity.isFinishing)
        val restart = shadowOf(activity).nextStartedActivity
        // filterEquals compares action, data, type, component and categories, not extras or flags,
        // so the flag is checked separately.
        assertTrue(restart.filterEquals(activity.intent))
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_NO_ANIMATION != 0)
    }
}
