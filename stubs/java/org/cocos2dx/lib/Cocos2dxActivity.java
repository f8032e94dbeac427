/*
 * The engine's Cocos2dxActivity is an abstract Activity; this stub is a concrete class that
 * extends the support library's FragmentActivity.
 */
package org.cocos2dx.lib;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the cocos2d-x engine's activity, which is not rebuilt here: it loads no native
 * library and runs no game. onCreate reads the intent through handleIntent() and shows a
 * GLSurfaceView that only clears to one colour; work for the game runs on its GL thread. The game
 * (Cocos2dxGame, standing in for its script) loads when the view first runs.
 */
public class Cocos2dxActivity extends FragmentActivity {

    protected static int testType;
    protected static boolean isFinish;

    protected String obbPath;
    protected String gameName;
    protected GLSurfaceView mGLSurfaceView;

    private boolean hasFocus = false;
    private boolean paused = true;
    private Cocos2dxGame game;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
        Cocos2dxHelper.init(this);

        mGLSurfaceView = new GLSurfaceView(this);
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                GLES20.glClearColor(0.1f, 0.2f, 0.3f, 1f);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GLES20.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        });
        setContentView(mGLSurfaceView);
    }

    /** Reads the game's settings from the intent before the game view is made. */
    public void handleIntent() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        resumeIfHasFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        mGLSurfaceView.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.hasFocus = hasFocus;
        resumeIfHasFocus();
    }

    /** The game view runs again only when the activity is resumed and its window has focus. */
    protected void resumeIfHasFocus() {
        if (hasFocus && !paused) {
            mGLSurfaceView.onResume();
            // Creating and starting the game here belongs to this stub alone. The engine's
            // resumeIfHasFocus only resumes the engine and its view.
            if (game == null) {
                game = new Cocos2dxGame(this);
                game.start();
            }
        }
    }

    public void runOnGLThread(Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }

    /** Tells the game that it is over. */
    public void callJS_GameOverfunction() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("gameOver()");
            }
        });
    }

    /** Releases what the game held: the open .obb file. */
    public void exitReleaseResource() {
        Cocos2dxHelper.closeObbFile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (game != null) {
            game.stop();
        }
        Cocos2dxHelper.release(this);
    }
}
