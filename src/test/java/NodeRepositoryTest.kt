/*
 * Exercises NodeRepository against the local node server. It covers ten-minute reuse of the list,
 * marking of the saved host, the offline case, failure answers logged to analytics, and the
 * fastest and selected node lookups.
 */
import android.content.Context
import android.net.ConnectivityManager
import kotlinx.coroutines.runBlocking
import node.select.NodeRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import storage.NodeCache
import storage.NodeStorage

@RunWith(RobolectricTestRunner::class)
class NodeRepositoryTest {
    private val groups = """[{"name":"A","children":[{"host":"127.0.0.2"}]},{"name":"B","children":[{"host":"127.0.0.3"}]}]"""
    /**
     * Built once per test instance on the Robolectric application, so it shares the global
     * NodeCache and preferences.
     */
    private val repository = NodeRepository(RuntimeEnvironment.getApplication())

    @Before
    fun clearCache() {
        NodeCache.instance = null
    }

    private fun save(host: String) {
        NodeStorage.mmkv.edit().putString("selected_node", host).commit()
        // Clearing the cache after saving forces the next fetch to apply the saved host to freshly
        // fetched groups.
        NodeCache.instance = null
    }

    @Test
    fun fetchesTheGroupsAfterTheAutoGroupAndReusesThemForTenMinutes() = runBlocking {
        val server = serve(groups)
        val nodes = repository.fetchNodeList()!!
        server.stop(0)
        // A group with no name, the auto group, is put first, ahead of the server's groups in
        // their order.
        assertEquals(listOf(null, "A", "B"), nodes.map { it.name })
        assertTrue(nodes[0].isAutoGroup && nodes[0].isDefaultGroup)
        // Within the ten minutes the very same list object comes back without asking the server.
        assertSame(nodes, repository.fetchNodeList())
        // Moving the timestamp back 600001 ms, one past ten minutes, forces a refetch, and that
        // refetch fails because the server is already stopped.
        NodeCache.instance.timestamp -= 600001
        assertNull(repository.fetchNodeList())
    }

    @Test
    fun marksTheSavedHostAndItsGroupElseDefaultsToTheAutoGroup() = runBlocking {
        val server = serve(groups)
        save("127.0.0.3")
        val nodes = repository.fetchNodeList()!!
        assertTrue(nodes[2].isSelectedGroup && nodes[2].children[0].isSelected)
        // Only the group holding the saved host is marked, and the auto group loses its default
        // flag.
        assertFalse(nodes[1].isSelectedGroup || nodes[1].children[0].isSelected || nodes[0].isDefaultGroup)
        save("127.0.0.9")
        // An unknown saved host leaves no group selected, so the auto group is the default again.
        assertTrue(repository.fetchNodeList()!![0].isDefaultGroup)
        server.stop(0)
    }

    @Test
    fun givesNoListOffline() = runBlocking {
        val server = serve(groups)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)
        // With no active network the fetch gives up even though the server is running.
        shadowOf(connectivity as ConnectivityManager).setActiveNetworkInfo(null)
        assertNull(repository.fetchNodeList())
        server.stop(0)
    }

    @Test
    fun reportsAFailureAnswerAndAnUnreachableServer() = runBlocking {
        val server = serve("[]")
        // The first call gets a failure answer, whose message is logged; the second finds no
        // server and logs a bare fail.
        assertNull(repository.fetchNodeList())
        server.stop(0)
        assertNull(repository.fetchNodeList())
        val events = ShadowLog.getLogsForTag("Analytics").map { it.msg }
        assertEquals(listOf("ask_data: fail:no nodes available", "ask_data: fail"), events)
    }

    @Test
    fun findsTheFastestMeasuredNodeFromTheThirdGroupOn() = runBlocking {
        val server = serve(
            """[{"name":"A","children":[{"host":"127.0.0.2","latency":1}]},
            {"name":"B","children":[{"host":"127.0.0.3"},{"host":"127.0.0.4","latency":50}]},
            {"name":"C","children":[{"host":"127.0.0.5","latency":10,"isExcluded":true},{"host":"127.0.0.6","latency":20},
            {"host":"127.0.0.7","latency":20},{"host":"127.0.0.8"}]}]"""
        )
        assertEquals("127.0.0.6", repository.findFastestNode()!!.host)
        server.stop(0)
    }

    @Test
    fun findsTheSavedNodeOrTheExcludedPlaceholder() = runBlocking {
        // Before any server runs, no node can be found.
        assertNull(repository.findSelectedNode())
        val server = serve(groups)
        save("127.0.0.3")
        assertEquals("127.0.0.3", repository.findSelectedNode()!!.host)
        save("127.0.0.9")
        // A saved host absent from the groups yields an excluded node rather than null, which
        // MainActivity treats as nothing saved.
        assertTrue(repository.findSelectedNode()!!.isExcluded)
        server.stop(0)
    }
}
