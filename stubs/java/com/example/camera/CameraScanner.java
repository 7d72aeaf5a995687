// Stand-in for the device camera with its code decoder, used by the app's scanner screen (ScannerActivity).
// There is no camera here: whoever drives the app shows it a code with show(text); a started scanner hands
// that text to its callback on the main thread, as a real decoder would after reading the code.
package com.example.camera;

import android.os.Handler;
import android.os.Looper;

public class CameraScanner {

    public interface Callback {
        void onDecoded(String text);
    }

    private static String shown;
    private static CameraScanner active;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (callback != null && shown != null) {
                String text = shown;
                shown = null;
                callback.onDecoded(text);
            }
        }
    };

    /** Holds a code with this text in front of the camera. */
    public static void show(String text) {
        shown = text;
        if (active != null) active.handler.post(active.deliver);
    }

    public void start(Callback callback) {
        this.callback = callback;
        active = this;
        handler.post(deliver);
    }

    public void stop() {
        callback = null;
        if (active == this) active = null;
        handler.removeCallbacks(deliver);
    }
}
