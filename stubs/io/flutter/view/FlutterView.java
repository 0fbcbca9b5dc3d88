// Stand-in for Flutter's engine and embedding (v1): no engine and no rendering. The view stands for the
// Dart side: it keeps each call that Android sends to Dart, in order, and lets the Dart side call the
// handler that Android set on a channel.
package io.flutter.view;

import android.content.Context;
import android.view.View;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterView extends View implements BinaryMessenger {
    /** Each call sent to Dart: its channel and the call. */
    public final List<Map.Entry<String, MethodCall>> sent = new ArrayList<>();
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public FlutterView(Context context) {
        super(context);
    }

    @Override
    public void send(String channel, MethodCall call) {
        sent.add(new AbstractMap.SimpleEntry<>(channel, call));
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** Calls from Dart the handler on the channel; returns its answer, or null when it gave none. */
    public Object invokeFromDart(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No implementation found on channel " + channel);
        }
        Object[] answer = {null};
        handler.onMethodCall(new MethodCall(method, arguments), result -> answer[0] = result);
        return answer[0];
    }
}
