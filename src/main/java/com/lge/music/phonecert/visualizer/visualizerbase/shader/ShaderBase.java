/*
 * Base for GL program wrappers. The constructor compiles a vertex shader and a fragment shader,
 * links them, and stores the program name in id, throwing if any step returns 0. Subclasses may
 * fill the shared vertex, normal, texture and index buffers and mVertexCount, which destroy
 * resets. The nested Vector, VertexUnitItem and TextureUnitItem types hold small float tuples, and
 * Vector can build a unit normal from two edges with a cross product.
 */
package com.lge.music.phonecert.visualizer.visualizerbase.shader;

import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Extending GLES20 lets subclasses call its static GL methods without the class prefix.
 */
public abstract class ShaderBase extends GLES20 {
    private static final String TAG = "ShaderBase";

    /**
     * Name of the linked program; a value of 0 never survives construction.
     */
    public int id;
    public FloatBuffer mVertexBuffer, mNormalBuffer, mTextureBuffer;
    public ShortBuffer mIndexBuffer;
    public int mVertexCount;

    /**
     * loadProgram only logs its failures under TAG, so the compile log is in logcat when this
     * throws.
     */
    public ShaderBase(String vCode, String fCode) {
        this.id = loadProgram(vCode, fCode);
        if(this.id == 0) {
            throw new RuntimeException("Shader not create : " + this);
        }
    }

    /**
     * Returns a compiled shader name, or 0 when the source is null or empty, when glCreateShader
     * fails, or when compilation fails; in the last case it logs glGetShaderInfoLog and deletes
     * the shader first.
     */
    int loadShader(int type, String shaderCode) {
        int shader;
        int[] compiled = new int[1];

        if(TextUtils.isEmpty(shaderCode)) {
            Log.d(TAG, "shader is 0");
            return 0;
        }

        // 쉐이더를 생성한다.
        shader = glCreateShader(type);

        if (shader == 0) {
            Log.d(TAG, "shader is 0");
            return 0;
        }

        glShaderSource(shader, shaderCode);      // 쉐이더 소스코드를 쉐이더에 입력한다.
        glCompileShader(shader);                  // 쉐이더 소스코드를 컴파일한다.

        // shader compile result check
        glGetShaderiv(shader, GL_COMPILE_STATUS, compiled, 0);      // 쉐이더가 컴파일이 되었는지 체크한다.

        if (compiled[0] == 0) {           // 컴파일에 실패한 경우 그 로그를 남긴다.
            Log.d(TAG, "compile is 0");
            Log.e(TAG, "Shader code compile result : " + glGetShaderInfoLog(shader));

            // 컴파일에 실패했으므로 쉐이더를 삭제한다.
            glDeleteShader(shader);
            return 0;
        }

        Log.d(TAG, "loadShader shader = " + shader);

        return shader;
    }

    /**
     * Returns 0 if any step fails. Shaders are flagged for deletion on every path; once
     * attached, GL frees them along with the program.
     */
    int loadProgram(String vCode, String fCode) {
        int vShader;
        int fShader;
        int program;
        int[] linked = new int[1];

        // The vertex shader is compiled first, so a later failure must delete it before returning.
        vShader = loadShader(GL_VERTEX_SHADER, vCode);
        if (vShader == 0) {
            Log.d(TAG, "vShader is 0");
            return 0;
        }

        fShader = loadShader(GL_FRAGMENT_SHADER, fCode);
        if (fShader == 0) {
            Log.d(TAG, "fShader is 0");
            glDeleteShader(vShader);
            return 0;
        }

        program = glCreateProgram();
        if (program == 0) {
            Log.d(TAG, "program is 0");
            glDeleteShader(vShader);
            glDeleteShader(fShader);
            return 0;
        }

        // Both shaders are attached before linking; if the link fails, the program is deleted
        // along with the shaders.
        glAttachShader(program, vShader);
        glAttachShader(program, fShader);
        glLinkProgram(program);

        // program link result check
        glGetProgramiv(program, GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            Log.d(TAG, "link is 0");
            glDeleteProgram(program);
            glDeleteShader(vShader);
            glDeleteShader(fShader);
            return 0;
        }

        glDeleteShader(vShader);
        glDeleteShader(fShader);

        return program;
    }

    /**
     * Deletes the program when id is nonzero and resets whichever buffers exist. Subclasses that
     * override this take over deleting the program.
     */
    public void destroy() {
        if(this.id != 0) {
            glDeleteProgram(this.id);
        }

        if(this.mVertexBuffer != null) {
            this.mVertexBuffer.clear();
        }

        if(this.mTextureBuffer != null) {
            this.mTextureBuffer.clear();
        }

        if(this.mIndexBuffer != null) {
            this.mIndexBuffer.clear();
        }

        if(this.mNormalBuffer != null) {
            this.mNormalBuffer.clear();
        }
    }

    /**
     * Three-component vector. The array and six-float constructors store the destination minus the
     * origin; for example, from (1,0,0) to (1,2,0) gives (0,2,0).
     */
    public static class Vector {
        float componentX, componentY,componentZ;
        public Vector(float x, float y, float z) {
            this.componentX = x;
            this.componentY = y;
            this.componentZ = z;
        }
        /**
         * Builds the edge from vux's position to vuy's position.
         */
        public Vector(VertexUnitItem vux, VertexUnitItem vuy) {
            this(vux.getData(), vuy.getData());
        }
        public Vector(float[] from, float[] to) {
            this(from[0], from[1], from[2], to[0], to[1], to[2]);
        }
        public Vector(float fromX, float fromY, float fromZ, float toX, float toY, float toZ) {
            componentX = toX - fromX;
            componentY = toY - fromY;
            componentZ = toZ - fromZ;
        }

        /**
         * Divides each component by the length; a zero vector divides 0 by 0 and ends up with NaN
         * components.
         */
        public void normalize() {
            float length = (float) Math.sqrt(componentX * componentX + componentY * componentY + componentZ * componentZ);
            componentX /= length;
            componentY /= length;
            componentZ /= length;
        }

        public int getDataSize() {
            return 3;
        }

        /**
         * Returns a new array on each call, so changing it does not change the vector.
         */
        public float[] getData() {
            return new float[] {componentX, componentY, componentZ};
        }

        /**
         * Computes the cross product a × b and then normalizes it. For example, a = (1,0,0) and b
         * = (0,1,0) give (0,0,1), while parallel edges give a zero vector and so NaN after
         * normalize.
         */
        public static Vector calcNormalVectorFrom(Vector a, Vector b) {
            Vector normalVector = new Vector(
                    a.componentY * b.componentZ - a.componentZ * b.componentY,
                    a.componentZ * b.componentX - a.componentX * b.componentZ,
                    a.componentX * b.componentY - a.componentY * b.componentX);
            normalVector.normalize();
            return normalVector;
        }
    }

    /**
     * Position tuple. data is filled once in the constructor, so later writes to the public x, y
     * and z fields do not change what getData returns.
     */
    public static class VertexUnitItem {
        public float x,y,z;
        float[] data;
        public VertexUnitItem(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.data = new float[] {x, y, z};
        }
        public float[] getData() {
            return this.data;
        }
        public int getDataSize() {
            return this.data.length;
        }
    }

    /**
     * Texture coordinate pair; getData returns the stored array itself rather than a copy.
     */
    public static class TextureUnitItem {
        float u,v;
        float[] data;

        public TextureUnitItem(float u, float v) {
            this.u = u;
            this.v = v;
            this.data = new float[] {u, v};
        }

        public float[] getData() {
            return this.data;
        }

        public int getDataSize() {
            return this.data.length;
        }
    }
}
