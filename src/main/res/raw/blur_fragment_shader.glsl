// Plain pass-through: shows the framebuffer texture as it is; the blur uniforms BlurShader sets
// (uAmount, uDirection, uScale, uStrength) are not used.
precision mediump float;
uniform sampler2D u_texId;
varying vec2 texCoords;

void main() {
    gl_FragColor = texture2D(u_texId, texCoords);
}
