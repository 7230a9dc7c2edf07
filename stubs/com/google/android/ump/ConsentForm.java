// Stand-in for Google UMP's ConsentForm: holds the listener told when the (never required) consent form is done.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
