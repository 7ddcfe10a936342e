/*
 * Drives a SwitchView through a paused choreographer and a main looper that is moved forward by
 * hand. The tests check the state halfway through and at the end of both animations, XML
 * attributes over the defaults, the size under wrap content and the checked state across save and
 * restore.
 */
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.util.AttributeSet
import android.view.ViewGroup.LayoutParams
import com.ys.clover.vpn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import util.DensityUtils
import widget.SwitchView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SwitchViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Moves the paused looper's clock forward, running the animator frames and posted tasks due in
     * that span.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main looper for the given time, drawing a frame every 10 ms as a screen would. */
    private fun SwitchView.frames(millis: Int) {
        // One canvas of the view's size is reused, and drawing between idles lets the check mark
        // drawn in onDraw advance.
        val canvas = Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))
        // 300 ms gives 30 frames; any remainder under 10 ms is dropped.
        repeat(millis / 10) {
            draw(canvas)
            idle(10)
        }
    }

    private fun switchView(attrs: AttributeSet? = null, size: Int = 90) = SwitchView(activity, attrs).also {
        activity.setContentView(it, LayoutParams(size, size))
        // The 50 ms idle lets layout finish before the test acts.
        idle(50)
    }

    @Test
    fun tapAnimatesToTheCheckedStateAndBackTellingTheListener() {
        // frames come only as the clock moves, so the animation runs step by step
        ShadowChoreographer.setPaused(true)
        val view = switchView()
        val heard = mutableListOf<Boolean>()
        view.setOnCheckedChangeListener { changed, isChecked ->
            assertSame(view, changed)
            heard.add(isChecked)
        }
        view.performClick()
        // A third of the way in, the disc and the outer circle are still changing and the check
        // mark is not shown yet.
        view.frames(view.duration / 3)
        assertTrue(!view.showCheckMark && view.thumbScale in 0.1f..0.9f && view.outerScale < 1f)
        assertTrue(view.trackColor != view.onColor && view.trackColor != view.offColor)
        // The extra 500 ms covers the task posted after the animation, which shows the check mark,
        // and the drawing of the mark.
        view.frames(view.duration + 500)
        assertTrue(view.isChecked && view.showCheckMark)
        // Checked end state: disc gone, outer circle back at full size, track fully in the on
        // colour.
        assertEquals(listOf(0f, 1f, view.onColor), listOf(view.thumbScale, view.outerScale, view.trackColor))
        // Progress reaches the sum of both segment lengths once the mark is fully drawn.
        assertTrue(view.progress >= view.firstSegmentLength + view.secondSegmentLength)
        view.performClick()
        view.frames(view.duration / 3)
        assertTrue(view.thumbScale in 0.1f..0.9f && view.outerScale < 1f)
        view.frames(view.duration)
        assertFalse(view.isChecked)
        // The unchecked end state brings the disc back to full size and the track to the off
        // colour.
        assertEquals(listOf(1f, 1f, view.offColor), listOf(view.thumbScale, view.outerScale, view.trackColor))
        // The listener hears one call per click, in order.
        assertEquals(listOf(true, false), heard)
    }

    @Test
    fun readsXmlAttributesOverTheStyleAndTakes25dpWhenTheSizeIsOpen() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.switchOnColor, "#FF0000FF")
            .addAttribute(R.attr.switchDuration, "500")
            .build()
        val view = switchView(attrs, LayoutParams.WRAP_CONTENT)
        // Blue and 500 come from the XML, while the off colour keeps the value it has without an
        // attribute.
        assertEquals(listOf(Color.BLUE, 500, -2105377), listOf(view.onColor, view.duration, view.offColor))
        assertTrue(view.isClickable)
        // WRAP_CONTENT lets the view choose its own size: 25 dp each way, converted to pixels.
        assertEquals(listOf(DensityUtils.dpToPx(25f), DensityUtils.dpToPx(25f)), listOf(view.width, view.height))
    }

    @Test
    fun checkedStateSurvivesSaveAndRestore() {
        val view = switchView()
        view.isChecked = true
        val restored = SwitchView(activity)
        // A new view given the saved state takes on the checked flag.
        restored.onRestoreInstanceState(view.onSaveInstanceState())
        assertTrue(restored.isChecked)
    }
}
