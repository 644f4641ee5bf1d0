package android.databinding;

/**
 * Supplies instance binding adapters to the bindings. The app's only adapter,
 * TrackInfo.setIconColor, is static, so the component has no getters and may be null.
 */
public interface DataBindingComponent {
}
