/*
 * Binding whose layout has a single LinearLayout root, and whose nine variables are stored by
 * setVariable without touching any view. Field-change callbacks map local fields 0 to 4 onto dirty
 * bits 0x1 through 0x10, and invalidateAll sets 0x200. executeBindings only clears the dirty word,
 * so a bind pass ends any pending state without changing the layout.
 */
package com.ixlerel.dev529291.app900654.databinding;

import android.databinding.BR;
import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlerel.dev529291.app900654.TrackPresenter;
import com.ixlerel.dev529291.app900654.Track;

public final class TrackControlsBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    public final LinearLayout root;
    private TrackPresenter presenter;
    /**
     * Pending-change bits: 0x1 from onVisibleChanged, 0x2 onIncludedChanged, 0x4
     * onProgressChanged, 0x8 onDurationChanged, 0x10 onTitleChanged, and 0x200 for a full
     * invalidate.
     */
    private long mDirtyFlags = -1L;
    private ObservableBoolean visible;
    private ViewDataBinding includedBinding;
    private ObservableInt progress;
    private ObservableInt duration;
    private String title;
    private int textColor;
    private int colorIndex;
    private Track dataItem;
    public TrackControlsBinding(DataBindingComponent bindingComponent, View view) {
        // Five observed local fields, numbered 0 to 4 to match the cases dispatched in onFieldChange.
        super(bindingComponent, view, 5);
        // One slot and no id table, so the root at slot 0 is the only mapped view.
        Object[] views = ViewDataBinding.mapBindings(bindingComponent, view, 1, sIncludes, sViewsWithIds);
        this.root = (LinearLayout) views[0];
        this.root.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    private boolean onVisibleChanged(int localFieldId) {
        // Each of the five handlers marks its bit only when the id it receives is 0; any other id
        // is ignored and reported as unhandled.
        if (localFieldId == 0) {
            synchronized (this) {
                // OR keeps bits that other fields have already left pending.
                this.mDirtyFlags |= 0x1;
                return true;
            }
        }
        return false;
    }

    private boolean onIncludedChanged(int localFieldId) {
        if (localFieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2;
                return true;
            }
        }
        return false;
    }

    private boolean onProgressChanged(int localFieldId) {
        if (localFieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x4;
                return true;
            }
        }
        return false;
    }

    private boolean onDurationChanged(int localFieldId) {
        if (localFieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x8;
                return true;
            }
        }
        return false;
    }

    private boolean onTitleChanged(int localFieldId) {
        if (localFieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x10;
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Each branch casts to the declared type, so an object of the wrong type throws
        // ClassCastException; values are stored without marking a dirty bit or requesting a
        // rebind.
        if (BR.presenter == variableId) {
            this.presenter = (TrackPresenter) variable;
        } else if (BR.visible == variableId) {
            this.visible = (ObservableBoolean) variable;
        } else if (BR.includedBinding == variableId) {
            this.includedBinding = (ViewDataBinding) variable;
        } else if (BR.progress == variableId) {
            this.progress = (ObservableInt) variable;
        } else if (BR.duration == variableId) {
            this.duration = (ObservableInt) variable;
        } else if (BR.title == variableId) {
            this.title = (String) variable;
        } else if (BR.textColor == variableId) {
            // The value is unboxed here and for colorIndex, so a null Integer throws
            // NullPointerException.
            this.textColor = (Integer) variable;
        } else if (BR.colorIndex == variableId) {
            this.colorIndex = (Integer) variable;
        } else if (BR.dataItem == variableId) {
            this.dataItem = (Track) variable;
        } else {
            // Unknown ids return false, telling the caller this layout has no such variable.
            return false;
        }
        return true;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The case number is the local field index; fieldId is passed on to the handler.
        switch (localFieldId) {
            case 0:
                return onVisibleChanged(fieldId);
            case 1:
                return onIncludedChanged(fieldId);
            case 2:
                return onProgressChanged(fieldId);
            case 3:
                return onDurationChanged(fieldId);
            case 4:
                return onTitleChanged(fieldId);
            // Ids above 4 are not observed by this binding.
            default:
                return false;
        }
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Clears every pending bit, including the 0x200 set by invalidateAll, and updates no
            // view.
            this.mDirtyFlags = 0x0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs, discarding any individual field bits; the nonzero value
            // keeps hasPendingBindings true until executeBindings.
            this.mDirtyFlags = 0x200;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

}
