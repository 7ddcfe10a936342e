package res;

import com.ys.clover.vpn.R;

/** Attribute ids in the order of the indices the views read. */
public final class Styleable {
    public static final int[] SwitchView = R.styleable.SwitchView;
    public static final int[] RoundImageView = R.styleable.RoundImageView;
}
