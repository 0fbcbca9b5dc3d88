// Stand-in for Flutter's engine and embedding (v1): there is no engine to load.
package io.flutter.view;

import android.content.Context;

public class FlutterMain {
    public static void startInitialization(Context applicationContext) {
    }
}
