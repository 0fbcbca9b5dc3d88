/*
 * Checks that DoAsync.sendLogToServer delivers a log and its type to a local LogServer, and that a
 * later send with the server stopped does not throw.
 */
package ru.teldalia

import java.util.concurrent.TimeUnit
import logserver.LogServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowPausedAsyncTask

@RunWith(RobolectricTestRunner::class)
class DoAsyncTest {
    @Test
    fun errorReportReachesLogServer() {
        // Port 0 lets the system choose a free port, which url() then reports.
        val server = LogServer(0)
        DoAsync.logUrl = server.url()
        try {
            // The newline and & test the form encoding: an unescaped & would split the log into
            // another field at the server.
            DoAsync.sendLogToServer("line one\nline two & more", "clipboard_crash")
            val report = server.reports.poll(20, TimeUnit.SECONDS)
            assertEquals(mapOf("log" to "line one\nline two & more", "type" to "clipboard_crash"), report)
        } finally {
            server.stop()
        }
        // Offline: run at once, a failed report must not throw.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run)
        DoAsync.sendLogToServer("trace", "MainActivity")
    }
}
