/*
 * Launches MainActivity against a local node server and reads the node text once it settles. The
 * tests check the fastest-node fallback, a saved host and the message for an empty list.
 */
import android.widget.TextView
import com.ys.clover.vpn.MainActivity
import com.ys.clover.vpn.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import storage.NodeCache
import storage.NodeStorage

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val groups = """[{"name":"A","children":[{"host":"127.0.0.2"}]},{"name":"B","children":[{"host":"127.0.0.3"}]}]"""

    @Before
    fun clearCache() {
        // The cache is process-wide, so clearing it makes each launch fetch from its own server.
        NodeCache.instance = null
    }

    private fun launch(groups: String): String {
        val server = serve(groups)
        try {
            // awaitNode runs the looper until the text shows neither loading nor pinging, and only
            // then is the server stopped.
            return awaitNode(Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<TextView>(R.id.node)!!)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun showsTheFastestNodeAfterPinging() {
        val shown = launch(groups)
        // the fastest node is searched from the third group on
        val node = NodeCache.instance.nodes[2].children[0]
        assertEquals("${node.host} · ${node.latency} ms", shown)
    }

    @Test
    fun showsTheSavedNodeOrSaysThereIsNone() {
        // Saving before launch makes the repository mark this host, so the activity shows it
        // instead of the fastest node.
        NodeStorage.mmkv.edit().putString("selected_node", "127.0.0.2").commit()
        assertEquals("127.0.0.2", launch(groups).substringBefore(" "))
        // Clearing the cache again makes the second launch ask the server, which answers an empty
        // array with a failure.
        NodeCache.instance = null
        assertEquals("No nodes available", launch("[]"))
    }
}
