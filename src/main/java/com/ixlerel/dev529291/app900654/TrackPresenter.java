package com.ixlerel.dev529291.app900654;

import android.databinding.BaseObservable;
import android.view.View;

/**
 * Observable handler of a bound row or control set: the binding passes taps and long presses of
 * its root to these listeners. Either listener may be null, and the event is then not used.
 */
public class TrackPresenter extends BaseObservable {
    public ItemClickListener itemClickListener;
    public ItemLongClickListener itemLongClickListener;

    public interface ItemClickListener {
        void onItemClick(View view, Track track);
    }

    public interface ItemLongClickListener {
        /**
         * Returns true when the long press was used.
         */
        boolean onItemLongClick();
    }
}
