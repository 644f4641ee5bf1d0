package android.databinding.a.a;

import android.view.View;

/**
 * Long-click listener of a binding: the binding's answer tells whether the long click was used.
 */
public final class b implements View.OnLongClickListener {
    private final a listener;

    public b(a listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onLongClick(View v) {
        return listener.a();
    }

    public interface a {
        boolean a();
    }
}
