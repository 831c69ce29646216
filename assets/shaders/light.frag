// Sprite batch shader with the light map over the scene: each pixel is multiplied by the light of
// the tile under it, read from u_lights (one texel per tile, filtered between tile centres).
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
    // screen pixel -> world pixels from the screen's corner -> tiles (16 px each)
    vec2 tile = gl_FragCoord.xy / u_screenSize * u_camSize / 16.0 + u_lightOffset;
    vec3 light = texture2D(u_lights, tile / u_lightArrayDim).rgb;
    if (u_RGB == 0) {
        light = vec3(max(light.r, max(light.g, light.b)));
    }
    gl_FragColor = v_color * texture2D(u_texture, v_texCoords) * vec4(light, 1.0);
}
