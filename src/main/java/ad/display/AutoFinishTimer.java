/*
 * Waits the given time, then switches the owning loader from LOADING to TIMEOUT; the tick that
 * fires every second does nothing.
 */
package ad.display;

import android.os.CountDownTimer;

/**
 * 定时器，当广告超时未加载时，将状态设置为“超时”
 */
public final class AutoFinishTimer extends CountDownTimer{
    public final AdLoader2 owner;

    public AutoFinishTimer(AdLoader2 owner, long millisInFuture) {
        super(millisInFuture, 1000);
        this.owner = owner;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        //每隔1000毫秒回调一次
    }

    @Override
    public final void onFinish() {
        // Any other state is left as it is, so a load that has already ended keeps its result.
        if (owner.getLoadState() == AdState.LOADING) {
            owner.setLoadState(AdState.TIMEOUT);
        }
    }
}
