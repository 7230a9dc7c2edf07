/*
 * Adds the given NativeAdManager as an observer of the app-wide process lifecycle when register is
 * called.
 */
package ads2

import androidx.lifecycle.ProcessLifecycleOwner

class ProcessLifecycleRegistrar(private val observer: NativeAdManager) {
    fun register() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
    }
}
