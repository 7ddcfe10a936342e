/*
 * Checks that NodeSortTask pings each host, reports it on the flow and caches the reordered
 * groups. Also checks that NodeOrder puts the auto group first and then ranks the groups by their
 * fastest measured latency.
 */
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import model.NodeGroup
import model.NodeItem
import node.select.NodeOrder
import node.select.NodeRepository
import node.select.NodeSortTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import storage.NodeCache

@RunWith(RobolectricTestRunner::class)
class NodeSortTaskTest {
    @Test
    fun pingsEachHostAndCachesTheGroupsInOrder() = runBlocking {
        NodeCache.instance = null
        val server = serve(
            """[{"name":"Off","children":[{"host":"255.255.255.255"}]},
            {"name":"On","children":[{"host":"127.0.0.2"},{"host":""}]}]"""
        )
        val repository = NodeRepository(RuntimeEnvironment.getApplication())
        val nodes = repository.fetchNodeList()!!
        server.stop(0)
        val pinged = mutableListOf<String>()
        val collector = MutableSharedFlow<NodeItem>()
        // Started undispatched so the collector subscribes before sort emits; a shared flow with
        // no subscriber drops what is emitted.
        val collecting = launch(start = CoroutineStart.UNDISPATCHED) { collector.collect { pinged.add(it.host) } }
        val sorted = NodeSortTask(nodes, repository, collector).sort(this)
        collecting.cancel()
        // Each non-empty host is reported twice and the empty host never; the list is sorted
        // because emission order is not asserted.
        assertEquals(listOf("127.0.0.2", "127.0.0.2", "255.255.255.255", "255.255.255.255"), pinged.sorted())
        // Off stays unmeasured, so it sorts after On.
        assertEquals(listOf(null, "On", "Off"), sorted.map { it.name })
        assertTrue(sorted[1].children[0].latency >= 0)
        // The unanswered broadcast host and the empty host keep the unmeasured latency of -1.
        assertEquals(listOf(-1L, -1L), listOf(sorted[1].children[1].latency, sorted[2].children[0].latency))
        assertSame(sorted, NodeCache.instance.nodes)
    }

    @Test
    fun ordersTheAutoGroupFirstThenByFastestMeasuredNode() {
        fun group(name: String, vararg latencies: Long) = NodeGroup(name).apply {
            latencies.forEach { children.add(NodeItem().apply { latency = it }) }
        }
        val auto = NodeGroup("auto").apply { isAutoGroup = true }
        val groups = listOf(group("unmeasured", -1), group("slow", 90, 40), group("fast", -1, 10), auto, group("tie", 10))
        // Both fast and tie have 10 ms as their best latency, and fast stays ahead only by list
        // order because the sort is stable. The unmeasured group counts as Long.MAX_VALUE and goes
        // last.
        assertEquals(listOf("auto", "fast", "tie", "slow", "unmeasured"), groups.sortedWith(NodeOrder.comparator).map { it.name })
    }
}
