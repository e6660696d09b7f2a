// Stand-in for the Flutter engine's BinaryMessenger. The app side registers handlers; the Dart
// side (the start, the tests) calls a method or listens to an event channel.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    void invokeMethod(String channel, MethodCall call, MethodChannel.Result result);

    void listen(String channel, Object arguments, EventChannel.EventSink events);
}
