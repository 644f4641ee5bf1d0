package android.databinding.a.a;

import android.view.View;

/**
 * Click listener of a binding: passes each click to the binding.
 */
public final class a implements View.OnClickListener {
    private final a_2 listener;

    public a(a_2 listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        listener.a(v);
    }

    public interface a_2 {
        void a(View view);
    }
}
