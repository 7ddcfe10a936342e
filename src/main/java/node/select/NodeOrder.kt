package node.select

import model.NodeGroup

/** The auto group first, then the groups by their fastest measured node; unmeasured ones last, ties in order. */
object NodeOrder {
    val comparator = compareBy<NodeGroup>({ !it.isAutoGroup }, { group ->
        group.children.filter { it.latency >= 0 }.minOfOrNull { it.latency } ?: Long.MAX_VALUE
    })
}
