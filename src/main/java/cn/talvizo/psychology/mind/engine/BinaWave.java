package cn.talvizo.psychology.mind.engine;

/**
 * The brain wave of the binaural beat; the native side fills it (getBinaWave) and the screens
 * receive it in SensorEventListener.onBinaWave.
 */
public class BinaWave {
}
