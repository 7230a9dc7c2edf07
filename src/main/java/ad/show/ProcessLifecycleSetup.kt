/*
 * Registers AppLifecycleTracker with the process-wide lifecycle, so it receives the app's
 * foreground and background changes.
 */
package ad.show

import androidx.lifecycle.ProcessLifecycleOwner

/**
 * 设置进程生命周期观察者
 *
 * 监听进程级别的前后台切换
 */
class ProcessLifecycleSetup {
    /**
     * 观察进程生命周期变化
     */
    fun observeProcess() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleTracker)
    }
}
