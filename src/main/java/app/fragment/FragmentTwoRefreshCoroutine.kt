package app.fragment

import com.evlaLin.mediation.test.FragmentTwo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Periodically re-binds the fragment's view while the scope is active
class FragmentTwoRefreshCoroutine(val fragment: FragmentTwo) {
    suspend fun refresh(coroutineScope: CoroutineScope) {
        while (coroutineScope.isActive) {
            // refresh interval (ms)
            delay(5000)

            // skip binding if rootView is null
            fragment.rootView?.let { fragment.bindAdStatus(it) }
        }
    }
}
