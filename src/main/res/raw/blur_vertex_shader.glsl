// Full-screen quad of BlurShader, passed through with its model-view matrix.
uniform mat4 uMvMatrix;
attribute vec4 vPosition;
attribute vec2 vTexCoords;
varying vec2 texCoords;

void main() {
    texCoords = vTexCoords;
    gl_Position = uMvMatrix * vPosition;
}
