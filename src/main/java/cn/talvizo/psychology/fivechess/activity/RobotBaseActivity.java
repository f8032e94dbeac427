/*
 * Adapts EngineActivity's hooks to the game. setupEngine, toggleTimer and resetEngineState are
 * final and only forward to configureEngine, onTrainingStart and stopTimer, so a subclass
 * implements the game-named methods and cannot override the engine ones. onCreate runs the parent
 * setup, sets the game layout, and only then calls initGame.
 */
package cn.talvizo.psychology.fivechess.activity;

import android.os.Bundle;
import android.view.View;

import cn.talvizo.psychology.EngineActivity;
import cn.talvizo.psychology.R;

/**
 * Base of the five-in-a-row screen against the computer: the engine and sensor work of
 * EngineActivity under the game's names. onCreate sets the game's layout and calls initGame().
 */
public abstract class RobotBaseActivity extends EngineActivity implements View.OnClickListener {

    /**
     * Set from the runtime class, so each subclass logs under its own name.
     */
    protected String logTag = getClass().getSimpleName();
    /** The error shown by the exception dialog: 0 sensor lost, 1 and 2 the engine's errors. */
    protected int errorType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_game);
        initGame();
    }

    protected abstract void initGame();

    /** Configures the engine on the worker thread before it starts. */
    protected abstract void configureEngine();

    /** Called on the UI thread once the engine has started. */
    protected abstract void onTrainingStart();

    /** Called when the sensor is lost. */
    protected abstract void stopTimer();

    @Override
    protected final void setupEngine() {
        configureEngine();
    }

    @Override
    protected final void toggleTimer() {
        onTrainingStart();
    }

    @Override
    protected final void resetEngineState() {
        stopTimer();
    }

    @Override
    public void onClick(View view) {
    }
}
