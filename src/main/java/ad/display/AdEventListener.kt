package ad.display

import com.evlaLin.mediation.sdk.enums.AdErrorCode

// What a placement's tracker tells the show that bound it: shown, show failed (with its code), closed
interface AdEventListener {
    fun onShown(placementId: String)

    fun onShowFailed(placementId: String, error: AdErrorCode)

    fun onClosed(placementId: String, isPurchased: Boolean)
}
