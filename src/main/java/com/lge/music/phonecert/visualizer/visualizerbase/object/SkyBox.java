/*
 * Sky box shape that builds its own SkyBoxShader from the Context and forwards draws and
 * projection changes to it. draw uses only mv and ignores mp.
 */
package com.lge.music.phonecert.visualizer.visualizerbase.object;

import android.content.Context;

import com.lge.music.phonecert.visualizer.visualizerbase.shader.SkyBoxShader;

public class SkyBox extends ShapeObject {
    private SkyBoxShader mShader;

    public SkyBox(Context ctx) {
        this.mCtx = ctx;
        // The shader reads the Context while it is built, so mCtx has to be set first.
        this.mShader = new SkyBoxShader(this.mCtx);
    }

    @Override
    public void process() {

    }

    @Override
    public void draw(float[] mv, float[] mp) {
        this.mShader.draw(mv);
    }

    @Override
    public void destroy() {

    }

    public void setProjection(float projectAngle) {
        this.mShader.setProjection(projectAngle);
    }
}
