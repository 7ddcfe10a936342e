package anim;

import widget.SwitchView;

/** Once the checking animation is over, shows the check mark, which onDraw then draws step by step. */
public class ResetRunnable implements Runnable {
    private final SwitchView view;

    public ResetRunnable(SwitchView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.showCheckMark = true;
        view.invalidate();
    }
}
