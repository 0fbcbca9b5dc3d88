@file:JvmName("MainActivityKt")

package ru.teldalia

import android.os.Handler
import android.os.Looper
import io.flutter.view.FlutterView

/**
 * Process-wide and shared by all MainActivity instances. Set by the first instance and cleared
 * when that instance is destroyed.
 */
var topView: FlutterView? = null

//Handler bound to the main thread
val mainHandler = Handler(Looper.getMainLooper())
