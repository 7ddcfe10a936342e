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
    public final int duration;
    public final Paint checkPaint;
    public final Point[] checkPoints;
    public final Point center;
    public float firstSegmentLength;
    public final int offColor;
    public final int onColor;
    public final Path path;
    // Drawn length of the check mark along both segments
    public float progress;
    public boolean showCheckMark;
    public float thumbScale;
    public int trackColor;
    public float outerScale;
    public float secondSegmentLength;
    public final int ringColor;
    public final int ringWidth;
    public final Paint thumbPaint;
    public final Paint backgroundPaint;
    public int width;
    private OnCheckedChangeListener onCheckedChangeListener;

    /**
     * AT_MOST (Integer.MIN_VALUE) and UNSPECIFIED (0) are capped at 25dp. EXACTLY (1073741824)
     * uses the given size, and any other mode gives 0.
     */
    public static int measureDimension(int i) {
        int defaultSize = DensityUtils.dpToPx(25.0f);
        int size = MeasureSpec.getSize(i);
        int mode = MeasureSpec.getMode(i);
        if (mode == Integer.MIN_VALUE || mode == 0) {
            return Math.min(defaultSize, size);
        }
        if (mode != 1073741824) {
            return 0;
        }
        return size;
    }

    @Override
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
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
        // The two segment lengths are the progress thresholds. Progress runs from 0 to their sum.
        this.firstSegmentLength = (float) Math.sqrt(Math.pow(this.checkPoints[1].x - this.checkPoints[0].x, 2.0d) + Math.pow(this.checkPoints[1].y - this.checkPoints[0].y, 2.0d));
        this.secondSegmentLength = (float) Math.sqrt(Math.pow(this.checkPoints[2].x - this.checkPoints[1].x, 2.0d) + Math.pow(this.checkPoints[2].y - this.checkPoints[1].y, 2.0d));
    }

    @Override
    public final void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        // Replaces whatever super.onMeasure set.
        setMeasuredDimension(measureDimension(i), measureDimension(i2));
    }

    @Override
    public final void onRestoreInstanceState(Parcelable parcelable) {
        if (parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;
            // The parent state is nested under "switch_state". A state that is not a Bundle is
            // passed straight to the parent.
            super.onRestoreInstanceState(bundle.getParcelable("switch_state"));
            setChecked(bundle.getBoolean("checked"));
            return;
        }
        super.onRestoreInstanceState(parcelable);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable onSaveInstanceState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putBoolean("checked", isChecked());
        bundle.putParcelable("switch_state", onSaveInstanceState);
        return bundle;
    }

    @Override
    public void setChecked(boolean z) {
        this.checked = z;
        this.showCheckMark = true;
        this.outerScale = 1.0f;
        // Sets the end state with no animation. When checked, the inner disc shrinks to 0 and only
        // the track circle stays visible.
        this.thumbScale = isChecked() ? 0.0f : 1.0f;
        this.trackColor = isChecked() ? this.onColor : this.offColor;
        // A full-length progress makes onDraw draw the whole mark at once and schedule no further
        // frames.
        this.progress = isChecked() ? this.firstSegmentLength + this.secondSegmentLength : 0.0f;
        invalidate();
        if (this.onCheckedChangeListener != null) {
            this.onCheckedChangeListener.onCheckedChanged(this, z);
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
        toggle();
        // toggle() has just jumped to the end state. Hiding the mark and zeroing progress lets the
        // animators drive the transition instead.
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
        // Colours are applied on every draw because the animators change trackColor between
        // frames.
        this.backgroundPaint.setColor(this.trackColor);
        // The radius comes from center.x, so it follows half the width even when the view is not
        // square.
        canvas.drawCircle(this.center.x, this.center.y, this.center.x * this.outerScale, this.backgroundPaint);
        this.thumbPaint.setColor(this.ringColor);
        // At thumbScale 1 the inner disc covers all but a ringWidth band of the track.
        canvas.drawCircle(this.center.x, this.center.y, (this.center.x - this.ringWidth) * this.thumbScale, this.thumbPaint);
        if (this.showCheckMark && isChecked()) {
            this.path.reset();
            if (this.progress < this.firstSegmentLength) {
                // Grow the first segment step by step
                float f = this.width / 20.0f;
                if (f < 3.0f) {
                    f = 3.0f;
                }
                float f2 = this.progress + f;
                this.progress = f2;
                this.path.moveTo(this.checkPoints[0].x, this.checkPoints[0].y);
                this.path.lineTo(this.checkPoints[0].x + (((this.checkPoints[1].x - this.checkPoints[0].x) * f2) / this.firstSegmentLength), this.checkPoints[0].y + (((this.checkPoints[1].y - this.checkPoints[0].y) * f2) / this.firstSegmentLength));
                canvas.drawPath(this.path, this.checkPaint);
                // Clamping makes the second segment start exactly at the corner point.
                if (this.progress > this.firstSegmentLength) {
                    this.progress = this.firstSegmentLength;
                }
            } else {
                this.path.moveTo(this.checkPoints[0].x, this.checkPoints[0].y);
                this.path.lineTo(this.checkPoints[1].x, this.checkPoints[1].y);
                canvas.drawPath(this.path, this.checkPaint);
                if (this.progress < this.firstSegmentLength + this.secondSegmentLength) {
                    // First segment complete, grow the second one
                    float f3 = this.progress - this.firstSegmentLength;
                    this.path.reset();
                    this.path.moveTo(this.checkPoints[1].x, this.checkPoints[1].y);
                    // Subtracting (y1 - y2) is the same as adding (y2 - y1), so the line moves
                    // toward the third point.
                    this.path.lineTo(this.checkPoints[1].x + (((this.checkPoints[2].x - this.checkPoints[1].x) * f3) / this.secondSegmentLength), this.checkPoints[1].y - ((f3 * (this.checkPoints[1].y - this.checkPoints[2].y)) / this.secondSegmentLength));
                    canvas.drawPath(this.path, this.checkPaint);
                    // This uses integer division. At 70px wide the step here is 3, while the first
                    // segment steps 3.5.
                    this.progress += Math.max(this.width / 20, 3);
                } else {
                    this.path.reset();
                    this.path.moveTo(this.checkPoints[1].x, this.checkPoints[1].y);
                    this.path.lineTo(this.checkPoints[2].x, this.checkPoints[2].y);
                    canvas.drawPath(this.path, this.checkPaint);
                }
            }
            // Redraws every 10ms until the full length is drawn. Since each frame adds one step,
            // how long the mark takes depends on how often frames arrive.
            if (this.progress < this.firstSegmentLength + this.secondSegmentLength) {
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
        this(context, attributeSet, R.attr.switchViewStyle);
    }

    public SwitchView(Context context, AttributeSet attributeSet, int i) {
        this(context, attributeSet, i, R.style.SwitchViewStyle);
    }

    public SwitchView(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
        this.thumbScale = 1.0f;
        this.outerScale = 1.0f;
        TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.SwitchView, i, i2);
        int color = obtainStyledAttributes.getColor(R.styleable.SwitchView_switchCheckColor, -1);
        int dimensionPixelSize = obtainStyledAttributes.getDimensionPixelSize(R.styleable.SwitchView_switchCheckWidth, DensityUtils.dpToPx(2.0f));
        // The duration defaults to 300ms, and the check stroke and ring width default to 2dp.
        this.duration = obtainStyledAttributes.getInt(R.styleable.SwitchView_switchDuration, 300);
        int color2 = obtainStyledAttributes.getColor(R.styleable.SwitchView_switchOffColor, -2105377);
        this.trackColor = color2;
        this.onColor = obtainStyledAttributes.getColor(R.styleable.SwitchView_switchOnColor, -16719744);
        this.ringColor = obtainStyledAttributes.getColor(R.styleable.SwitchView_switchRingColor, 822083583);
        this.ringWidth = obtainStyledAttributes.getDimensionPixelSize(R.styleable.SwitchView_switchRingWidth, DensityUtils.dpToPx(2.0f));
        obtainStyledAttributes.recycle();
        this.offColor = color2;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        Paint paint = new Paint(1);
        this.checkPaint = paint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(dimensionPixelSize);
        Paint paint2 = new Paint(1);
        this.backgroundPaint = paint2;
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(this.trackColor);
        Paint paint3 = new Paint(1);
        this.thumbPaint = paint3;
        paint3.setStyle(Paint.Style.FILL);
        // onDraw overwrites this colour with ringColor before each use.
        paint3.setColor(this.onColor);
        this.path = new Path();
        this.center = new Point();
        Point[] pointArr = new Point[3];
        this.checkPoints = pointArr;
        pointArr[0] = new Point();
        this.checkPoints[1] = new Point();
        this.checkPoints[2] = new Point();
        // The listener is attached only if the view is clickable once its style and attributes are
        // applied.
        if (isClickable()) {
            setOnClickListener(this);
        }
    }

    /**
     * Linear blend per channel with truncation. f=0 returns the first colour and f=1 the second,
     * and halfway between 0 and 255 gives 127.
     */
    public static int blendColors(float f, int i, int i2) {
        int alpha = Color.alpha(i);
        int red = Color.red(i);
        int green = Color.green(i);
        int blue = Color.blue(i);
        int alpha2 = Color.alpha(i2);
        int red2 = Color.red(i2);
        int green2 = Color.green(i2);
        int blue2 = Color.blue(i2);
        float f2 = 1.0f - f;
        return Color.argb((int) ((alpha * f2) + (alpha2 * f)), (int) ((red * f2) + (red2 * f)), (int) ((green * f2) + (green2 * f)), (int) ((f2 * blue) + (f * blue2)));
    }

    public final void animateToChecked() {
        // Runs for two thirds of the duration with integer math: 300 gives 200ms, and 100 gives
        // 66ms.
        ValueAnimator duration = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration((this.duration / 3) * 2);
        duration.setInterpolator(new LinearInterpolator());
        duration.addUpdateListener(new FadeUpdateListener(this));
        duration.start();
        // A pulse from 1 down to 0.8 and back over the full duration.
        ValueAnimator duration2 = ValueAnimator.ofFloat(1.0f, 0.8f, 1.0f).setDuration(this.duration);
        duration2.setInterpolator(new LinearInterpolator());
        duration2.addUpdateListener(new PulseUpdateListener(this));
        duration2.start();
        postDelayed(new ResetRunnable(this), this.duration);
    }

    public final void animateToUnchecked() {
        ValueAnimator duration = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(this.duration);
        duration.setInterpolator(new LinearInterpolator());
        duration.addUpdateListener(new ProgressUpdateListener(this));
        duration.start();
        ValueAnimator duration2 = ValueAnimator.ofFloat(1.0f, 0.8f, 1.0f).setDuration(this.duration);
        duration2.setInterpolator(new LinearInterpolator());
        duration2.addUpdateListener(new ScaleUpdateListener(this));
        duration2.start();
    }
}
