/*
 * Keeps jobs in a map keyed by string: jobs are added by name, one job's value is looked up by
 * name, and all jobs are scanned to report whether any is running.
 */
package com.ironsource.adqualitysdk.sdk.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class TaskManager {

    Map<String, Job2> jobs = new HashMap();

    public TaskManager() {
        // A main-looper handler is created here, but the instance is not kept.
        new Handler(Looper.getMainLooper());
    }

    final void addJob(String str) {
        // An existing job under the same key is replaced by a new one.
        this.jobs.put(str, new Job2(str));
    }

    public interface Callback2 extends Listener {
    }

    public final synchronized boolean isIdle() {
        // Scans a copy of the values rather than the live map, and an empty map yields true.
        for (Job2 job : new ArrayList<>(this.jobs.values())) {
            if (job.isRunning()) {
                return false;
            }
        }
        return true;
    }

    final String getJobValue(String str) {
        Map<String, Job2> jobs = this.jobs;
        Job2 job2;
        if (jobs != null) {
            job2 = jobs.get(str);
        } else {
            job2 = null;
        }
        // An absent key or a null map gives null rather than throwing.
        if (job2 != null) {
            return job2.getValue();
        }
        return null;
    }
}
