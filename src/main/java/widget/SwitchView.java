/*
 * Draws a round toggle: a filled track circle colored by state, an inner thumb circle in the ring
 * color whose scale setChecked sets to 0 when checked, and a two-segment check mark. onDraw grows
 * the mark a few pixels per frame and reposts itself every 10 ms until the mark is complete.
 * setChecked jumps straight to the final look and notifies the listener. A click toggles, hides
 * and resets the mark, then starts value animators whose update listeners and delayed runnable
 * receive this view. onLayout computes the center, corner points and segment lengths that onDraw
 * and setChecked read, and the checked flag survives recreation through a Bundle that wraps the
 * superclass state.
 */
package widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Checkable;

import com.ys.clover.vpn.R;

import anim.FadeUpdateListener;
import anim.PulseUpdateListener;
import anim.ProgressUpdateListener;
import anim.ResetRunnable;
import anim.ScaleUpdateListener;

import util.DensityUtils;

public class SwitchView extends View implements Checkable, View.OnClickListener {
    public static final int INITIAL_OFFSET = 0;
    public boolean checked;
    /**
     * Animation length in milliseconds, 300 unless set by attribute.
     */
    public final int duration;
    public final Paint checkPaint;
    /**
     * Holds the three corners of the check mark (start, bend and end) in pixels, recomputed on
     * every layout.
     */
    public final Point[] checkPoints;
    public final Point center;
    /**
     * Pixel lengths of the two mark segments; both are 0 until the first layout.
     */
    public float firstSegmentLength;
    public final int offColor;
    public final int onColor;
    public final Path path;
    // Drawn length of the check mark along both segments
    public float progress;
    /**
     * Gates the mark: onDraw draws it only when this is true and the view is checked.
     */
    public boolean showCheckMark;
    /**
     * Multiplies the thumb radius: 1 leaves a band of ringWidth pixels of track visible around the
     * thumb, and 0 hides the thumb.
     */
    public float thumbScale;
    public int trackColor;
    /**
     * Multiplies the track circle's radius.
     */
    public float outerScale;
    public float secondSegmentLength;
    public final int ringColor;
    public final int ringWidth;
    public final Paint thumbPaint;
    public final Paint backgroundPaint;
    /**
     * Measured width, used to size each growth step of the mark.
     */
    public int width;
    private OnCheckedChangeListener onCheckedChangeListener;

