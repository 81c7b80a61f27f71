/*
 * Renders a scene into an offscreen framebuffer and then blurs it by drawing a full-screen quad in
 * one or two passes. The constructor creates three screen-sized framebuffers (base, intermediate
 * and final), each with an RGBA texture and a 16-bit depth renderbuffer. The caller binds the base
 * framebuffer with prepareFrameBuffer, draws the scene, releases it, and then calls gaussianBlur,
 * which samples the base texture through the blur program. destroy deletes the program and all
 * nine GL objects.
 */
package com.lge.music.phonecert.visualizer.visualizerbase.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.lge.music.R;
import com.lge.music.phonecert.visualizer.visualizerbase.utils.Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BlurShader extends ShaderBase {

    /**
     * Locations are read once in the constructor; GL returns -1 for any name the linked program
     * does not use.
     */
    public int amountHandle, directionHandle, mvMatrixHandle, strengthHandle, scaleHandle;
    public int vPositionHandle, vTexCoordsHandle, texIdHandle;

    /**
     * Each framebuffer, texture and renderbuffer is kept in a one-element array because the glGen
     * and glDelete calls fill and read arrays.
     */
    private int[] baseFBOId = new int[1];
    private int[] baseFBOTex = new int[1];
    private int[] baseFBORenderBuffer = new int[1];

    private int[] blur1FBOId = new int[1];
    private int[] blur1FBOTex = new int[1];
    private int[] blur1FBORenderBuffer = new int[1];

    private int[] finalFBOId = new int[1];
    public int[] finalFBOTex = new int[1];
    private int[] finalFBORenderBuffer = new int[1];

    /**
     * Width and height used for every offscreen texture and depth buffer. They are set only at
     * construction, so a new size needs a new instance.
     */
    private int[] screens = new int[2];

    /**
     * Full-screen quad corners in strip order: bottom-left, bottom-right, top-left, top-right,
     * each with z = 2.
     */
    private final float COORDS1[] = { -1.0f, -1.0f, 2f, //
            1.0f, -1.0f, 2f, //
            -1.0f, 1.0f, 2f, //
            1.0f, 1.0f, 2f };
    /**
     * Texture coordinates that pair with COORDS1 with v flipped: the bottom screen corners sample
     * v = 1 and the top corners sample v = 0.
     */
    private final float TEX_COORDS[] = { 0f, 1f, //
            1f, 1f, //
            0f, 0f, //
            1f, 0f };
    private FloatBuffer mBlurVertex;
    private FloatBuffer mBlurTexture;

    /**
     * Loads both GLSL sources from raw resources; screenw and screenh set the size of every
     * offscreen buffer.
     */
    public BlurShader(Context ctx, int screenw, int screenh) {
        this(Utils.readTextFileFromResource(ctx, R.raw.blur_vertex_shader),
                Utils.readTextFileFromResource(ctx, R.raw.blur_fragment_shader), screenw, screenh);
    }

    public BlurShader(String vertexShaderCode, String fragmentShaderCode, int screenw, int screenh) {
        super(vertexShaderCode, fragmentShaderCode);
        screens[0] = screenw;
        screens[1] = screenh;
        // The program stays current only while locations are read and buffers are built;
        // glUseProgram(0) at the end leaves no program bound.
        glUseProgram(id);

        amountHandle = glGetUniformLocation(id, "uAmount");
        directionHandle = glGetUniformLocation(id, "uDirection");
        mvMatrixHandle = glGetUniformLocation(id, "uMvMatrix");
        scaleHandle = glGetUniformLocation(id, "uScale");
        strengthHandle = glGetUniformLocation(id, "uStrength");
        vPositionHandle = glGetAttribLocation(id, "vPosition");
        vTexCoordsHandle = glGetAttribLocation(id, "vTexCoords");
        texIdHandle = glGetUniformLocation(id, "u_texId");

        // Direct buffers in native byte order, 4 bytes per float, as client-side arrays for
        // glVertexAttribPointer require; the position is reset to 0 so GL reads from the first
        // vertex.
        this.mBlurVertex = ByteBuffer.allocateDirect(COORDS1.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        this.mBlurVertex.put(COORDS1).position(0);

        this.mBlurTexture = ByteBuffer.allocateDirect(TEX_COORDS.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        this.mBlurTexture.put(TEX_COORDS).position(0);

        this.initBuffers(baseFBOId, baseFBOTex, baseFBORenderBuffer);
        this.initBuffers(blur1FBOId, blur1FBOTex, blur1FBORenderBuffer);
        this.initBuffers(finalFBOId, finalFBOTex, finalFBORenderBuffer);

        glUseProgram(0);
    }

    /**
     * Generates one framebuffer, one texture and one renderbuffer into the given arrays and throws
     * if any name comes back as 0, then sets them up at screen size.
     */
    private void initBuffers(int[] id, int[] tex, int[] renderbuffer) {
        // create frame buffer
        glGenFramebuffers(1, id, 0);
        glGenTextures(1, tex, 0);
        glGenRenderbuffers(1, renderbuffer, 0);

        if (id[0] == 0 || tex[0] == 0 || renderbuffer[0] == 0) {
            throw new RuntimeException("FBO not created");
        }
        this.initFrameBuffer(id[0], tex[0], renderbuffer[0]);
    }

    private int initFrameBuffer(int frameBuffer, int texture, int renderBuffer) {

        int texWidth = this.screens[0];
        int texHeight = this.screens[1];

        // FBO bind
        glBindFramebuffer(GL_FRAMEBUFFER, frameBuffer);

        // The clear uses the clear color that was set earlier; the color set on the next line
        // applies only to later clears.
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        glClearColor(0f, 0f, 0f, 1f);

        // bind texture
        glBindTexture(GL_TEXTURE_2D, texture);
        // A null pixel pointer only allocates storage, so the texture serves purely as a render
        // target.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, texWidth, texHeight, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);

        // Clamping stops samples near the edges from wrapping to the opposite side. Linear
        // filtering is used because no mipmaps are built.
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);

        // render buffer attach
        glBindRenderbuffer(GL_RENDERBUFFER, renderBuffer);
        // A depth buffer the same size as the color texture lets depth testing work while the
        // scene renders into this framebuffer.
        glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT16, texWidth, texHeight);

        // attach texture to framebuffer
        glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        // attach renderdepth
        glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_RENDERBUFFER, renderBuffer);

        // TO make default status to avoid wrtie accidently
        glBindTexture(GL_TEXTURE_2D, 0);
        glBindRenderbuffer(GL_RENDERBUFFER, 0);
        glBindFramebuffer(GL_FRAMEBUFFER, 0);

        // Returns the texture name it was given; initBuffers ignores the return value.
        return texture;
    }

    /**
     * Sends the draws that follow into the base framebuffer and clears it, so the next scene drawn
     * becomes the blur input. Call relelasCurrentFrameBuffer before gaussianBlur.
     */
    public void prepareFrameBuffer() {
        glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.baseFBOId[0]);
        glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        glClearColor(0f, 0f, 0f, 1.f);
    }

    public void relelasCurrentFrameBuffer() {
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    /**
     * With amount 1, only the direction-0 pass runs, reading the base texture directly. Any other
     * value first runs direction 1 into the intermediate framebuffer, then direction 0 reading
     * that framebuffer's texture. For example, amount 3 does base to blur1, then blur1 to whatever
     * framebuffer is currently bound.
     */
    public void gaussianBlur(int amount, float[] mvMatrix) {
        if (amount == 1) {
            this.gaussanBlurInner(0, this.finalFBOId[0], this.baseFBOTex[0], mvMatrix);
        } else {
            this.gaussanBlurInner(1, this.blur1FBOId[0], this.baseFBOTex[0], mvMatrix);
            this.gaussanBlurInner(0, this.finalFBOId[0], this.blur1FBOTex[0], mvMatrix);
        }
    }

    /**
     * fboId is bound only for direction 1 and is unbound afterwards. Direction 0 keeps the current
     * binding, turns off culling and depth testing, and enables alpha blending just for this draw.
     */
    private void gaussanBlurInner(int direction, int fboId, int tex, float[] mvMatrix) {
        glUseProgram(this.id);
        if (direction == 1) {
            // Bind Frame Buffer
            glBindFramebuffer(GL_FRAMEBUFFER, fboId);
        }

        if (direction == 0) {
            glDisable(GL_CULL_FACE);
            glDisable(GL_DEPTH_TEST);
            glEnable(GL_BLEND);
            glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        }

        // Draw Operation
        glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        glClearColor(0f, 0f, 0f, 1f);

        glBindTexture(GL_TEXTURE_2D, tex);
        // Fixed blur settings sent on every pass: scale 0.8, amount 10, strength 0.8, with the
        // sampler set to texture unit 0.
        glUniform1f(this.scaleHandle, 0.8f);
        glUniform1f(this.amountHandle, 10.f);
        glUniform1f(this.strengthHandle, 0.8f);
        glUniform1i(this.texIdHandle, 0);

        // The buffer is rewound before each pointer setup because GL starts reading at the
        // buffer's current position.
        this.mBlurVertex.position(0);
        glVertexAttribPointer(this.vPositionHandle, 3, GL_FLOAT, false, 0, this.mBlurVertex);
        glEnableVertexAttribArray(this.vPositionHandle);

        this.mBlurTexture.position(0);
        glVertexAttribPointer(this.vTexCoordsHandle, 2, GL_FLOAT, false, 0, this.mBlurTexture);
        glEnableVertexAttribArray(this.vTexCoordsHandle);

        glActiveTexture(GL_TEXTURE0);
        glUniformMatrix4fv(this.mvMatrixHandle, 1, false, mvMatrix, 0);
        glUniform1i(this.directionHandle, direction);
        // The four strip vertices form the two triangles that cover the quad.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);

        if (direction == 1) {
            glBindFramebuffer(GL_FRAMEBUFFER, 0);
        }

        if(direction == 0) {
            glDisable(GL_BLEND);
        }

        glUseProgram(0);
    }

    /**
     * Deletes the program and every framebuffer, texture and renderbuffer. clear only resets the
     * position and limit of the direct buffers; it does not free their memory.
     */
    @Override
    public void destroy() {
        if(this.mBlurVertex != null) {
            this.mBlurVertex.clear();
        }
        if(this.mBlurTexture != null) {
            this.mBlurTexture.clear();
        }
        glDeleteProgram(this.id);
        GLES20.glDeleteFramebuffers(1, this.baseFBOId, 0);
        GLES20.glDeleteTextures(1, this.baseFBOTex, 0);
        GLES20.glDeleteRenderbuffers(1, this.baseFBORenderBuffer, 0);
        GLES20.glDeleteFramebuffers(1, this.blur1FBOId, 0);
        GLES20.glDeleteTextures(1, this.blur1FBOTex, 0);
        GLES20.glDeleteRenderbuffers(1, this.blur1FBORenderBuffer, 0);
        GLES20.glDeleteFramebuffers(1, this.finalFBOId, 0);
        GLES20.glDeleteTextures(1, this.finalFBOTex, 0);
        GLES20.glDeleteRenderbuffers(1, this.finalFBORenderBuffer, 0);
    }
}
