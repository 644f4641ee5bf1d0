/*
 * Binding for a layout of ten views: a DrawerLayout root, a CoordinatorLayout, and eight views
 * found by id, two of them ViewStub proxies. It has no variables and observes no fields, so its
 * only bind work is forwarding executeBindings to each stub that already holds a binding. The
 * dirty word only tracks whether a bind is pending, set by invalidateAll and cleared by
 * executeBindings.
 */
package com.ixlerel.dev529291.app900654.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.Space;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlerel.dev529291.app900654.R;

public final class MusicPlayerBindingAlt extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view's resource id to its slot in the array from mapBindings; slots 0 and 1 are
     * not listed and are filled without this table.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Begins with all bits set; invalidateAll in the constructor replaces it with 0x1.
     */
    private long mDirtyFlags = -1L;
    public final ViewStubProxy appBarStub;
    public final ImageView backgroundImage;
    public final FrameLayout bannerAdStaticContainer;
    public final View bannerDivider;
    public final View bannerScrim;
    public final Space bannerScrimStart;
    public final LinearLayout contentAdLayout;
    public final DrawerLayout drawerLayout;
    public final CoordinatorLayout coordinatorLayout;
    public final ViewStubProxy musicControlsStub;

    static {
        sViewsWithIds.put(R.id.background_image, 2);
        sViewsWithIds.put(R.id.app_bar, 3);
        sViewsWithIds.put(R.id.music_controls, 4);
        sViewsWithIds.put(R.id.bannerScrimStart, 5);
        sViewsWithIds.put(R.id.bannerScrim, 6);
        sViewsWithIds.put(R.id.bannerDivider, 7);
        sViewsWithIds.put(R.id.bannerAdStaticContainer, 8);
        sViewsWithIds.put(R.id.contentAdLayout, 9);
    }

    public MusicPlayerBindingAlt(DataBindingComponent bindingComponent, View view) {
        // No observed local fields, so onFieldChange has nothing to dispatch and always returns false.
        super(bindingComponent, view, 0);
        // Ten slots, 0 to 9; every cast below must match the view type found in that slot, or
        // construction throws ClassCastException.
        Object[] views = mapBindings(bindingComponent, view, 10, sIncludes, sViewsWithIds);
        this.appBarStub = new ViewStubProxy((ViewStub) views[3]);
        // Registers this binding as the stub's container before the stub is inflated.
        this.appBarStub.setContainingBinding(this);
        this.backgroundImage = (ImageView) views[2];
        this.bannerAdStaticContainer = (FrameLayout) views[8];
        this.bannerDivider = (View) views[7];
        this.bannerScrim = (View) views[6];
        this.bannerScrimStart = (Space) views[5];
        this.contentAdLayout = (LinearLayout) views[9];
        this.drawerLayout = (DrawerLayout) views[0];
        // Clears the tag that mapBindings read, leaving the view's tag empty; the coordinator gets
        // the same treatment.
        this.drawerLayout.setTag(null);
        this.coordinatorLayout = (CoordinatorLayout) views[1];
        this.coordinatorLayout.setTag(null);
        this.musicControlsStub = new ViewStubProxy((ViewStub) views[4]);
        this.musicControlsStub.setContainingBinding(this);
        // Stores this binding on the root view so it can later be looked up from that view.
        setRootTag(view);
        // Marks a bind as pending and schedules it, so the stubs are visited on the first pass.
        invalidateAll();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Accepts any id and stores nothing, so every call reports success.
        return true;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Clearing under the lock before processing the stubs means an invalidate arriving
            // mid-pass leaves a bind pending instead of being lost.
            this.mDirtyFlags = 0;
        }
        // A stub is handled only once it has a binding, so stubs that are still empty are skipped.
        if (this.appBarStub.getBinding() != null) {
            executeBindingsOn(this.appBarStub.getBinding());
        }
        if (this.musicControlsStub.getBinding() != null) {
            executeBindingsOn(this.musicControlsStub.getBinding());
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // A nonzero value keeps hasPendingBindings true until executeBindings runs again.
            this.mDirtyFlags = 0x1;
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
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
