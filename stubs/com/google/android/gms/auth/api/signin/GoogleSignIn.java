// Stand-in for play-services-auth's GoogleSignIn (sign-in is a service not rebuilt): a client for the sign-in intent, and the result read from the Intent handed back.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    // The result extras a sign-in screen hands back: the signed-in account, or the status of the failure.
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        GoogleSignInAccount account = data.getParcelableExtra("googleSignInAccount");
        if (account != null) {
            return Tasks.forResult(account);
        }
        Status status = data.getParcelableExtra("googleSignInStatus");
        return Tasks.forException(new ApiException(status != null ? status : Status.RESULT_INTERNAL_ERROR));
    }
}
