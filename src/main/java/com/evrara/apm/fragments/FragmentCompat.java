/*
 * Static helper that commits a FragmentTransaction with commitNow, which runs it synchronously
 * instead of scheduling it.
 */
package com.evrara.apm.fragments;

import android.annotation.TargetApi;
import android.support.v4.app.FragmentTransaction;

/**
 * Wrapper around FragmentTransaction.commitNow, annotated for API 24.
 */
@TargetApi(24)
public class FragmentCompat {
    public static void commitNow(FragmentTransaction transaction) {
        transaction.commitNow();
    }
}
