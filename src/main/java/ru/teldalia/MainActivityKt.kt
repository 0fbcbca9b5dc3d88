@file:JvmName("MainActivityKt")

package ru.teldalia

import android.os.Handler
import android.os.Looper
import io.flutter.view.FlutterView

/**
 * Process-wide and shared by all MainActivity instances. In this code it is set once and never
 * cleared.
 */
var topView: FlutterView? = null

//Handler bound to the main thread
val mainHandler = Handler(Looper.getMainLooper())
