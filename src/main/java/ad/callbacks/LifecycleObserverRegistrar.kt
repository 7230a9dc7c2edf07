/*
 * Adds the shared AppForegroundObserver to the process-wide lifecycle so it receives app state
 * changes.
 */
package ad.callbacks

import androidx.lifecycle.ProcessLifecycleOwner

internal fun registerLifecycleObserver() {
    ProcessLifecycleOwner.get().lifecycle.addObserver(AppForegroundObserver.instance)
}
