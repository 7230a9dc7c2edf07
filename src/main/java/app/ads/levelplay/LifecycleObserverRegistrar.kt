/*
 * Adds a NativeAdController as an observer of the process-wide lifecycle owned by
 * ProcessLifecycleOwner.
 */
package app.ads.levelplay

import androidx.lifecycle.ProcessLifecycleOwner

/**
 * 生命周期观察者注册器
 */
object LifecycleObserverRegistrar {
    /**
     * 注册生命周期观察者
     */
    fun register(observer: NativeAdController) {
        ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
    }
}
