package com.cytelix.piaoquanvideoplus.h5.redpacket

/**
 * A shared no-op destroy action. It holds no state, so a single object serves every caller.
 */
internal object RedPacketOnDestroyAction : () -> Unit {
    /**
     * Intentionally empty.
     */
    override fun invoke() {
        // Nothing to do on destroy
    }
}
