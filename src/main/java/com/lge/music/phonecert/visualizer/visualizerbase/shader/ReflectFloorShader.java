/*
 * Draws a textured, lit square floor at y = -1 using one GL program built from the floor shader
 * resources. The constructor loads a repeating texture with generated mipmaps, looks up attribute
 * and uniform locations, and fills direct buffers with the four corners, six indices and texture
 * coordinates multiplied by scale. Each draw binds the texture, inverts the view matrix for the
 * shader, uploads the light and particle colors, the light position, the radius and a fixed upward
 * normal, and then draws two indexed triangles with alpha blending.
 */
package com.lge.music.phonecert.visualizer.visualizerbase.shader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.lge.music.R;
import com.lge.music.phonecert.visualizer.visualizerbase.utils.Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ReflectFloorShader extends ShaderBase {
    private Context mCtx;

    private int vPositionHandle, vNormalHandle, vTextureCoordHandle, uVPMatrixHandle, uInverseViewMatrixHandle;
    private int sTextureHandle;
    private int uPointLightColorHandle;
    private int uPointLightPositionHandle;
    private int uParticleLightColorHandle;
    private int uRadiusHandle;

    /**
     * Floor corners spanning -10 to 10 in x and z at height y = -1, listed in the order the
     * indices expect.
     */
    private float[] square = new float[] {
            -10f, -1f, -10f, //
            -10f, -1f, 10f, //
            10f, -1f, 10f, //
            10f, -1f, -10f, //
    };

    /**
     * The two triangles 0-1-2 and 0-2-3 split the quad along the diagonal from corner 0 to corner
     * 2.
     */
    private short[] indices = new short[] {0, 1, 2, /**/ 0, 2, 3,};

    /**
     * A single upward normal sent as a uniform, since every point on the flat floor shares it.
     */
    private float[] normalVector = new float[]{ 0f, 1f, 0f };

    private int textureId;
    private float[] texSquare;

    /**
     * scale sets how many times the texture tiles across the floor. With scale 4, the coordinates
     * run from 0 to 4 and GL_REPEAT draws the image four times in each direction.
     */
    public ReflectFloorShader(Context ctx, int texResId, float scale) {
        super(Utils.readTextFileFromResource(ctx, R.raw.floor_vertex_shader),
                Utils.readTextFileFromResource(ctx, R.raw.floor_fragment_shader));
        this.mCtx = ctx;
        glUseProgram(this.id);

        // loadTexture binds and then unbinds its own texture and leaves textureId set for draw.
        loadTexture(this.mCtx, texResId);

        this.vPositionHandle = glGetAttribLocation(this.id, "vPosition");
        this.uVPMatrixHandle = glGetUniformLocation(this.id, "uVPMatrix");
        this.uInverseViewMatrixHandle = glGetUniformLocation(this.id, "uInverseViewMatrix");
        this.uPointLightColorHandle = glGetUniformLocation(this.id, "uPointLightColor");
        this.uPointLightPositionHandle = glGetUniformLocation(this.id, "uPointLightPosition");
        this.uParticleLightColorHandle = glGetUniformLocation(this.id, "uParticleLightColor");
        // vNormal is looked up as a uniform, not an attribute, and draw sets it with glUniform3fv.
        this.vNormalHandle = glGetUniformLocation(this.id, "vNormal");
        this.uRadiusHandle = glGetUniformLocation(this.id, "uRadius");
        this.vTextureCoordHandle = glGetAttribLocation(this.id, "vTextureCoord");
        this.sTextureHandle = glGetUniformLocation(this.id, "sTexture");

        //setup texture
        this.texSquare = new float[] {0f, scale*1.f, //
                0f, 0f, //
                scale*1.f, 0f, //
                scale*1.f, scale*1.f};

        // mVertexCount assumes 3 floats per vertex: 12 / 3 = 4 corners.
        this.mVertexBuffer = ByteBuffer.allocateDirect(square.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.mVertexBuffer.put(square);
        this.mVertexBuffer.position(0);
        this.mVertexCount = square.length / 3;

        // Indices are shorts, so each takes 2 bytes.
        this.mIndexBuffer = ByteBuffer.allocateDirect(indices.length*2).order(ByteOrder.nativeOrder()).asShortBuffer();
        this.mIndexBuffer.put(indices);
        this.mIndexBuffer.position(0);

        this.mTextureBuffer = ByteBuffer.allocateDirect(texSquare.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.mTextureBuffer.put(this.texSquare);
        this.mTextureBuffer.position(0);

        glUseProgram(0);
    }

    /**
     * Takes the combined matrix first and the view matrix second. Colors and the light position go
     * up as vec4, so each of those arrays needs at least four elements. The program stays bound
     * when draw returns, and blending is switched off.
     */
    public void draw(float[] mvpMatrix, float[] viewMatrix, float[] lightColor, float[] lightPos, float[] particleColor, float rad) {
        glUseProgram(this.id);

        glEnable(GLES20.GL_BLEND);
        glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        glActiveTexture(GLES20.GL_TEXTURE0);
        glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
        glUniform1i(this.sTextureHandle, 0);//0 mapped texture

        glUniformMatrix4fv(this.uVPMatrixHandle, 1, false, mvpMatrix, 0);
        this.mVertexBuffer.position(0);
        glVertexAttribPointer(this.vPositionHandle, 3, GLES20.GL_FLOAT, false, 0, this.mVertexBuffer);
        glEnableVertexAttribArray(this.vPositionHandle);

        this.mTextureBuffer.position(0);
        glVertexAttribPointer(this.vTextureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, this.mTextureBuffer);
        glEnableVertexAttribArray(this.vTextureCoordHandle);

        // A new 16-float array is allocated on every call to hold the inverse view matrix sent as
        // uInverseViewMatrix.
        float[] invMatrix = new float[16];
        Matrix.invertM(invMatrix, 0, viewMatrix, 0);
        glUniformMatrix4fv(this.uInverseViewMatrixHandle, 1, false, invMatrix, 0);

        // uniform object
        glUniform4fv(this.uPointLightColorHandle, 1, lightColor, 0);
        glUniform4fv(this.uPointLightPositionHandle, 1, lightPos, 0);
        glUniform4fv(this.uParticleLightColorHandle, 1, particleColor, 0);
        glUniform1f(this.uRadiusHandle, rad);
        glUniform3fv(this.vNormalHandle, 1, this.normalVector, 0);

        this.mIndexBuffer.position(0);
        // The count of 6 matches indices.length: two triangles of three indices each.
        glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, this.mIndexBuffer);

        glDisable(GLES20.GL_BLEND);
    }

    /**
     * Builds the floor texture from a resource at its stored pixel size, because inScaled false
     * turns off density scaling. Throws if GL returns no texture name or the bitmap cannot be
     * decoded.
     */
    private void loadTexture(Context ctx, int resId) {
        final int[] textureHandle = new int[1];
        glGenTextures(1, textureHandle, 0);
        if(textureHandle[0] == 0) {
            throw new RuntimeException("texture generate fail");
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        final Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resId, options);
        if(bitmap == null) {
            throw new RuntimeException("texture generate fail");
        }

        glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);

        // Repeat wrapping lets texture coordinates above 1 tile the image across the floor.
        glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

        // Uploads the bitmap as level 0 and builds the mipmap chain from it; GL keeps its own
        // copy, so the Java bitmap can be recycled afterwards.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap, 0);
        glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        bitmap.recycle();
        glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        this.textureId = textureHandle[0];
        bitmap.recycle();
    }
}
