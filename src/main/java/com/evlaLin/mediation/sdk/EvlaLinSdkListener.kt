package com.evlaLin.mediation.sdk

import com.evlaLin.mediation.sdk.bean.GameStrategy
import com.evlaLin.mediation.sdk.bean.LoginResponse
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.LoginState
import com.evlaLin.mediation.sdk.enums.ProductType
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo

/**
 * Callbacks from the SDK to the game client.
 */
interface EvlaLinSdkListener {
    
    // ===== Login Callback =====
    fun onSdkLogin(isSuccess: Boolean, response: LoginResponse?, errorMsg: String?)
    
    // ===== GP Login Callback =====
    fun onGpLoginCallBack(loginState: LoginState, msg: String?)

    // ===== Ad Callbacks =====
    fun onBannerShow(adScene: String)
    fun onBannerRemoved(adScene: String)
    fun onBannerShowFail(adScene: String, adErrorCode: AdErrorCode)

    fun onNativeShow(adScene: String)
    fun onNativeRemoved(adScene: String)
    fun onNativeShowFail(adScene: String, adErrorCode: AdErrorCode)

    fun onInterstitialShow(adScene: String)
    fun onInterstitialClose(adScene: String)
    fun onInterstitialShowFail(adScene: String, adErrorCode: AdErrorCode)

    fun onRewardVideoShow(adScene: String)
    fun onRewardVideoClose(adScene: String, isUserRewarded: Boolean)
    fun onRewardVideoShowFail(adScene: String, adErrorCode: AdErrorCode)

    // ===== Billing Callbacks =====
    
    /**
     * Called when a purchase completes successfully.
     * 
     * @param purchases Purchase information
     */
    fun onPurchaseSuccess(purchases: PurchaseInfo)
    
    /**
     * Called when a purchase fails.
     * 
     * @param productId The product ID that failed to purchase
     * @param errorCode Error code
     * @param errorTypeName Error type name
     * @param errorMsg Error message
     */
    fun onPurchaseFail(productId: String, errorCode: Int, errorTypeName: String, errorMsg: String)
    
    /**
     * Called when a purchase is acknowledged.
     * 
     * @param isSuccess Whether the acknowledgement was successful
     * @param errorMsg Error message
     */
    fun onAckPurchaseCallBack(isSuccess: Boolean, errorMsg: String?)
    
    /**
     * Called when purchased products are fetched.
     * 
     * @param productType Type of products fetched
     * @param purchases List of purchases
     */
    fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>)
    
    /**
     * Called when unacknowledged purchases are fetched.
     * 
     * @param unAckPurchaseList List of purchases that need acknowledgement
     */
    fun onUnAckPurchaseListFetched(unAckPurchaseList: List<UnAckOrderBean>)
    
    /**
     * Called when product details are fetched.
     * 
     * @param productList List of product information
     */
    fun onProductsFetched(productList: List<ProductInfo>)

    // ===== Push Message Callback =====
    
    /**
     * Called when user clicks on a push notification.
     * 
     * @param pushId Push message id
     */
    fun onPushMessageClick(pushId: String)

    // ===== Strategy Update Callback =====
    
    /**
     * Called when game strategies are updated.
     * 
     * @param isSuccess Whether the update was successful
     * @param strategyMap Map of strategies
     */
    fun onGameStrategyUpdate(isSuccess: Boolean, strategyMap: Map<String, GameStrategy>)

    // ===== Tracking Callbacks =====
    
    /**
     * Called when attribution tracking completes.
     * 
     * @param isSuccess Whether tracking was successful
     * @param network Attribution network name
     * @param campaign Campaign name
     * @param adGroup Ad group name or ID
     * @param creative Creative name or ID
     */
    fun onAdjustCallBack(isSuccess: Boolean, network: String?, campaign: String?, adGroup: String?, creative: String?)
    /**
     * Called when user data transfer completes.
     * 
     * @param oldGaid Old Google Advertising ID
     * @param newGaid New Google Advertising ID
     */
    fun onDataTransferCallBack(oldGaid: String?, newGaid: String?)

    // ===== Other Callbacks =====
    
    /**
     * Called when in-app review trigger fails.
     * 
     * @param errorMsg Failure message
     */
    fun onReviewTriggerFail(errorMsg: String?)
}
