/*
 * Runs the SDK's billing calls against one shared start-up. The first @Before seeds two owned,
 * acknowledged purchases, starts the host with a config of three products, and records every game
 * callback as a line in the shared `heard` list. Each test then makes an EvlaLinSdk billing call
 * and waits in that list for the callback line it expects. `mark` is where the current test's
 * lines begin, so earlier tests cannot satisfy its waits; tests that read start-up results wait
 * from 0. Server-side steps are driven by calling the response handlers and PurchaseTracker
 * directly with built responses and purchases.
 */
package com.evlaLin.mediation

import ad.show.SdkCore
import android.app.Activity
import app.ads.ApiClient
import app.ads.ackResponseHandler
import app.ads.dataCheckResponseHandler
import app.ads.handleOrderResponse
import app.ads.parseResponse
import app.purchase.PurchaseErrorHandler
import app.purchase.PurchaseTracker
import app.purchase.ResultListener
import app.purchase.ValidationCheck
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.StandInStore
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.GpConfig
import com.evlaLin.mediation.sdk.bean.ProduceBean
import com.evlaLin.mediation.sdk.bean.SDKConfig
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.models.BillingResponse
import com.evlaLin.mediation.sdk.models.PurchaseInfo
import com.google.gson.Gson
import example.HostExample
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The billing jobs through EvlaLinSdk after start-up, on the Play Billing stand-in (unpaid unless a test says so). */
@RunWith(RobolectricTestRunner::class)
class BillingTest {
    /**
     * These live in the companion because JUnit makes a new BillingTest for every test while the
     * SDK starts once, so the recorded callbacks and the started activity must outlive each
     * instance. The list is copy-on-write because callbacks can be appended from IO threads while
     * the test thread reads it.
     */
    companion object {
        val heard = java.util.concurrent.CopyOnWriteArrayList<String>()
        var activity: Activity? = null
    }

    private var mark = 0

    // One start per class (the SDK is started once per process): the config lists a consumable, a non-consumable
    // and a subscription; the account owns an acknowledged non-consumable and subscription, which the restore answers.
    @Before
    fun startWithProducts() {
        SdkCore.startTime = 0 // the 800 ms kept between two purchase calls
        mark = heard.size // what this test's calls make the listener hear comes after the mark
        // Later tests return here, after their mark is set, so the seeding and the start run only
        // once; seeding again would append the two purchases a second time.
        if (activity != null) return
        // This must come before HostExample.start, because the restore during start-up reads the
        // owned purchases.
        listOf("noads", "vip").forEach { StandInStore.ownedPurchases += purchase(it, acknowledged = true) }
        // The three lists hold consumables, non-consumables and subscriptions. The 2.99 price of
        // "noads" is the amount the pay-total test expects to be added.
        val gp = GpConfig(mutableListOf(ProduceBean("coins", "0.99")), mutableListOf(ProduceBean("noads", "2.99")),
            mutableListOf(ProduceBean("vip", "4.99")))
        // The example config is kept except for the app id and the product lists.
        val config = Gson().fromJson(HostExample.CONFIG, SDKConfig::class.java).copy(sdk_app_id = "app-1", gp_config = gp)
        activity = HostExample.start(HostExample.recorder(heard), config)
        // Resetting the mark after start-up puts the start-up callbacks before the first test's
        // mark.
        mark = heard.size
    }

    /**
     * The signature is empty. For "noads" this gives order "GPA.noads" and token "token-noads",
     * which the ack test passes back.
     */
    private fun purchase(id: String, acknowledged: Boolean) = Purchase(
        """{"orderId":"GPA.$id","productIds":["$id"],"purchaseToken":"token-$id","quantity":1,"acknowledged":$acknowledged}""", "")

    // Idles the main looper while the IO work runs, until the listener hears [callback] (after [from]).
    private fun await(callback: String, from: Int = mark) = HostExample.await(heard, callback, from)

    @Test
    fun setUpConnectsQueriesProductsAndRestoresPurchases() {
        // The wait starts from 0 because these callbacks came during start-up; 3 is the number of
        // configured products.
        assertEquals("onProductsFetched 3", await("onProductsFetched", 0))
        assertEquals("onPurchasedProductsFetched SUBS 2", await("onPurchasedProductsFetched SUBS", 0))
    }

    @Test
    fun getProductListAnswersTheConfiguredProducts() {
        assertEquals(setOf("coins", "noads", "vip"), EvlaLinSdk.getProductList().map { it.product }.toSet())
    }

    @Test
    fun purchaseEndsUnpaidAtTheOrderStep() {
        EvlaLinSdk.purchase(activity!!, "coins")
        // The regex accepts any code from 220000 to 220009, so the test does not depend on which
        // order-step failure occurs.
        assertTrue(await("onPurchaseFail coins").matches(Regex("onPurchaseFail coins 22000[0-9]")))
    }

    @Test
    fun subscribeEndsUnpaidAtTheOrderStep() {
        EvlaLinSdk.subscribe(activity!!, "vip", "")
        assertTrue(await("onPurchaseFail vip").matches(Regex("onPurchaseFail vip 22000[0-9]")))
    }

    @Test
    fun ackPurchaseReachesItsCallback() {
        EvlaLinSdk.ackPurchase("token-noads")
        assertEquals("onAckPurchaseCallBack false", await("onAckPurchaseCallBack"))
    }

