// Plain pass-through: shows the floor texture as it is; the light uniforms ReflectFloorShader sets
// are not used.
precision mediump float;
uniform sampler2D sTexture;
varying vec2 textureCoord;

void main() {
    gl_FragColor = texture2D(sTexture, textureCoord);
}
