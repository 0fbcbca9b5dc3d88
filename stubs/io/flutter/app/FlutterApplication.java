// Stand-in for Flutter's engine and embedding (v1): no engine is loaded.
package io.flutter.app;

import android.app.Application;
import io.flutter.view.FlutterMain;

public class FlutterApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FlutterMain.startInitialization(this);
    }
}
