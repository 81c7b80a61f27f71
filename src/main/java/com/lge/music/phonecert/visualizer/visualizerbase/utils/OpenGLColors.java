/*
 * Holds RGBA float colors in the 0 to 1 range that OpenGL takes, plus five precomputed 100-step
 * gradients. Each fixed color converts a packed Android ARGB int channel by channel, dividing by
 * 255 and forcing alpha to 1. The gradients are filled once by gradation in the static initializer
 * and collected in order into COLOR_VARIABLES. Lists 2 through 5 chain together, each starting at
 * the color the previous list heads toward.
 */
package com.lge.music.phonecert.visualizer.visualizerbase.utils;

import android.graphics.Color;

import java.util.ArrayList;

public class OpenGLColors {

    public static final float[] WHITE = {1.0f, 1.0f, 1.0f, 1.0f}; // #FFFFFF
    public static final float[] GRADATION_OUTER_COLOR = {
            (float) Color.red(0xFF00FFFF) / 255.0f,
            (float) Color.green(0xFF00FFFF) / 255.0f,
            (float) Color.blue(0xFF00FFFF) / 255.0f,
            1.0f
    };

    /**
     * Halves each integer channel before scaling, so 0xFF becomes 127 and then 127/255, about
     * 0.498, while red stays 0.
     */
    public static final float[] GRADATION_INNER_COLOR = {
            (float) (Color.red(0xFF00FFFF) / 2) / 255.0f,
            (float) (Color.green(0xFF00FFFF) / 2) / 255.0f,
            (float) (Color.blue(0xFF00FFFF) / 2) / 255.0f,
            1.0f
    };

    public static final float[] YELLOW = {
            (float) Color.red(0xFFFFFF00) / 255.0f,
            (float) Color.green(0xFFFFFF00) / 255.0f,
            (float) Color.blue(0xFFFFFF00) / 255.0f,
            1.0f
    };

    public static final float[] MAGENTA = {
            (float) Color.red(0xFFFF00FF) / 255.0f,
            (float) Color.green(0xFFFF00FF) / 255.0f,
            (float) Color.blue(0xFFFF00FF) / 255.0f,
            1.0f
    };

    /**
     * Holds the same half-intensity values as GRADATION_INNER_COLOR.
     */
    public static final float[] CYAN = {
            (float) (Color.red(0xFF00FFFF) / 2) / 255.0f,
            (float) (Color.green(0xFF00FFFF) / 2) / 255.0f,
            (float) (Color.blue(0xFF00FFFF) / 2) / 255.0f,
            1.0f
    };

    /**
     * Aliases the YELLOW array itself, so writing an element through either name changes both.
     */
    public static final float[] PARTICLE_COLOR = YELLOW;

    /**
     * Mutable and shared by every user of the class, unlike the final fields around it.
     */
    public static int VARI_INDEX = 0;

    public static final ArrayList<float[]> COLOR_VARIALBE_1 = new ArrayList<float[]>();
    public static final ArrayList<float[]> COLOR_VARIALBE_2;
    public static final ArrayList<float[]> COLOR_VARIALBE_3;
    public static final ArrayList<float[]> COLOR_VARIALBE_4;
    public static final ArrayList<float[]> COLOR_VARIALBE_5;

    public static final ArrayList<float[]>[] COLOR_VARIABLES;

    static {
        COLOR_VARIALBE_1.addAll(gradation(Color.rgb(0xfb, 0xcf, 0x03), Color.rgb(0x00, 0xee, 0xd6), 100));

        COLOR_VARIALBE_2 = new ArrayList<float[]>();
        COLOR_VARIALBE_2.addAll(gradation(Color.rgb(0x20, 0xe9, 0x29), Color.rgb(0x19, 0x70, 0xff), 100));

        COLOR_VARIALBE_3 = new ArrayList<float[]>();
        COLOR_VARIALBE_3.addAll(gradation(Color.rgb(0x19, 0x70, 0xff), Color.rgb(0xf7, 0x12, 0x7f), 100));

        COLOR_VARIALBE_4 = new ArrayList<float[]>();
        COLOR_VARIALBE_4.addAll(gradation(Color.rgb(0xf7, 0x12, 0x7f), Color.rgb(0xff, 0xa0, 0x01), 100));

        COLOR_VARIALBE_5 = new ArrayList<float[]>();
        COLOR_VARIALBE_5.addAll(gradation(Color.rgb(0xff, 0xa0, 0x01), Color.rgb(0x01, 0xee, 0xd4), 100));

        // Index 0 through 4 maps to COLOR_VARIALBE_1 through COLOR_VARIALBE_5; the raw array type
        // makes this an unchecked conversion.
        COLOR_VARIABLES = new ArrayList[]{COLOR_VARIALBE_1, COLOR_VARIALBE_2, COLOR_VARIALBE_3, COLOR_VARIALBE_4, COLOR_VARIALBE_5};
    }


    /**
     * Returns scale entries that step linearly from c1 toward c2, using a per-channel step of the
     * difference divided by scale. Because i runs only from 0 to scale-1, c2 itself is never
     * reached: with scale 100, red going from 0xfb (0.984) to 0x00 ends at 0.984 - 99*0.00984,
     * about 0.0098. The alpha of both inputs is ignored and every output alpha is 1. A scale of
     * zero or below gives an empty list.
     */
    public static final ArrayList<float[]> gradation(int c1, int c2, int scale) {
        float[] fc1 = {
                (float) Color.red(c1) / 255.0f,
                (float) Color.green(c1) / 255.0f,
                (float) Color.blue(c1) / 255.0f,
                1.0f
        };

        float[] fc2 = {
                (float) Color.red(c2) / 255.0f,
                (float) Color.green(c2) / 255.0f,
                (float) Color.blue(c2) / 255.0f,
                1.0f
        };

        ArrayList<float[]> result = new ArrayList<float[]>();
        float red = (fc2[0] - fc1[0]) / scale;
        float green = (fc2[1] - fc1[1]) / scale;
        float blue = (fc2[2] - fc1[2]) / scale;

        for (int i = 0; i < scale; i++) {
            float[] gfc = new float[4];
            gfc[0] = (float) (fc1[0] + red * (float) i);
            gfc[1] = (float) (fc1[1] + green * (float) i);
            gfc[2] = (float) (fc1[2] + blue * (float) i);
            gfc[3] = 1.0f;

            result.add(gfc.clone());
        }

        return result;
    }
}
