// Floor quad of ReflectFloorShader, passed through with its view-projection matrix.
uniform mat4 uVPMatrix;
attribute vec4 vPosition;
attribute vec2 vTextureCoord;
varying vec2 textureCoord;

void main() {
    textureCoord = vTextureCoord;
    gl_Position = uVPMatrix * vPosition;
}
