/*
 * Registers the native ad holder as an observer of the whole app process lifecycle.
 */
package app.ads

import androidx.lifecycle.ProcessLifecycleOwner

internal class LifecycleObserverRegistrar(private val adHolder: NativeAdHolder) {

  fun register() {
    ProcessLifecycleOwner.get().lifecycle.addObserver(adHolder)
  }
}
