/*
 * Checks that the app is an Application and that the push-messaging service, once created, holds
 * the local-notifications plugin in its background registry.
 */
package ru.teldalia

import io.flutter.plugins.firebasemessaging.FlutterFirebaseMessagingService
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApplicationTest {
    @Test
    fun messagingServiceRegistersAppPlugins() {
        assertTrue(app is Application)
        Robolectric.buildService(FlutterFirebaseMessagingService::class.java).create()
        // The stub fills this static once in onCreate, and only if a registrant was set; otherwise
        // !! fails here.
        val registry = FlutterFirebaseMessagingService.backgroundRegistry!!
        assertTrue(registry.hasPlugin("com.dexterous.flutterlocalnotifications.FlutterLocalNotificationsPlugin"))
    }
}
