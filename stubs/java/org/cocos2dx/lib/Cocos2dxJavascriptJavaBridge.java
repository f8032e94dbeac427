package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the cocos2d-x bridge into the game's script engine, which is not rebuilt here:
 * no script runs, so a string sent to the game is only logged.
 */
public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String value) {
        Log.d("Cocos2dxJavascriptJavaBridge", "evalString: " + value);
        return 0;
    }
}
