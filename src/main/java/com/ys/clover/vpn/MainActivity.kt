/*
 * Fetches the node groups in a main-thread coroutine and shows each host while it is pinged. It
 * then shows the saved node, or the fastest node when nothing is saved or the saved node is
 * excluded.
 */
package com.ys.clover.vpn

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import model.NodeItem
import node.select.NodeRepository
import node.select.NodeSortTask

/** Loads and pings the node list, then shows the saved node, or the fastest one when none is saved. */
class MainActivity : Activity() {
    /**
     * Main-thread scope, cancelled in onDestroy so the fetch and the pings stop with the activity.
     */
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val text = findViewById<TextView>(R.id.node)!!
        val repository = NodeRepository(application)
        scope.launch {
            val nodes = repository.fetchNodeList()
            // A null list means no groups could be had, so nothing is pinged and the text says
            // there are no nodes.
            if (nodes == null) {
                text.setText(R.string.no_nodes)
                return@launch
            }
            val collector = MutableSharedFlow<NodeItem>()
            // The collection runs in a child coroutine so the text changes while sort suspends; a
            // shared flow's collect never ends by itself, hence the cancel below.
            val progress = launch { collector.collect { text.text = getString(R.string.pinging, it.host) } }
            NodeSortTask(nodes, repository, collector).sort(this)
            progress.cancel()
            val selected = repository.findSelectedNode()
            // An excluded placeholder counts as no saved node, so it falls back to the fastest
            // node.
            val node = if (selected == null || selected.isExcluded) repository.findFastestNode() else selected
            text.text = if (node == null) getString(R.string.no_nodes) else getString(R.string.node, node.host, node.latency)
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
