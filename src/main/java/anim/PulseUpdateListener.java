/*
 * Feeds each animation frame's value into the switch's outer circle scale and asks the view to
 * redraw, so the pulse follows the animator step by step.
 */
package anim;

import android.animation.ValueAnimator;

import widget.SwitchView;

/** Scales the outer circle with the animated value. */
public class PulseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final SwitchView view;

    public PulseUpdateListener(SwitchView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.outerScale = (float) animation.getAnimatedValue();
        view.invalidate();
    }
}
