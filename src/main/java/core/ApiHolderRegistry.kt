package core

import api.NodeApi

/** Keeps the holder through which the node API is resolved. */
object ApiHolderRegistry {
    var holder: (() -> NodeApi)? = null

    fun register(holder: () -> NodeApi) {
        this.holder = holder
    }
}
