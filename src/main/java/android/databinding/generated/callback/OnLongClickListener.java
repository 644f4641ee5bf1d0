package android.databinding.generated.callback;

import android.view.View;

/**
 * Long-click listener of a binding: the binding's answer tells whether the long click was used.
 */
public final class OnLongClickListener implements View.OnLongClickListener {
    private final Listener listener;

    public OnLongClickListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onLongClick(View v) {
        return listener._internalCallbackOnLongClick();
    }

    public interface Listener {
        boolean _internalCallbackOnLongClick();
    }
}
