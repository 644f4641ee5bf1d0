package com.ixlerel.dev529291.app900654;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Hands the bound service's instance to a client in the same process. The reference is weak, so a
 * client holding the binder does not keep a destroyed service alive; get() may return null.
 */
public class ServiceBinder<T> extends Binder {
    public final WeakReference<T> service;

    public ServiceBinder(T service) {
        this.service = new WeakReference<T>(service);
    }
}
