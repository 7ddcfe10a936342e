/*
 * Supplies the node API on each call by asking ServiceRegistry's provider afresh.
 */
package node.select

import api.NodeApi
import network.ServiceRegistry

internal object ApiServiceHolder : () -> NodeApi {
    override fun invoke() = ServiceRegistry.api.value.provide()
}
