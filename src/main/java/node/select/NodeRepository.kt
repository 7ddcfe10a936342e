/*
 * Loads node groups from the network API, keeps them in the shared NodeCache with selection flags
 * applied, and answers which node is fastest or currently selected. fetchNodeList is the central
 * path. It checks the cache, then connectivity, then calls requestNodes, puts a synthetic auto
 * group at the front, caches the list and marks the saved host as selected. findFastestNode and
 * findSelectedNode both read through fetchNodeList, so they share its cache window. The saved host
 * under "selected_node" in NodeStorage decides both which node is marked and whether the auto
 * group becomes the default.
 */
package node.select

import analytics.Analytics
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import core.ApiHolderRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.NodeGroup
import model.NodeItem
import network.ApiRegistry
import params.CommonParams
import storage.NodeCache
import storage.NodeStorage

/**
 * Registering ApiServiceHolder on creation lets the node API be resolved through ApiHolderRegistry
 * for as long as this view model exists.
 */
class NodeRepository(application: Application) : AndroidViewModel(application) {
    init {
        ApiHolderRegistry.register(ApiServiceHolder)
    }

    /**
     * A null body, an unsuccessful response or any exception all give null. The last two also log
     * an "ask_data" analytics event, with the server message when there is one.
     */
    suspend fun requestNodes(): MutableList<NodeGroup>? {
        try {
            val body = ApiRegistry.api.value.provide().fetchNodes(CommonParams.build()) ?: return null
            return if (body.isSuccess) {
                body.data
            } else {
                Analytics.get().event("ask_data", "fail:${body.message}")
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Analytics.get().event("ask_data", "fail")
        }
        return null
    }

    /**
     * The first node visited is taken unconditionally. After that, a node replaces it only if its
     * latency is not -1, it is not excluded, and it is either faster or the current pick is
     * unusable. For latencies 80, -1, 40 the result goes 80, stays 80, then becomes 40. If every
     * node reads -1, the first one visited is returned.
     */
    suspend fun findFastestNode(): NodeItem? {
        val list = fetchNodeList()
        if (list.isNullOrEmpty()) {
            return null
        }
        var fastest: NodeItem? = null
        // the first two groups are not searched
        for (i in 2 until list.size) {
            val nodes = list[i]
            for (node in nodes.children) {
                if (fastest != null) {
                    if (node.latency == -1L || node.isExcluded) {
                        continue
                    }
                    if (!(node.latency < fastest.latency || fastest.latency == -1L || fastest.isExcluded)) {
                        continue
                    }
                }
                fastest = node
            }
        }
        return fastest
    }

    /**
     * Groups are scanned in list order. If the auto group flagged as default comes first, a
     * placeholder item flagged excluded is returned instead of a real node. Otherwise the first
     * node flagged selected is returned.
     */
    suspend fun findSelectedNode(): NodeItem? {
        val selected = NodeStorage.mmkv.getString("selected_node", null)
        if (TextUtils.isEmpty(selected)) {
            return null
        }
        val nodes = fetchNodeList() ?: return null
        for (group in nodes) {
            if (group.isAutoGroup && group.isDefaultGroup) {
                val exclude = NodeItem(null)
                exclude.isExcluded = true
                return exclude
            }
            for (node in group.children) {
                if (node.isSelected) {
                    return node
                }
            }
        }
        return null
    }

    /**
     * Runs on the IO dispatcher. When there is no cache hit and no connection, it returns null
     * without touching the cache.
     */
    suspend fun fetchNodeList(): MutableList<NodeGroup>? = withContext(Dispatchers.IO) {
        if (NodeCache.instance == null) {
            NodeCache.instance = NodeCache()
        }
        val cache = NodeCache.instance!!
        // the cached list is reused for up to ten minutes
        if (cache.nodes != null && cache.timestamp != 0L && System.currentTimeMillis() - cache.timestamp <= 600000L) {
            return@withContext cache.nodes
        }
        val connectivityManager = getApplication<Application>().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        val connected = activeNetwork != null && activeNetwork.isConnected
        if (!connected) {
            return@withContext null
        }
        val nodes: MutableList<NodeGroup>? = requestNodes()
        if (nodes == null) {
            return@withContext null
        }
        // Inserted at index 0, so the auto group always leads a freshly fetched list.
        val autoGroup = NodeGroup(null)
        autoGroup.isAutoGroup = true
        nodes.add(0, autoGroup)
        if (NodeCache.instance == null) {
            NodeCache.instance = NodeCache()
        }
        val cacheEntry = NodeCache.instance!!
        // The cached list is the same object that the marking below changes, so the cached copy
        // carries the selection flags too.
        cacheEntry.timestamp = System.currentTimeMillis()
        cacheEntry.nodes = nodes
        val savedNode = NodeStorage.mmkv.getString("selected_node", null)
        // With no saved host, automatic selection becomes the default.
        if (TextUtils.isEmpty(savedNode)) {
            autoGroup.isDefaultGroup = true
            return@withContext nodes
        }
        var found = false
        if (!TextUtils.isEmpty(savedNode)) {
            for (groupItem in nodes) {
                // Groups without children, including the auto group, are skipped, so their
                // isSelectedGroup flag is left unchanged.
                if (groupItem.children.isEmpty()) {
                    continue
                }
                groupItem.isSelectedGroup = false
                for (nodeItem in groupItem.children) {
                    // Only the first matching node in each group is marked. A host that appears in
                    // several groups marks one node in each of them.
                    if (TextUtils.equals(nodeItem.host, savedNode)) {
                        nodeItem.isSelected = true
                        groupItem.isSelectedGroup = true
                        found = true
                        break
                    }
                }
            }
        }
        // A saved host that matches no node falls back to automatic selection.
        if (!found) {
            autoGroup.isDefaultGroup = true
        }
        return@withContext nodes
    }
}
