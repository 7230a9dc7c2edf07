// Stand-in for Play's in-app review (the Play Store app is absent here): requestReviewFlow and launchReviewFlow complete unsuccessfully, as without the store.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Tasks.forException(storeAbsent());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return Tasks.forException(storeAbsent());
            }
        };
    }

    private static ApiException storeAbsent() {
        return new ApiException(new Status(-1, "The Play Store app is not installed"));
    }
}
