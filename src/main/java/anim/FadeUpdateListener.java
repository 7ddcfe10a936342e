package anim;

import android.animation.ValueAnimator;

import widget.SwitchView;

/**
 * Drives the inner disc's scale with the animated value and blends the track colour with it: at 1 the disc is
 * whole on the off colour, at 0 it is gone and the track has the on colour.
 */
public class FadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final SwitchView view;

    public FadeUpdateListener(SwitchView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        view.thumbScale = value;
        view.trackColor = SwitchView.blendColors(value, view.onColor, view.offColor);
        view.invalidate();
    }
}
