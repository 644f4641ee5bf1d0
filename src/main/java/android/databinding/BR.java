package android.databinding;

/**
 * Ids of the binding variables, as the bindings use them. TrackControlsBinding and
 * TrackItemBinding give ids 8, 14 and 35 different names, so those ids carry two names each.
 */
public class BR {
    public static final int _all = 0;
    public static final int duration = 4;
    public static final int presenter = 8;
    public static final int track = 8;
    public static final int title = 11;
    public static final int colorIndex = 14;
    public static final int position = 14;
    public static final int visible = 32;
    public static final int includedBinding = 35;
    public static final int itemBinding = 35;
    public static final int progress = 38;
    public static final int dataItem = 48;
    public static final int textColor = 52;
}
