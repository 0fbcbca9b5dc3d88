// Stand-in for Flutter's engine and embedding (v1): the plugins registered on one messenger.
package io.flutter.app;

import android.app.Activity;
import android.content.Context;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import java.util.HashSet;
import java.util.Set;

public class FlutterPluginRegistry implements PluginRegistry {
    private final Context context;
    private final BinaryMessenger messenger;
    private final Set<String> pluginKeys = new HashSet<>();

    /** A context that is no Activity (a service's) makes a registry for background work. */
    public FlutterPluginRegistry(Context context, BinaryMessenger messenger) {
        this.context = context;
        this.messenger = messenger;
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        if (!pluginKeys.add(pluginKey)) {
            throw new IllegalStateException("Plugin key " + pluginKey + " is already in use");
        }
        return new Registrar() {
            @Override
            public Activity activity() {
                return context instanceof Activity ? (Activity) context : null;
            }

            @Override
            public BinaryMessenger messenger() {
                return messenger;
            }
        };
    }

    @Override
    public boolean hasPlugin(String pluginKey) {
        return pluginKeys.contains(pluginKey);
    }
}
