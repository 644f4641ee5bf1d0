/*
 * Binds a list row made of a root ConstraintLayout, a TintableImageView icon and a title TextView,
 * filled from the TrackInfo held in the track variable. setVariable registers the track for change
 * callbacks and records dirty bits. executeBindings takes a snapshot of those bits, writes the
 * icon colour and title text when bit 0x1 or 0x10 is set, and attaches the click listeners only on
 * a full invalidate (0x10). Clicks on the root come back through the two generated callbacks,
 * which forward them to listeners read from the track.
 */
package com.ixlerel.dev529291.app900654.databinding;

import android.databinding.BR;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.ixlerel.dev529291.app900654.R;
import com.ixlerel.dev529291.app900654.TintableImageView;
import com.ixlerel.dev529291.app900654.Track;
import com.ixlerel.dev529291.app900654.TrackInfo;
import com.ixlerel.dev529291.app900654.TrackPresenter;

public class TrackItemBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener, android.databinding.generated.callback.OnLongClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only the guideline needs an id lookup; root, icon and title in slots 0 to 2 are mapped
        // without this table.
        sViewsWithIds.put(R.id.guideline, 3);
    }

    /**
     * Generated wrappers that call back into _internalCallbackOnClick and
     * _internalCallbackOnLongClick on this binding; they are created once and attached to the root
     * in executeBindings.
     */
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    public final Guideline guideline;
    public final TintableImageView icon;
    public final ConstraintLayout root;
    public final TextView title;
    private TrackItemBinding itemBinding;
    /**
     * Starts with all bits set; the constructor's invalidateAll overwrites it with 0x10.
     */
    private long mDirtyFlags = -1;
    private TrackInfo track;
    private int position;
    private Track dataItem;

    public TrackItemBinding(DataBindingComponent bindingComponent, View view) {
        // Two observed local fields, matching cases 0 and 1 in onFieldChange.
        super(bindingComponent, view, 2);
        // Four slots: 0 root, 1 icon, 2 title, 3 guideline.
        Object[] views = ViewDataBinding.mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds);
        this.guideline = (Guideline) views[3];
        this.icon = (TintableImageView) views[1];
        this.icon.setTag(null);
        this.root = (ConstraintLayout) views[0];
        this.root.setTag(null);
        this.title = (TextView) views[2];
        this.title.setTag(null);
        setRootTag(view);
        this.longClickListener = new android.databinding.generated.callback.OnLongClickListener(this);
        // The listeners are built before invalidateAll, so the first bind pass can attach them.
        this.clickListener = new android.databinding.generated.callback.OnClickListener(this);
        invalidateAll();
    }

    private boolean onTrackChanged(int localFieldId) {
        // Marks bit 0x1 only for id 0; that bit is one of the two that make executeBindings
        // rewrite the icon and title.
        if (localFieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1;
                return true;
            }
        }
        return false;
    }

    private boolean onDataChanged(int localFieldId) {
        // Marks bit 0x2 only when the id passed in is 0.
        if (localFieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2;
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // notifiedId stays BR.track for the track branch and becomes BR.dataItem for dataItem;
        // BR.itemBinding and BR.position return early with no notify and no rebind.
        int notifiedId = BR.track;
        if (BR.track == variableId) {
            TrackInfo track = (TrackInfo) variable;
            // Re-register the change listener on local field 0 when the track object changes
            if (track == null) {
                super.unregisterFrom(0);
            } else {
                Object observed = getObservedField(0);
                if (observed != null) {
                    if (observed != track) {
                        super.unregisterFrom(0);
                        super.updateRegistration(0, track);
                    }
                } else {
                    super.updateRegistration(0, track);
                }
            }
            this.track = track;
            synchronized (this) {
                // Bit 0x1 makes the next executeBindings rewrite the icon colour and title.
                this.mDirtyFlags |= 0x1;
            }
        } else {
            if (BR.itemBinding == variableId) {
                this.itemBinding = (TrackItemBinding) variable;
                return true;
            }
            if (BR.position == variableId) {
                this.position = (Integer) variable;
                return true;
            }
            notifiedId = BR.dataItem;
            if (BR.dataItem != variableId) {
                return false;
            }
            this.dataItem = (Track) variable;
            synchronized (this) {
                // Bit 0x8 records a new dataItem; the click callback reads the field itself at
                // click time.
                this.mDirtyFlags |= 0x8;
            }
        }
        // Observers of this binding are told which variable changed, and then a bind pass is
        // scheduled.
        notifyPropertyChanged(notifiedId);
        super.requestRebind();
        return true;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onTrackChanged(fieldId);
            case 1:
                return onDataChanged(fieldId);
            default:
                return false;
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear under the lock, so changes arriving during this pass set fresh
            // bits and schedule another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        TrackInfo track = this.track;
        int iconColor = 0;
        CharSequence titleText = null;
        // Mask 0x11 covers a track change (0x1) and a full invalidate (0x10); e.g. flags 0x8 alone
        // skip this block. A null track leaves colour 0 and null text.
        if ((dirtyFlags & 0x11) != 0) {
            if (track != null) {
                titleText = track.title;
                iconColor = track.iconColor;
            }
        }
        if ((dirtyFlags & 0x11) != 0) {
            TrackInfo.setIconColor(this.icon, iconColor);
            CharSequence oldText = this.title.getText();
            // Only replace the text when its contents actually differ
            if (titleText != oldText && (titleText != null || oldText.length() != 0)) {
                boolean changed = true;
                // If exactly one side is null the text counts as changed; otherwise equal lengths
                // are compared character by character, so a different "Song" instance with the
                // same four characters leaves the view untouched.
                if ((titleText == null) == (oldText == null)) {
                    if (titleText != null) {
                        int length = titleText.length();
                        if (length == oldText.length()) {
                            changed = false;
                            for (int index = 0; index < length; index++) {
                                if (titleText.charAt(index) != oldText.charAt(index)) {
                                    changed = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        changed = false;
                    }
                }
                if (changed) {
                    this.title.setText(titleText);
                }
            }
        }
        // Listeners are attached only on a full invalidate (bit 0x10); flags of 0x1 alone leave
        // them as they were.
        if ((dirtyFlags & 0x10) != 0) {
            this.root.setOnClickListener(this.clickListener);
            this.root.setOnLongClickListener(this.longClickListener);
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 0x10;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final void _internalCallbackOnClick(View view) {
        // Reads the current track and dataItem at click time; nothing is called when the track or
        // its itemClickListener is null, and dataItem is passed on even when it is null.
        TrackPresenter handlers = this.track;
        Track dataItem = this.dataItem;
        if (handlers != null) {
            if (handlers.itemClickListener != null) {
                handlers.itemClickListener.onItemClick(view, dataItem);
            }
        }
    }

    @Override
    public final boolean _internalCallbackOnLongClick() {
        TrackPresenter handlers = this.track;
        if (handlers != null) {
            if (handlers.itemLongClickListener != null) {
                // Returns the listener's answer, which tells the view whether the long click was
                // consumed; with no track or no listener the method returns false.
                return handlers.itemLongClickListener.onItemLongClick();
            }
        }
        return false;
    }
}
