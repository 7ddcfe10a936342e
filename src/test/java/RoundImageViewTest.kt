/*
 * Sets a red image on a RoundImageView, draws it into a bitmap and samples pixels. The tests check
 * the circle clip, the corner radii, the effect of the setters and the stroke.
 */
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.ViewGroup.LayoutParams
import com.ys.clover.vpn.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import widget.RoundImageView

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoundImageViewTest {
    /**
     * A real activity hosts the view so that layout gives it the requested 200 by 100 size.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val red = Color.RED
    /**
     * Clipped pixels read as fully transparent because a new bitmap starts clear.
     */
    private val none = Color.TRANSPARENT

    private fun roundImage(vararg attrs: Pair<Int, String>): RoundImageView {
        val set = Robolectric.buildAttributeSet()
        attrs.forEach { set.addAttribute(it.first, it.second) }
        return RoundImageView(activity, set.build()).also {
            it.setImageDrawable(ColorDrawable(red))
            // Each call replaces the activity content, so only one view is laid out at a time.
            activity.setContentView(it, LayoutParams(200, 100))
        }
    }

    /** Lets the host lay the view out, draws it and returns the colours at the given points. */
    private fun RoundImageView.colorsAt(vararg points: Pair<Int, Int>): List<Int> {
        // Idling runs the pending layout, so width and height are set before the bitmap is
        // created.
        shadowOf(Looper.getMainLooper()).idle()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        return points.map { bitmap.getPixel(it.first, it.second) }
    }

    @Test
    fun clipsToACircleOfHalfTheShorterSideInRoundStyle() {
        val view = roundImage(R.attr.roundStyle to "true")
        // The circle has radius 50 and is centred at (100,50). The centre and a point 2 px below
        // the top are inside; (40,50) lies 60 from the centre, so it is outside, as is the corner.
        assertEquals(listOf(red, red, none, none), view.colorsAt(100 to 50, 100 to 2, 40 to 50, 2 to 2))
    }

    @Test
    fun radiusAndStyleSettersReshapeTheLaidOutView() {
        val view = roundImage(R.attr.roundRadius to "0.5")
        // corners of 50 by 25
        assertEquals(listOf(none, red, red), view.colorsAt(2 to 2, 40 to 50, 100 to 2))
        // colorsAt idles again after each setter, so the reshaped view is laid out and redrawn
        // before sampling.
        view.setRadius(2f)
        assertEquals(listOf(none), view.colorsAt(2 to 2))
        view.setRadius(0f)
        assertEquals(listOf(red), view.colorsAt(2 to 2))
        view.setRoundStyle(true)
        // With round style on, the clip is a circle again even though the radius is 0, so (40,50)
        // is cleared while the top centre stays.
        assertEquals(listOf(none, none, red), view.colorsAt(2 to 2, 40 to 50, 100 to 2))
        view.layoutParams = view.layoutParams.apply { width = 100 }
        // At 100 by 100 the circle is centred at (50,50) with radius 50, so (95,50), 45 away, is
        // inside while the corner stays clear.
        assertEquals(listOf(none, red, red), view.colorsAt(2 to 2, 95 to 50, 50 to 2))
    }

    @Test
    fun drawsTheStrokeFromXmlAndFromTheSetters() {
        val view = roundImage(R.attr.roundStyle to "true", R.attr.roundStrokeColor to "#FF0000FF", R.attr.roundStrokeWidth to "8px")
        // The 8 px blue stroke covers the rim at y=2, while y=10 lies past it on the image.
        assertEquals(listOf(Color.BLUE, red), view.colorsAt(100 to 2, 100 to 10))
        view.setStrokeColor(Color.GREEN)
        assertEquals(listOf(Color.GREEN), view.colorsAt(100 to 2))
        view.setStrokeWidth(0f)
        // A zero-width stroke leaves the image colour at the rim.
        assertEquals(listOf(red), view.colorsAt(100 to 2))
    }
}
