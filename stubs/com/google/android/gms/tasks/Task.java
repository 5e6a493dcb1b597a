package com.google.android.gms.tasks;

/**
 * Stand-in (stubs/) for the Tasks API's Task. The stand-ins that return one finish their work
 * first, so a listener is called as soon as it is added: with the result, or with the failure.
 */
public class Task<TResult> {
    private final TResult result;
    private final Exception failure;

    public Task(TResult result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (failure == null) listener.onSuccess(result);
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (failure != null) listener.onFailure(failure);
        return this;
    }
}
