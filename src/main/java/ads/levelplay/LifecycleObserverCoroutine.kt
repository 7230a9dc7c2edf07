/*
 * Adds the native ad controller as an observer of the whole process lifecycle.
 */
package ads.levelplay

import androidx.lifecycle.ProcessLifecycleOwner

suspend fun registerLifecycleObserver(adState: NativeAdController) {
    ProcessLifecycleOwner.get().lifecycle.addObserver(adState)
}
