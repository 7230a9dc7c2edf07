// Stand-in for play-services-auth's GoogleSignInClient: its sign-in intent names a screen that isn't in this build; nobody is signed in to sign out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(context.getPackageName());
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
