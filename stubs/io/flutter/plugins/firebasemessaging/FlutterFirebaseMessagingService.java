// Stand-in for the firebase_messaging plugin's push service: no Firebase and no messages. Created to
// handle a message in the background, it makes a plugin registry for that work and has the app's
// registrant register its plugins there once.
package io.flutter.plugins.firebasemessaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import io.flutter.app.FlutterPluginRegistry;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterView;

public class FlutterFirebaseMessagingService extends Service {
    private static PluginRegistry.PluginRegistrantCallback pluginRegistrantCallback;
    public static PluginRegistry backgroundRegistry;

    public static void setPluginRegistrant(PluginRegistry.PluginRegistrantCallback callback) {
        pluginRegistrantCallback = callback;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (backgroundRegistry == null && pluginRegistrantCallback != null) {
            backgroundRegistry = new FlutterPluginRegistry(this, new FlutterView(this));
            pluginRegistrantCallback.registerWith(backgroundRegistry);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
