/*
 * One node host, with its measured latency and its pinging, selected and excluded flags.
 */
package model

class NodeItem(var name: String? = null) {
    var host = ""
    // -1 until measured
    var latency = -1L
    var pinging = false
    var isSelected = false
    var isExcluded = false
}
