package org.cocos2dx.lib;

/**
 * Stand-in beside the cocos2d-x engine's classes, which are not rebuilt here: the static flags
 * the app's screens set while a training or a game is open.
 */
public class JudgeExit {

    private static boolean isExit;
    private static boolean isGameFront;
    private static boolean isNormalExit;

    public static boolean isIsExit() {
        return isExit;
    }

    public static void setIsExit(boolean isExit) {
        JudgeExit.isExit = isExit;
    }

    public static void setIsGameFront(boolean isGameFront) {
        JudgeExit.isGameFront = isGameFront;
    }

    public static void setIsNormalExit(boolean isNormalExit) {
        JudgeExit.isNormalExit = isNormalExit;
    }
}
