/*
 * Sends back presses to the activity's onCustomBackPress; the callback starts enabled, so it
 * handles back presses as soon as it is registered.
 */
package ui;

import androidx.activity.OnBackPressedCallback;

import com.evlaLin.mediation.dialog.BaseActivity;

public final class BackPressCallback extends OnBackPressedCallback {
    public final BaseActivity activity;


    public BackPressCallback(BaseActivity baseActivity) {
        super(true);
        this.activity = baseActivity;

    }

    @Override
    public void handleOnBackPressed() {
        this.activity.onCustomBackPress();
    }
}
