package ads

import androidx.lifecycle.ProcessLifecycleOwner

/**
 * Registers the [NativeAdController] as a lifecycle observer
 * through [ProcessLifecycleOwner].
 */
class LifecycleObserverRoutine(private val adInfo: NativeAdController) {

    
    fun start() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(adInfo)
    }
}
