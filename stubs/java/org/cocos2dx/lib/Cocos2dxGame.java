package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's script, which is not rebuilt here: no scene runs and no one plays. It
 * makes the calls a game makes into the app through the bridge, on the game's thread and in a
 * game's order: ready once loaded, start the engine, and when the game's time is up, read the
 * mind value (the engine's psychology index), set the training score from it and stop the engine
 * as finished, so that the app's own code takes it to its result.
 */
final class Cocos2dxGame {

    private static final String TAG = "Cocos2dxGame";
    private static final String APP = "org/cocos2dx/javascript/AppActivity";
    /** How long a game lasts, on the device's clock. */
    static final long LENGTH_MILLIS = 60000;

    private final Cocos2dxActivity activity;
    private final Handler clock = new Handler(Looper.getMainLooper());
    private final Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    end();
                }
            });
        }
    };

    Cocos2dxGame(Cocos2dxActivity activity) {
        this.activity = activity;
    }

    /** The game has loaded: it says so, starts the engine and plays for its length. */
    void start() {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                call("COCOS_GAME_READY", "");
                call("COCOS_START_ENGINE", "");
                clock.postDelayed(timeUp, LENGTH_MILLIS);
            }
        });
    }

    /** The game is left before its end. */
    void stop() {
        clock.removeCallbacks(timeUp);
    }

    private void end() {
        try {
            int mindValue = new JSONObject(new JSONObject(call("COCOS_GET_INDEX", "{\"indexType\":1}")).getString("body")).getInt("index");
            call("COCOS_SET_TRAINING_SCORE", new JSONObject().put("score", mindValue).put("finalResult", mindValue).toString());
            call("COCOS_STOP_ENGINE", new JSONObject().put("flag", 1).toString());
        } catch (JSONException e) {
            Log.e(TAG, "the app's reply is not the bridge's JSON", e);
        }
    }

    private static String call(String command, String content) {
        return Cocos2dxJavascriptJavaBridge.callStaticMethod(APP, "js2Native", command, content);
    }
}
