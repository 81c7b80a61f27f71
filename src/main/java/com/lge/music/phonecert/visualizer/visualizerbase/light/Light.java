/*
 * Holds point-light and directional-light settings as four-component arrays for vec4 shader
 * uniforms. The process and on methods have empty bodies.
 */
package com.lge.music.phonecert.visualizer.visualizerbase.light;

import com.lge.music.phonecert.visualizer.visualizerbase.utils.OpenGLColors;

public class Light {

    public float[] pointLightColor = OpenGLColors.WHITE;
    public float[] pointLightPosition = new float[4];
    public float[] directionLightColor = OpenGLColors.WHITE;

    public Light() {
        this.pointLightPosition[0] = 0f;
        this.pointLightPosition[1] = 0f;
        this.pointLightPosition[2] = 2.f;
        this.pointLightPosition[3] = 1f; // for shader use vec4

        // Both color fields hold the OpenGLColors.WHITE array itself, not a copy, so these alpha
        // writes change that shared array.
        this.pointLightColor[3] = 1.f; // for shader use vec4

        this.directionLightColor[3] = 1.f; //for shader vec4
    }

    public void process() {

    }

    public void on() {

    }

}
