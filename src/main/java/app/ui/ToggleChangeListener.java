/*
 * Copies a switch's checked state into SdkCore.debugMode, turning debug mode on or off each time
 * the switch changes.
 */
package app.ui;

import ad.show.SdkCore;

import android.app.Application;
import android.widget.CompoundButton;

/**
 * 切换监听器，用于监听开关状态的变化。
 */
public final class ToggleChangeListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Application application = SdkCore.application;
        SdkCore.debugMode = isChecked;
    }
}
