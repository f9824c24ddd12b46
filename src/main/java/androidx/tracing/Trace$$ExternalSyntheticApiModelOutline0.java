/*
 * Static helpers that each forward one Android framework call on the object passed in: reading an
 * application context, setting accepted content MIME types, installing a window-insets listener,
 * and reporting a finished job. No state is kept between calls.
 */
package androidx.tracing;

import android.app.job.JobParameters;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.impl.background.systemjob.SystemJobService;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static Context m(SystemJobService service) {
        return service.getApplicationContext();
    }

    public static void m(EditorInfo info, String[] contentMimeTypes) {
        // The array reference is stored in the public field as given.
        info.contentMimeTypes = contentMimeTypes;
    }

    public static void m(DrawerLayout layout, View.OnApplyWindowInsetsListener listener) {
        layout.setOnApplyWindowInsetsListener(listener);
    }

    /**
     * Passing true for wantsReschedule asks the job scheduler to run the job again later; false
     * ends it.
     */
    public static void m(SystemJobService service, JobParameters parameters, boolean wantsReschedule) {
        service.jobFinished(parameters, wantsReschedule);
    }
}
