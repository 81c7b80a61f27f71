/*
 * Draws a reflective floor through a ReflectFloorShader supplied by the caller. Each draw passes a
 * fixed point-light color and position, a fixed radius of 0.4 and a particle light color that can
 * be changed; process and destroy do nothing.
 */
package com.lge.music.phonecert.visualizer.visualizerbase.object;

import com.lge.music.phonecert.visualizer.visualizerbase.shader.ReflectFloorShader;
import com.lge.music.phonecert.visualizer.visualizerbase.utils.OpenGLColors;

public class ReflectFloor extends ShapeObject {
    private ReflectFloorShader mShader;
    private float[] pLightColor = OpenGLColors.WHITE;
    private float[] pLightPos = new float[] {0f, .25f, 0f, 1f};
    public float[] particleLightColor;
    private float rad = 0.4f;

    public ReflectFloor(ReflectFloorShader shader) {
        this.mShader = shader;
        this.particleLightColor = OpenGLColors.CYAN;
    }

    @Override
    public void process() {

    }

    @Override
    public void draw(float[] mv, float[] mp) {
        // mp goes into the shader's combined-matrix slot and mv into its view-matrix slot, which
        // the shader inverts, so keep this order if either signature changes.
        this.mShader.draw(mp, mv, this.pLightColor, this.pLightPos, this.particleLightColor, rad);
    }

    @Override
    public void destroy() {

    }

    public void setParticleLightColor(float[] particleLightColor) {
        this.particleLightColor = particleLightColor;
    }
}
