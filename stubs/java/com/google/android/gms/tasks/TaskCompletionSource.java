// Stand-in for Google Play services' TaskCompletionSource: nothing ever completes its Task, so that
// Task stays pending for good.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new StandInTask<>(false, null, null);

    public Task<TResult> getTask() {
        return task;
    }
}
