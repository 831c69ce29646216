// Stand-in for the absent server package com.valbelor.hexboxserver: the message as the client uses it.
package com.valbelor.hexboxserver;

public class NCompressedLayer {
    /** True for the front (main) layer, false for the back layer. */
    public boolean isMain;
    /** Base64 of the zlib-compressed tile ids, one byte per tile, x outer. */
    public String layer;

    public NCompressedLayer() {
    }
}