    /**
     * AT_MOST and UNSPECIFIED are capped at 25dp. EXACTLY uses the given size, and any other mode
     * gives 0.
     */
    public static int measureDimension(int measureSpec) {
        int defaultSize = DensityUtils.dpToPx(25.0f);
        int size = MeasureSpec.getSize(measureSpec);
        int mode = MeasureSpec.getMode(measureSpec);
        // Both modes take the smaller of 25dp and the offered size, so a larger offer from the
        // parent still yields 25dp.
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
            return Math.min(defaultSize, size);
        }
        if (mode != MeasureSpec.EXACTLY) {
            return 0;
        }
        return size;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The center uses integer halves, so a 61 px width puts center.x at 30.
        this.width = getMeasuredWidth();
        this.center.x = getMeasuredWidth() / 2;
        this.center.y = getMeasuredHeight() / 2;
        // Check mark corners on a 30x30 grid
        this.checkPoints[0].x = Math.round((getMeasuredWidth() / 30.0f) * 7.0f);
        this.checkPoints[0].y = Math.round((getMeasuredHeight() / 30.0f) * 14.0f);
        this.checkPoints[1].x = Math.round((getMeasuredWidth() / 30.0f) * 13.0f);
        this.checkPoints[1].y = Math.round((getMeasuredHeight() / 30.0f) * 20.0f);
        this.checkPoints[2].x = Math.round((getMeasuredWidth() / 30.0f) * 22.0f);
        this.checkPoints[2].y = Math.round((getMeasuredHeight() / 30.0f) * 10.0f);
        // For a 60x60 view the grid unit is 2, giving corners (14, 28), (26, 40) and (44, 20), a
        // first segment of about 16.97 px and a second of about 26.91 px.
        this.firstSegmentLength = (float) Math.sqrt(Math.pow(this.checkPoints[1].x - this.checkPoints[0].x, 2.0d) + Math.pow(this.checkPoints[1].y - this.checkPoints[0].y, 2.0d));
        this.secondSegmentLength = (float) Math.sqrt(Math.pow(this.checkPoints[2].x - this.checkPoints[1].x, 2.0d) + Math.pow(this.checkPoints[2].y - this.checkPoints[1].y, 2.0d));
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass call is kept, but the next line replaces its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureDimension(widthMeasureSpec), measureDimension(heightMeasureSpec));
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The keys must match those written in onSaveInstanceState, and a state that is not a
            // Bundle goes straight to the superclass.
            super.onRestoreInstanceState(bundle.getParcelable("switch_state"));
            // Restoring goes through setChecked, so the visuals jump to the restored state and the
            // listener, if set, is notified again.
            setChecked(bundle.getBoolean("checked"));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        // The superclass state is nested under "switch_state" so that restore can unwrap it.
        bundle.putBoolean("checked", isChecked());
        bundle.putParcelable("switch_state", superState);
        return bundle;
    }

    @Override
    public void setChecked(boolean checked) {
        // Sets the final look directly with no animation, and notifies the listener even when the
        // value did not change.
        this.checked = checked;
        this.showCheckMark = true;
        this.outerScale = 1.0f;
        this.thumbScale = isChecked() ? 0.0f : 1.0f;
        this.trackColor = isChecked() ? this.onColor : this.offColor;
        // Full progress makes onDraw draw the complete mark at once. Before the first layout both
        // lengths are 0, so the mark is instead grown from the start once the view is laid out.
        this.progress = isChecked() ? this.firstSegmentLength + this.secondSegmentLength : 0.0f;
        invalidate();
        if (this.onCheckedChangeListener != null) {
            this.onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchView view, boolean isChecked);
    }

    @Override
    public final void onClick(View view) {
        // toggle goes through setChecked, so the listener fires and the state is final before any
        // animation starts.
        toggle();
        // Undoes the complete mark that setChecked just set. With showCheckMark false nothing is
        // drawn, and progress 0 makes the mark grow from its first corner once it is shown again.
        this.showCheckMark = false;
        this.progress = 0.0f;
        if (isChecked()) {
            animateToChecked();
        } else {
            animateToUnchecked();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The paint is recolored on every frame because trackColor can change between frames.
        this.backgroundPaint.setColor(this.trackColor);
        // The radius uses center.x only, scaled by outerScale.
        canvas.drawCircle(this.center.x, this.center.y, this.center.x * this.outerScale, this.backgroundPaint);
        // The thumb is painted in ringColor on every frame, replacing the onColor that the
        // constructor set on thumbPaint.
        this.thumbPaint.setColor(this.ringColor);
        // Subtracting ringWidth leaves a band of track around the thumb; a thumbScale of 0 gives
        // radius 0 and shows the whole track.
        canvas.drawCircle(this.center.x, this.center.y, (this.center.x - this.ringWidth) * this.thumbScale, this.thumbPaint);
        if (this.showCheckMark && isChecked()) {
            this.path.reset();
            if (this.progress < this.firstSegmentLength) {
                // Grow the first segment step by step
                float step = this.width / 20.0f;
                if (step < 3.0f) {
                    step = 3.0f;
                }
                // Progress advances before drawing, so the first frame already shows one step.
                // With width 60 and a first segment of 16.97 px, progress goes 3, 6, 9, 12, 15,
                // then 18, which is clamped below to 16.97.
                this.progress += step;
                this.path.moveTo(this.checkPoints[0].x, this.checkPoints[0].y);
                // The end point is the start moved along the segment by the fraction progress /
                // firstSegmentLength.
                this.path.lineTo(this.checkPoints[0].x + (((this.checkPoints[1].x - this.checkPoints[0].x) * this.progress) / this.firstSegmentLength), this.checkPoints[0].y + (((this.checkPoints[1].y - this.checkPoints[0].y) * this.progress) / this.firstSegmentLength));
                canvas.drawPath(this.path, this.checkPaint);
                if (this.progress > this.firstSegmentLength) {
                    // Clamping makes the next frame take the second branch with a second-segment
                    // offset of exactly 0.
                    this.progress = this.firstSegmentLength;
                }
            } else {
                this.path.moveTo(this.checkPoints[0].x, this.checkPoints[0].y);
                this.path.lineTo(this.checkPoints[1].x, this.checkPoints[1].y);
                canvas.drawPath(this.path, this.checkPaint);
                if (this.progress < this.firstSegmentLength + this.secondSegmentLength) {
                    // First segment complete, grow the second one
                    float secondProgress = this.progress - this.firstSegmentLength;
                    this.path.reset();
                    this.path.moveTo(this.checkPoints[1].x, this.checkPoints[1].y);
                    // Subtracting the scaled (y1 - y2) difference is the same linear
                    // interpolation, from the bend toward the end corner.
                    this.path.lineTo(this.checkPoints[1].x + (((this.checkPoints[2].x - this.checkPoints[1].x) * secondProgress) / this.secondSegmentLength), this.checkPoints[1].y - ((secondProgress * (this.checkPoints[1].y - this.checkPoints[2].y)) / this.secondSegmentLength));
                    canvas.drawPath(this.path, this.checkPaint);
                    // Here progress grows after drawing, and the integer division truncates, so
                    // width 70 gives 3 px here against 3.5 px in the first segment.
                    this.progress += Math.max(this.width / 20, 3);
                } else {
                    this.path.reset();
                    this.path.moveTo(this.checkPoints[1].x, this.checkPoints[1].y);
                    this.path.lineTo(this.checkPoints[2].x, this.checkPoints[2].y);
                    canvas.drawPath(this.path, this.checkPaint);
                }
            }
            if (this.progress < this.firstSegmentLength + this.secondSegmentLength) {
                // A redraw is scheduled about 10 ms later instead of invalidating inside onDraw,
                // so the mark's speed depends on frame steps rather than on duration.
                postDelayed(this::postInvalidate, 10L);
            }
        }
    }

    @Override
    public final boolean isChecked() {
        return this.checked;
    }

    @Override
    public final void toggle() {
        setChecked(!this.checked);
    }

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attributeSet) {
        // Falls back to the theme attribute switchViewStyle, then to the SwitchViewStyle style
        // resource, for defaults.
        this(context, attributeSet, R.attr.switchViewStyle);
    }

    public SwitchView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, R.style.SwitchViewStyle);
    }

    public SwitchView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        // Both scales start at 1, a full track and a full thumb, which is the unchecked look.
        this.thumbScale = 1.0f;
        this.outerScale = 1.0f;
        TypedArray attributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.SwitchView, defStyleAttr, defStyleRes);
        int checkColor = attributes.getColor(R.styleable.SwitchView_switchCheckColor, Color.WHITE);
        int checkWidth = attributes.getDimensionPixelSize(R.styleable.SwitchView_switchCheckWidth, DensityUtils.dpToPx(2.0f));
        // The fallback values apply only when neither the attribute set nor the styles supply one.
        this.duration = attributes.getInt(R.styleable.SwitchView_switchDuration, 300);
        int offColor = attributes.getColor(R.styleable.SwitchView_switchOffColor, -2105377);
        // The switch starts with the off color, matching the default false value of the checked
        // flag.
        this.trackColor = offColor;
        this.onColor = attributes.getColor(R.styleable.SwitchView_switchOnColor, -16719744);
        this.ringColor = attributes.getColor(R.styleable.SwitchView_switchRingColor, 822083583);
        this.ringWidth = attributes.getDimensionPixelSize(R.styleable.SwitchView_switchRingWidth, DensityUtils.dpToPx(2.0f));
        attributes.recycle();
        this.offColor = offColor;
        this.checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.checkPaint.setStyle(Paint.Style.STROKE);
        // Round caps soften the ends and the bend of the check mark.
        this.checkPaint.setStrokeCap(Paint.Cap.ROUND);
        this.checkPaint.setColor(checkColor);
        this.checkPaint.setStrokeWidth(checkWidth);
        this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setColor(this.trackColor);
        this.thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.thumbPaint.setStyle(Paint.Style.FILL);
        this.thumbPaint.setColor(this.onColor);
        this.path = new Path();
        this.center = new Point();
        this.checkPoints = new Point[3];
        this.checkPoints[0] = new Point();
        this.checkPoints[1] = new Point();
        this.checkPoints[2] = new Point();
        // The click handler is attached only if the view is clickable at this point, as set by the
        // attributes or style; otherwise clicks do not toggle it.
        if (isClickable()) {
            setOnClickListener(this);
        }
    }

    /**
     * Blends each ARGB channel linearly and truncates the result to int. A fraction of 0 returns
     * the start color, 1 returns the end color, and 0.25 takes a red of 200 toward 100 to 175. The
     * fraction is not clamped.
     */
    public static int blendColors(float fraction, int startColor, int endColor) {
        int alpha = Color.alpha(startColor);
        int red = Color.red(startColor);
        int green = Color.green(startColor);
        int blue = Color.blue(startColor);
        int endAlpha = Color.alpha(endColor);
        int endRed = Color.red(endColor);
        int endGreen = Color.green(endColor);
        int endBlue = Color.blue(endColor);
        float rest = 1.0f - fraction;
        return Color.argb((int) ((alpha * rest) + (endAlpha * fraction)), (int) ((red * rest) + (endRed * fraction)), (int) ((green * rest) + (endGreen * fraction)), (int) ((rest * blue) + (fraction * endBlue)));
    }

    public final void animateToChecked() {
        // Integer division sets the thumb animation to two thirds of duration, e.g. 300 ms gives
        // 200 ms and 100 ms gives 66 ms.
        ValueAnimator thumbAnimator = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration((this.duration / 3) * 2);
        thumbAnimator.setInterpolator(new LinearInterpolator());
        thumbAnimator.addUpdateListener(new FadeUpdateListener(this));
        thumbAnimator.start();
        // The pulse runs from 1 to 0.8 and back to 1 over the full duration, in parallel with the
        // thumb animator.
        ValueAnimator pulseAnimator = ValueAnimator.ofFloat(1.0f, 0.8f, 1.0f).setDuration(this.duration);
        pulseAnimator.setInterpolator(new LinearInterpolator());
        pulseAnimator.addUpdateListener(new PulseUpdateListener(this));
        pulseAnimator.start();
        // The runnable is posted to run once the full duration has passed, when both animators are
        // due to have ended.
        postDelayed(new ResetRunnable(this), this.duration);
    }

    public final void animateToUnchecked() {
        // The thumb runs from 0 to 1 over the full duration rather than two thirds, and no
        // runnable is posted afterwards. While the view is unchecked, onDraw skips the mark, so
        // showCheckMark can stay false.
        ValueAnimator thumbAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(this.duration);
        thumbAnimator.setInterpolator(new LinearInterpolator());
        thumbAnimator.addUpdateListener(new ProgressUpdateListener(this));
        thumbAnimator.start();
        ValueAnimator pulseAnimator = ValueAnimator.ofFloat(1.0f, 0.8f, 1.0f).setDuration(this.duration);
        pulseAnimator.setInterpolator(new LinearInterpolator());
        pulseAnimator.addUpdateListener(new ScaleUpdateListener(this));
        pulseAnimator.start();
    }
}
