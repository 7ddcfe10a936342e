import android.os.Looper
import android.widget.TextView
import com.ys.clover.vpn.R
import com.sun.net.httpserver.HttpServer
import network.ApiRegistry
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.nio.file.Path

/** Starts the node server stand-in on a free loopback port with a node file and points the app at it. */
fun serve(file: Path): HttpServer = NodeServer.start(0, file).also {
    System.setProperty(ApiRegistry.BASE_URL, "http://127.0.0.1:${it.address.port}/")
}

fun serve(groups: String): HttpServer = serve(Files.writeString(Files.createTempFile("nodes", ".json"), groups))

/** Runs the main looper until the text shows neither loading nor pinging, and returns it. */
fun awaitNode(text: TextView): String {
    val context = text.context
    val busy = Regex("${context.getString(R.string.loading)}|${context.getString(R.string.pinging, ".*")}")
    val end = System.currentTimeMillis() + 30000
    while (text.text.matches(busy) && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    return text.text.toString()
}
