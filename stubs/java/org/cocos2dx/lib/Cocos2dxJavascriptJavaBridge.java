package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the cocos2d-x bridge between Java and the game's script engine, which is not
 * rebuilt here: no script runs, so a string sent to the game is only logged; the game's calls
 * into Java (Cocos2dxGame's) reach a static method by its class's name, as the engine's do.
 */
public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String value) {
        Log.d("Cocos2dxJavascriptJavaBridge", "evalString: " + value);
        return 0;
    }

    /** The game calls a static method of a Java class (name with slashes) taking Strings and giving a String. */
    static String callStaticMethod(String className, String methodName, String... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            return (String) Class.forName(className.replace('/', '.')).getMethod(methodName, types).invoke(null, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
