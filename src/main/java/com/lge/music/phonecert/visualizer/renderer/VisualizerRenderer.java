package com.lge.music.phonecert.visualizer.renderer;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.lge.music.phonecert.visualizer.visualizerbase.utils.OpenGLColors;
import com.lge.music.util.ELog;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the visual effect screen. The music's energy comes in from the service callback
 * (setEnergy, on a binder thread) and is read on the GL thread for each frame.
 *
 * The drawing is a plain stand-in for the original 3D scene: each frame clears the screen to a
 * colour of the current ramp (OpenGLColors.COLOR_VARIABLES[VARI_INDEX]). Mode 0 moves along the
 * ramp with the loudness, mode 1 keeps the ramp's first colour and makes it brighter with the
 * loudness. A track change or a gesture moves on to the next ramp.
 */
public class VisualizerRenderer implements GLSurfaceView.Renderer {

    private int mMode;

    private long mCurEnergy;
    private long mAvgEnergy;
    private float mDeviation;

    public VisualizerRenderer(Context context, int mode) {
        mMode = mode;
    }

    public synchronized void changeMode(int mode) {
        ELog.d("mode = " + mode);
        mMode = mode;
    }

    /**
     * Moves on to the next colour ramp and forgets the energy of the track before.
     */
    public synchronized void onMusicChanged() {
        OpenGLColors.VARI_INDEX =
                (OpenGLColors.VARI_INDEX + 1) % OpenGLColors.COLOR_VARIABLES.length;
        mCurEnergy = 0L;
        mAvgEnergy = 0L;
        mDeviation = 0f;
    }

    /**
     * curEnergy is the energy of the latest capture, avgEnergy the running average and deviation
     * how far the capture stands above its averages (0 at the average, 1 at twice it).
     */
    public synchronized void setEnergy(long curEnergy, long avgEnergy, float deviation) {
        mCurEnergy = curEnergy;
        mAvgEnergy = avgEnergy;
        mDeviation = deviation;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        float[] color = getFrameColor();
        GLES20.glClearColor(color[0], color[1], color[2], color[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * Loudness from 0 to 1: 0 before any energy arrived or in silence, 0.5 at the average, 1 at
     * twice the average or more. An average of 0 gives a deviation that is no number, read as
     * silence.
     */
    private synchronized float getLevel() {
        if (mAvgEnergy <= 0 || mCurEnergy <= 0 || Float.isNaN(mDeviation)) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, (mDeviation + 1f) / 2f));
    }

    private synchronized float[] getFrameColor() {
        ArrayList<float[]> ramp = OpenGLColors.COLOR_VARIABLES[OpenGLColors.VARI_INDEX];
        float level = getLevel();
        if (mMode == 1) {
            float[] first = ramp.get(0);
            return new float[] {first[0] * level, first[1] * level, first[2] * level, 1f};
        }
        return ramp.get(Math.round(level * (ramp.size() - 1)));
    }
}
