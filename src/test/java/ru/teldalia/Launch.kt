package ru.teldalia

import android.content.Intent
import android.os.Looper
import io.flutter.view.FlutterView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

val app get() = RuntimeEnvironment.getApplication()

/** A fresh app: Robolectric keeps these statics from one test to the next. */
fun freshApp() {
    topView = null
    DatabaseHelper.instance = null
}

/** Sets up the activity that the manifest resolves for the intent, the launcher's by default. */
@Suppress("UNCHECKED_CAST")
fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): ActivityController<MainActivity> {
    val name = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
    return Robolectric.buildActivity(Class.forName(name) as Class<MainActivity>, intent).setup()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** What reached Flutter on the channel: method to arguments. */
fun FlutterView.received(channel: String) = sent.filter { it.key == channel }.map { it.value.method to it.value.arguments }