    @Test
    fun requestUnAckOrderListReachesItsCallback() {
        EvlaLinSdk.requestUnAckOrderList()
        // The count is 0 because both seeded purchases are acknowledged.
        assertEquals("onUnAckPurchaseListFetched 0", await("onUnAckPurchaseListFetched"))
    }

    // The order server's answers, as their request callbacks hand them on: a success with an empty body ends as a parse failure
    @Test
    fun anEmptyAnswerFromTheOrderServerEndsAsAParseFailure() {
        // A 200 OK response with an empty body. The same Response object is handed to all four
        // handlers below.
        val answer = Response.Builder().request(Request.Builder().url("http://localhost/").build()).protocol(Protocol.HTTP_1_1)
            .code(200).message("OK").body("".toResponseBody()).build()
        val failures = mutableListOf<Int>()
        // Both listeners record only the code, so the final assert checks which failure codes came
        // back through listeners.
        val check = object : ValidationCheck {
            override fun check(success: Boolean, code: Int, message: String, purchaseTypeZero: Boolean) = failures.add(code)
        }
        val order = object : ResultListener {
            override fun onResult(code: Int, orderId: String, message: String, success: Boolean) { failures += code }
        }
        // These run on Main, so they execute when await idles the main looper.
        CoroutineScope(Dispatchers.Main).launch { parseResponse(answer) }
        CoroutineScope(Dispatchers.Main).launch { ackResponseHandler("token-1", answer) }
        CoroutineScope(Dispatchers.Main).launch { dataCheckResponseHandler(check, answer) }
        CoroutineScope(Dispatchers.Main).launch { ApiClient.handleOrderResponse(answer, "order-1", order) }
        // The parse and ack handlers report through game callbacks, while the data check and order
        // handler report through the two listeners.
        assertEquals("onUnAckPurchaseListFetched 0", await("onUnAckPurchaseListFetched"))
        assertEquals("onAckPurchaseCallBack false", await("onAckPurchaseCallBack"))
        // The codes are sorted so the order in which the coroutines finish does not matter.
        assertEquals(listOf(130003, 220004), failures.sorted())
    }

    @Test
    fun getPurchaseInfoListAnswersTheRestoredPurchases() {
        // This waits from 0 so the start-up restore has finished before the list is read.
        await("onPurchasedProductsFetched SUBS", 0)
        assertEquals(setOf("noads", "vip"), EvlaLinSdk.getPurchaseInfoList().map { it.product }.toSet())
    }

    @Test
    fun isNonConsumablePurchasedAnswersTheRestoredPurchase() {
        await("onPurchasedProductsFetched INAPP", 0)
        assertTrue(EvlaLinSdk.isNonConsumablePurchased("noads"))
        assertFalse(EvlaLinSdk.isNonConsumablePurchased("coins"))
    }

    @Test
    fun isSubscribeValidAnswersTheRestoredSubscription() {
        await("onPurchasedProductsFetched SUBS", 0)
        assertTrue(EvlaLinSdk.isSubscribeValid("vip"))
    }

    @Test
    fun purchaseOfAnUnlistedProductFailsAndQueriesTheProductsAgain() {
        EvlaLinSdk.purchase(activity!!, "gems")
        assertEquals("onPurchaseFail gems 120000", await("onPurchaseFail gems"))
        assertEquals("onProductsFetched 3", await("onProductsFetched"))
    }

    // The order server can't be reached, so the data check's success is played by its next step, reportPurchase
    @Test
    fun getPayTotalDollarsAddsAReportedPurchaseOnceAndItWaitsForItsAck() {
        // The cached product info is combined with an unacknowledged purchase, so the tracker
        // holds it as waiting for its ack.
        val info = PurchaseInfo(PurchaseTracker.productInfoCache.getValue("noads"), purchase("noads", acknowledged = false))
        val before = EvlaLinSdk.getPayTotalDollars()
        PurchaseTracker.reportPurchase(info, false, info.originalJson, false)
        PurchaseTracker.reportPurchase(info, true, info.originalJson, true) // the server's purchase_type 0: not counted
        // Worked example: before + 2.99 (the "noads" price) is added once across the two reports;
        // the 0.001 delta absorbs float rounding.
        assertEquals(before + 2.99f, EvlaLinSdk.getPayTotalDollars(), 0.001f)
        // Both reports still reach the game as a success callback, even though only one is
        // counted.
        assertEquals(2, heard.drop(mark).count { it == "onPurchaseSuccess noads" })
        EvlaLinSdk.requestUnAckOrderList()
        // The 1 is the unacknowledged "noads" purchase that the reports left in the tracker.
        assertEquals("onUnAckPurchaseListFetched 1", await("onUnAckPurchaseListFetched"))
        EvlaLinSdk.ackPurchase(info.purchaseToken)
        // Acking the token removes it from purchasesByToken, so an empty map shows that this was
        // the only entry.
        assertTrue(PurchaseTracker.purchasesByToken.isEmpty())
    }

    @Test
    fun anUnmappedPlayResponseStillEndsThePurchase() {
        // Code 99 is passed with a generic billing error to check that an unmapped Play response
        // still ends in a purchase failure.
        PurchaseErrorHandler.handle(PurchaseTracker.config!!, BillingResponse(ErrorType.BILLING_ERROR, "unknown", 99))
        // single() requires exactly one callback since the mark; \w* accepts any product id,
        // including none.
        assertTrue(heard.drop(mark).single().matches(Regex("onPurchaseFail \\w* 99")))
    }
}
