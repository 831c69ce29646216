// A hurt actor: its sprite tinted red.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;

void main() {
    vec4 colour = v_color * texture2D(u_texture, v_texCoords);
    gl_FragColor = vec4(mix(colour.rgb, vec3(1.0, 0.1, 0.1), 0.6), colour.a);
}
