package ad.core;

import android.os.CountDownTimer;

public final class FinishTimer extends CountDownTimer {
    public final AdLoader2 owner;


    public FinishTimer(AdLoader2 owner, long millisInFuture) {
        super(millisInFuture, 1000);
        this.owner = owner;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // A load that is still running when the timer ends is marked as timed out.
        if (owner.state == AdState.LOADING) {
            owner.setState(AdState.TIMEOUT);
        }
    }
}
