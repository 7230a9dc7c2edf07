/*
 * Counts down 16 seconds in one-second ticks that do nothing; on expiry it sets SdkCore's pending
 * flag, then calls checkAndStartSdk(false).
 */
package ad.show;

import android.os.CountDownTimer;

public final class TimeoutTimer extends CountDownTimer {
    public TimeoutTimer() {
        super(16000L, 1000L);
    }

    @Override // android.os.CountDownTimer
    public final void onFinish() {
        SdkCore.pendingFlag = true;
        SdkCore.checkAndStartSdk(false);
    }

    @Override // android.os.CountDownTimer
    public final void onTick(long j2) {
    }
}
