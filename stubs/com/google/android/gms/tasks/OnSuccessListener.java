package com.google.android.gms.tasks;

/** Stand-in (stubs/) for the Tasks API's OnSuccessListener. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
