package com.ixlerel.dev529291.app900654;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.ForType;

/**
 * Host fidelity: Robolectric keeps managed dialogs in a map of its own, so it calls onPrepareDialog
 * only when it creates a dialog, its removeDialog leaves the dialog showing, and destroying the
 * activity or saving its state passes them by. Android's own showDialog, dismissDialog and
 * removeDialog run instead. Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class PreparingShadowActivity extends ShadowActivity {
    @ForType(value = Activity.class, direct = true)
    interface ManagedDialogs {
        boolean showDialog(int id, Bundle args);

        void dismissDialog(int id);

        void removeDialog(int id);
    }

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return reflector(ManagedDialogs.class, realActivity).showDialog(id, args);
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        reflector(ManagedDialogs.class, realActivity).dismissDialog(id);
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        reflector(ManagedDialogs.class, realActivity).removeDialog(id);
    }
}
