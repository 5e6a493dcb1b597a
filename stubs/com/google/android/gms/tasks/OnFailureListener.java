package com.google.android.gms.tasks;

/** Stand-in (stubs/) for the Tasks API's OnFailureListener. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
