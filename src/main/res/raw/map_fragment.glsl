precision mediump float;
uniform sampler2D uTexture;
varying vec2 vCoordinate;
varying vec4 vColor;
varying float vColorMode;

void main() {
    gl_FragColor = vColorMode > 0.0 ? vColor : texture2D(uTexture, vCoordinate);
}
