/*
 * Pings every node that has a host, in parallel, then sorts the groups and stores the result as
 * the cached node list. Each PingTask updates its node in place and may emit progress to the
 * shared flow. Sorting waits until every ping has finished, so the comparator sees final
 * latencies.
 */
package node.select

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableSharedFlow
import model.NodeGroup
import model.NodeItem
import storage.NodeCache

class NodeSortTask(
    private val nodes: MutableList<NodeGroup>,
    private val repository: NodeRepository,
    private val collector: MutableSharedFlow<NodeItem>?
) {

    /**
     * Starts one IO job per node in the caller's scope and skips the auto group. If any job fails,
     * awaitAll rethrows that failure.
     */
    suspend fun sort(scope: CoroutineScope): List<NodeGroup> {
        val tasks = ArrayList<Deferred<Unit>>()
        for (group in nodes) {
            if (group.isAutoGroup) {
                continue
            }
            for (node in group.children) {
                val host = node.host
                if (host.isNotEmpty()) {
                    tasks.add(scope.async(Dispatchers.IO) {
                        PingTask(
                            node,
                            collector,
                            host
                        ).run()
                    })
                }
            }
        }

        tasks.awaitAll()

        // sortedWith returns a new list, so the order of the constructor's list is left unchanged.
        val list = nodes.sortedWith(NodeOrder.comparator)

        if (NodeCache.instance == null) {
            NodeCache.instance = NodeCache()
        }
        val cache = NodeCache.instance!!
        // A fresh timestamp lets fetchNodeList return this sorted list for the next ten minutes.
        cache.timestamp = System.currentTimeMillis()
        cache.nodes = list
        return list
    }
}
