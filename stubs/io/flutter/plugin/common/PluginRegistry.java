// Stand-in for Flutter's engine and embedding (v1).
package io.flutter.plugin.common;

import android.app.Activity;

public interface PluginRegistry {
    Registrar registrarFor(String pluginKey);

    boolean hasPlugin(String pluginKey);

    interface Registrar {
        /** The activity of the registry, or null for background work. */
        Activity activity();

        BinaryMessenger messenger();
    }

    interface PluginRegistrantCallback {
        void registerWith(PluginRegistry registry);
    }
}
