package anim;

import widget.SwitchView;

/** Unchecking runs the disc and track colour back from 0 to 1, the way {@link FadeUpdateListener} does. */
public class ProgressUpdateListener extends FadeUpdateListener {
    public ProgressUpdateListener(SwitchView view) {
        super(view);
    }
}
