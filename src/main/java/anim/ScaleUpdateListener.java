package anim;

import widget.SwitchView;

/** The outer circle's pulse when unchecking, the same as {@link PulseUpdateListener}. */
public class ScaleUpdateListener extends PulseUpdateListener {
    public ScaleUpdateListener(SwitchView view) {
        super(view);
    }
}
