package android.databinding.generated.callback;

import android.view.View;

/**
 * Click listener of a binding: passes each click to the binding.
 */
public final class OnClickListener implements View.OnClickListener {
    private final Listener listener;

    public OnClickListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        listener._internalCallbackOnClick(v);
    }

    public interface Listener {
        void _internalCallbackOnClick(View view);
    }
}
