// Stand-in for Google Play services' Tasks: makes Tasks that have already finished.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new StandInTask<>(true, result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new StandInTask<>(true, null, e);
    }
}
