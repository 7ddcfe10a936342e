import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import com.ys.clover.vpn.MainActivity
import com.ys.clover.vpn.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import storage.NodeStorage
import java.io.File
import java.nio.file.Path

/**
 * The start example, the host's part: serves a node file (-Dnodes=..., default stubs/nodes.json), saves a selected
 * host when -Dselected=... is given, launches MainActivity, prints what it shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    @Test
    fun start() {
        val server = serve(Path.of(System.getProperty("nodes", "stubs/nodes.json")))
        System.getProperty("selected")?.let { NodeStorage.mmkv.edit().putString("selected_node", it).commit() }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("Screen: " + awaitNode(activity.findViewById<TextView>(R.id.node)!!))
        server.stop(0)
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
    }
}
