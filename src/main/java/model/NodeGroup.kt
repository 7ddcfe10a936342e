/*
 * A named group of nodes, with flags that mark the auto group, the default group and the selected
 * group.
 */
package model

class NodeGroup(var name: String? = null) {
    var children: MutableList<NodeItem> = ArrayList()
    var isAutoGroup = false
    var isDefaultGroup = false
    var isSelectedGroup = false
}
