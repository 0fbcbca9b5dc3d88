/*
 * Runs a lambda on an AsyncTask background thread and, through the companion, reports error text
 * to a log server by HTTP POST.
 */
package ru.teldalia

import android.os.AsyncTask
import android.util.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset

class DoAsync(val handler: () -> Unit) : AsyncTask<Void, Void, Void>() {
    init {
        // Construction alone starts the task, so DoAsync { ... } runs the block at once on a
        // background thread.
        execute()
    }

    override fun doInBackground(vararg params: Void?): Void? {
        handler()

        return null
    }

    companion object {
        // The log server's address; runs and tests point it at a server on this machine.
        var logUrl = System.getProperty("teldalia.log.url") ?: "https://logs.example/api/log/mobile"

        fun sendLogToServer(log: String, type: String) {
            // The report is written to Logcat first, so it is kept locally even when the upload
            // fails.
            Log.e("[ErrorReport]", log)

            DoAsync {
                // Both fields are URL-encoded into a form body, e.g. log=a+b&type=clipboard_crash
                // for the log "a b".
                val urlParameters = "log=${URLEncoder.encode(log, "UTF-8")}&type=${URLEncoder.encode(type, "UTF-8")}";

                try {
                    val connection = URL(logUrl).openConnection() as HttpURLConnection
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.outputStream.use { it.write(urlParameters.toByteArray(Charset.forName("UTF-8"))) };
                    // Opening the response stream makes the request complete; its body is not
                    // read.
                    connection.inputStream.close();
                    connection.disconnect()

                    Log.e("LOG", log);
                    Log.e("LOG", "Ok. We send!");
                } catch (e: IOException) {
                    // Offline or an error status: the report is lost, but the app goes on.
                    Log.e("LOG", "Not sent", e);
                }
            }
        }
    }
}
