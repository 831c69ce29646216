// Like light.frag, with the light averaged over half a tile around the pixel: softer shadows.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform sampler2D u_lights;     // light map
uniform vec2 u_lightOffset;     // light map position of the screen's lower-left corner
uniform int u_RGB;              // 1: coloured light, 0: brightness only
uniform vec2 u_lightArrayDim;   // light map size
uniform vec2 u_camSize;         // camera viewport, world pixels
uniform vec2 u_screenSize;      // window, screen pixels

void main() {
    vec2 tile = gl_FragCoord.xy / u_screenSize * u_camSize / 16.0 + u_lightOffset;
    vec2 d = vec2(0.5, 0.5) / u_lightArrayDim;
    vec2 uv = tile / u_lightArrayDim;
    vec3 light = texture2D(u_lights, uv).rgb * 2.0
        + texture2D(u_lights, uv + vec2(d.x, 0.0)).rgb
        + texture2D(u_lights, uv - vec2(d.x, 0.0)).rgb
        + texture2D(u_lights, uv + vec2(0.0, d.y)).rgb
        + texture2D(u_lights, uv - vec2(0.0, d.y)).rgb;
    light /= 6.0;
    if (u_RGB == 0) {
        light = vec3(max(light.r, max(light.g, light.b)));
    }
    gl_FragColor = v_color * texture2D(u_texture, v_texCoords) * vec4(light, 1.0);
}
