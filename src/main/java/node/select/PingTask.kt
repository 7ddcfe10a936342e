/*
 * Measures one node's latency by running the system ping command and parsing its output, and
 * reports progress through an optional flow. run emits the same item twice: first with pinging
 * set, then with the measured latency and pinging cleared. Failures are stored as a latency of -1,
 * which the repository treats as unusable.
 */
package node.select

import kotlinx.coroutines.flow.MutableSharedFlow
import model.NodeItem
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.regex.Pattern

internal class PingTask(
    private val item: NodeItem,
    private val collector: MutableSharedFlow<NodeItem>?,
    private val host: String
) {

    suspend fun run() {
        item.pinging = true
        // emit suspends while the shared flow has no room, so a slow collector delays the
        // measurement.
        collector?.emit(item)
        item.latency = measure()
        item.pinging = false
        collector?.emit(item)
    }

    // Returns the first round-trip time reported by ping, or -1 on failure.
    private fun measure(): Long {
        var reader: BufferedReader? = null
        try {
            // the host is passed as a single argument so it cannot add further arguments
            val process = Runtime.getRuntime().exec(arrayOf("ping", "-c", "3", "-i", "0.2", "-W", "1", host))
            reader = BufferedReader(InputStreamReader(process.inputStream))
            // Reads until end of stream, which blocks until ping exits after its three probes.
            var line = reader.readLine()
            val sb = StringBuilder()
            while (line != null) {
                sb.append(line)
                sb.append("\n")
                line = reader.readLine()
            }
            // The lookbehind captures the number after "time=". For example, "time=23.4 ms" yields
            // 23.4, which becomes 23.
            val matcher = Pattern.compile("(?<=time=)[\\-\\\\+]?\\d*(\\.\\d+)?").matcher(sb.toString())
            return if (matcher.find()) {
                matcher.group().toDouble().toLong()
            } else -1L
        } catch (ignore: IOException) {
        } catch (ignore: NumberFormatException) {
        } finally {
            reader?.close()
        }
        // Reached after an IO or parse failure, so those failures also report -1.
        return -1
    }
}
