/*
 * Clips an image view to either a circle or a rounded rectangle and can outline that shape with a
 * stroke. onLayout rebuilds one shared path from the current size and style, and draw clips to
 * that path before the image is drawn, then strokes the same path. The shape setters request a
 * layout because the path is only rebuilt there, while the stroke setters only change the paint
 * and redraw.
 */
package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ys.clover.vpn.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RoundImageView extends AppCompatImageView {
    // Circle radius in pixels in round style, otherwise a fraction (0..1) of the view size
    public float radius;

    /**
     * Reused by every rounded-rectangle rebuild so that layout does not allocate.
     */
    public RectF rectF;
    public boolean roundStyle;

    /**
     * Serves as both the clip region and the outline, and is rebuilt on each layout.
     */
    public Path path;

    public Paint paint;
    public int strokeColor;
    public float strokeWidth;

    @Override
    public final void draw(Canvas canvas) {
        // Clipping before super.draw cuts the background and image to the shape. The clip stays
        // active for the stroke below, so only the inner half of the stroke width shows.
        canvas.clipPath(this.path);
        super.draw(canvas);
        // A width of 0, the default, skips the outline.
        if (this.strokeWidth > 0.0f) {
            canvas.drawPath(this.path, this.paint);
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        this.path.reset();
        if (this.roundStyle) {
            // Half the shorter side keeps the circle inside the view, e.g. 200x120 gives a radius
            // of 60 centred at (100, 60).
            float circleRadius = Math.min(width, height) / 2.0f;
            this.radius = circleRadius;
            this.path.addCircle(width / 2.0f, height / 2.0f, circleRadius, Path.Direction.CW);
        } else {
            this.rectF.set(0.0f, 0.0f, width, height);
            // Corner radii scale with each side, e.g. 200x100 with radius 0.5 gives 50 by 25, and
            // radius 1 gives corners that meet in an ellipse.
            this.path.addRoundRect(this.rectF, (width * this.radius) / 2, (height * this.radius) / 2, Path.Direction.CW);
        }
    }

    public final void setRadius(float radius) {
        // Values outside 0 to 1 are ignored and change nothing.
        if (radius < 0.0f || radius > 1.0f) {
            return;
        }
        // Choosing a corner fraction turns circle mode off.
        this.roundStyle = false;
        this.radius = radius;
        // The path is only rebuilt in onLayout, so a layout pass is needed before the new shape
        // shows.
        requestLayout();
        invalidate();
    }

    public final void setRoundStyle(boolean roundStyle) {
        this.roundStyle = roundStyle;
        requestLayout();
        invalidate();
    }

    public final void setStrokeColor(int color) {
        this.strokeColor = color;
        this.paint.setColor(color);
        invalidate();
    }

    public final void setStrokeWidth(float width) {
        this.strokeWidth = width;
        this.paint.setStrokeWidth(width);
        invalidate();
    }

    public RoundImageView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of the mask replaces the attribute set with null and bit 4 replaces defStyleAttr
        // with 0, so the one-argument constructor's mask of 6 takes both defaults.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public RoundImageView(Context context) {
        this(context, null, 0, 6, null);
    }

    public RoundImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public RoundImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Only the given attribute set is read, and defStyleAttr is not passed here. Defaults of 0
        // mean square corners, no outline and a transparent stroke color.
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.RoundImageView);
        this.radius = attributes.getFloat(R.styleable.RoundImageView_roundRadius, 0.0f);
        this.strokeWidth = attributes.getDimension(R.styleable.RoundImageView_roundStrokeWidth, 0.0f);
        this.strokeColor = attributes.getColor(R.styleable.RoundImageView_roundStrokeColor, 0);
        this.roundStyle = attributes.getBoolean(R.styleable.RoundImageView_roundStyle, false);
        attributes.recycle();
        this.path = new Path();
        this.rectF = new RectF();
        this.paint = new Paint();
        // Clears the flag that lets the framework skip this view's drawing.
        setWillNotDraw(false);
        this.paint.setAntiAlias(true);
        this.paint.setColor(this.strokeColor);
        this.paint.setStrokeWidth(this.strokeWidth);
        // STROKE style makes drawPath outline the shape rather than fill it.
        this.paint.setStyle(Paint.Style.STROKE);
    }
}
