package com.lge.music.phonecert.visualizer.visualizerbase.shader;

import android.content.Context;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Plain background box: a cube around the eye, turned with the view but never moved by it, shaded
 * from black at the bottom to dark blue at the top. It is drawn without writing depth, so the
 * scene drawn after it stays in front. The sources are small enough to live here.
 */
public class SkyBoxShader extends ShaderBase {
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "attribute vec4 vPosition;\n"
            + "varying float vHeight;\n"
            + "void main() {\n"
            + "    vHeight = vPosition.y * 0.5 + 0.5;\n"
            + "    gl_Position = uMVPMatrix * vPosition;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying float vHeight;\n"
            + "void main() {\n"
            + "    gl_FragColor = mix(vec4(0.0, 0.0, 0.0, 1.0), vec4(0.02, 0.05, 0.15, 1.0),\n"
            + "            vHeight);\n"
            + "}\n";

    private static final float[] CUBE = {
            -1f, -1f, -1f, //
            1f, -1f, -1f, //
            1f, 1f, -1f, //
            -1f, 1f, -1f, //
            -1f, -1f, 1f, //
            1f, -1f, 1f, //
            1f, 1f, 1f, //
            -1f, 1f, 1f, //
    };

    private static final short[] INDICES = {
            0, 1, 2, 0, 2, 3, // back
            4, 6, 5, 4, 7, 6, // front
            0, 4, 5, 0, 5, 1, // bottom
            3, 2, 6, 3, 6, 7, // top
            0, 3, 7, 0, 7, 4, // left
            1, 5, 6, 1, 6, 2, // right
    };

    private final int mPositionHandle;
    private final int mMVPMatrixHandle;

    /** Vertical field of view in degrees. */
    private float mProjectAngle = 90f;

    private final float[] mProjection = new float[16];
    private final float[] mRotation = new float[16];
    private final float[] mMVPMatrix = new float[16];
    private final int[] mViewport = new int[4];

    public SkyBoxShader(Context ctx) {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        mPositionHandle = glGetAttribLocation(id, "vPosition");
        mMVPMatrixHandle = glGetUniformLocation(id, "uMVPMatrix");

        mVertexBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mVertexBuffer.put(CUBE).position(0);
        mVertexCount = CUBE.length / 3;

        mIndexBuffer = ByteBuffer.allocateDirect(INDICES.length * 2).order(ByteOrder.nativeOrder())
                .asShortBuffer();
        mIndexBuffer.put(INDICES).position(0);
    }

    public void setProjection(float projectAngle) {
        mProjectAngle = projectAngle;
    }

    /**
     * Only the rotation of viewMatrix is used. The projection takes its aspect from the current
     * viewport.
     */
    public void draw(float[] viewMatrix) {
        glGetIntegerv(GL_VIEWPORT, mViewport, 0);
        float aspect = mViewport[3] == 0 ? 1f : (float) mViewport[2] / (float) mViewport[3];
        Matrix.perspectiveM(mProjection, 0, mProjectAngle, aspect, 0.1f, 10f);

        System.arraycopy(viewMatrix, 0, mRotation, 0, 16);
        mRotation[12] = 0f;
        mRotation[13] = 0f;
        mRotation[14] = 0f;
        Matrix.multiplyMM(mMVPMatrix, 0, mProjection, 0, mRotation, 0);

        glUseProgram(id);
        glDisable(GL_CULL_FACE);
        glDepthMask(false);

        glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        mVertexBuffer.position(0);
        glVertexAttribPointer(mPositionHandle, 3, GL_FLOAT, false, 0, mVertexBuffer);
        glEnableVertexAttribArray(mPositionHandle);
        mIndexBuffer.position(0);
        glDrawElements(GL_TRIANGLES, INDICES.length, GL_UNSIGNED_SHORT, mIndexBuffer);
        glDisableVertexAttribArray(mPositionHandle);

        glDepthMask(true);
        glUseProgram(0);
    }
}
