/*
 * Builds a test screen that shows billing state, lists cached products in three spinners by
 * product type, and wires buttons that start purchases, subscriptions, vibrations and a review
 * request through EvlaLinSdk. onViewCreated hands the inflated view to setupViews, which reads
 * PurchaseTracker and SdkCore once to fill the widgets. The spinner listeners and the purchase
 * handlers meet in the single selectedSku field. The purchase handlers also need
 * SdkCore.lastActivityRef to still hold an activity. The click handlers live in the companion
 * object and receive the fragment, root view or context they need as arguments.
 */
package com.evlaLin.mediation.test

import strings.StringDecoder
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.fragment.FragmentThreeSelectListener
import app.fragment.FragmentThreeSelectLogger
import app.fragment.FragmentThreeSelectNoop
import app.ui.ToggleChangeListener
import app.purchase.PurchaseTracker
import ad.show.SdkCore
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.enums.SkuProductType
import com.evlaLin.mediation.sdk.models.ProductInfo

class FragmentThree : Fragment() {

    // Set by the spinner selection listeners
    @JvmField
    var selectedSku: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false leaves adding the view to container to the fragment manager rather than
        // the inflater.
        return inflater.inflate(
            R.layout.wsdk_fragment_three,
            container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews runs here, after the view exists, because it finds every widget by id on that
        // view.
        setupViews(view)
    }

    fun setupViews(view: View) {
        // Without an attached context nothing is bound: the labels keep their layout text and no
        // listener is set.
        val context = context ?: return
        //结算初始化以及连接状态
        val tvBillingNeed = view.findViewById<TextView>(R.id.tv_billing_need)
        tvBillingNeed.text =
            if (PurchaseTracker.initialized) StringDecoder.decode(
                "",
                ""
            ) else StringDecoder.decode(
                "",
                ""
            )
        val tvBillingServiceStatus = view.findViewById<TextView>(R.id.tv_billing_service_status)
        // Billing counts as ready only when both conditions hold. A null config yields null, and
        // null == true is false, so the not-ready text is shown.
        val isBillingReady = PurchaseTracker.paused && PurchaseTracker.config?.isBillingReady() == true
        tvBillingServiceStatus.text =
            if (isBillingReady) StringDecoder.decode(
                "",
                ""
            ) else StringDecoder.decode(
                "",
                ""
            )
        val productInfoCache = PurchaseTracker.productInfoCache
        // The cache is read once here, so products added to it later appear only when setupViews
        // runs again. Each filter below keeps a single SkuProductType, so a product of any other
        // type shows in no spinner. A type with no products gives an empty spinner.
        val productInfoList = productInfoCache.values.toList()
        val filterConsume = productInfoList.filter { it.skuProductType == SkuProductType.CONSUMABLE }
        val filterConsumeName = filterConsume.map { it.product }
        //消耗型商品
        val spConsumeProduct = view.findViewById<Spinner>(R.id.sp_consume_product)
        val consumeAdapter =
            ArrayAdapter(
                context,
                android.R.layout.simple_spinner_item,
                filterConsumeName
            )
        consumeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spConsumeProduct.adapter = consumeAdapter
        spConsumeProduct.onItemSelectedListener = FragmentThreeSelectListener(this)
        val filterNonConsume =
            productInfoList.filter { it.skuProductType == SkuProductType.NON_CONSUMABLE }
        val filterNonConsumeName = filterNonConsume.map { it.product }
        //非消耗型商品
        val spNonConsumeProduct = view.findViewById<Spinner>(R.id.sp_non_consume_product)
        val nonConsumeAdapter =
            ArrayAdapter(
                context,
                android.R.layout.simple_spinner_item,
                filterNonConsumeName
            )
        nonConsumeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spNonConsumeProduct.adapter = nonConsumeAdapter
        spNonConsumeProduct.onItemSelectedListener = FragmentThreeSelectLogger(this)

        //订阅商品
        val filterSub =
            productInfoList.filter { it.skuProductType == SkuProductType.SUBSCRIPTION }
        val filterSubName = filterSub.map { it.product }
        val spSubProduct = view.findViewById<Spinner>(R.id.sp_sub_product)
        val subAdapter =
            ArrayAdapter(
                context,
                android.R.layout.simple_spinner_item,
                filterSubName
            )
        subAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spSubProduct.adapter = subAdapter
        spSubProduct.onItemSelectedListener = FragmentThreeSelectNoop(this)

        val tvConsumePurchase = view.findViewById<TextView>(R.id.tv_consume_purchase)
        // Each purchase click goes through a companion handler that returns silently when there is
        // no cached activity or no selected SKU.
        tvConsumePurchase.setOnClickListener { purchaseConsumable(this,it) }
        val tvNonConsumePurchase =
            view.findViewById<TextView>(R.id.tv_non_consume_purchase)
        tvNonConsumePurchase.setOnClickListener { purchaseNonConsumable(this,it) }
        val tvSubPurchase = view.findViewById<TextView>(R.id.tv_sub_purchase)
        tvSubPurchase.setOnClickListener { purchaseSubscription(this,it) }
        val btVibrateShort = view.findViewById<View>(R.id.bt_vibrate_short)
        // The root view is captured so the handler reads the EditText contents at click time, not
        // when the listener is set.
        btVibrateShort.setOnClickListener { vibrateShort(view,context,it) }
        val btVibrateLong = view.findViewById<View>(R.id.bt_vibrate_long)
        btVibrateLong.setOnClickListener { vibrateLong(view,context,it) }
        val btCancelVibrate = view.findViewById<View>(R.id.bt_cancel_vibrate)
        btCancelVibrate.setOnClickListener { cancelVibrate(it) }
        val btRequestReview = view.findViewById<View>(R.id.bt_review)
        btRequestReview.setOnClickListener { requestReview(this,it) }
        val cbLog = view.findViewById<CheckBox>(R.id.cb_log)
        // The saved debug flag is applied before the listener is attached, so restoring it does
        // not fire ToggleChangeListener.
        cbLog.isChecked = SdkCore.debugMode
        cbLog.setOnCheckedChangeListener(ToggleChangeListener())
    }




    companion object {

        const val DEFAULT_INDEX = 0

        //消耗型商品购买
        private fun purchaseConsumable(selectListener: FragmentThree,view: View) {
            // lastActivityRef is set in TestPanelActivity.onCreate and cleared in its onDestroy.
            // get() yields null after clearing or once the soft reference is reclaimed, and the
            // handler then returns.
            val cachedActivity = SdkCore.lastActivityRef.get() as Activity?
            val finalActivity = cachedActivity ?: return
            val finalSku = selectListener.selectedSku ?: return
            EvlaLinSdk.purchase(finalActivity, finalSku)
        }

        //非消耗型商品购买
        private fun purchaseNonConsumable(selectListener: FragmentThree,view: View) {
            val cachedActivity = SdkCore.lastActivityRef.get() as Activity?
            val finalActivity = cachedActivity ?: return
            val finalSku = selectListener.selectedSku ?: return
            EvlaLinSdk.purchase(finalActivity, finalSku)
        }

        //订阅商品购买
        private fun purchaseSubscription(selectListener: FragmentThree,view: View) {
            val cachedActivity = SdkCore.lastActivityRef.get() as Activity?
            val finalActivity = cachedActivity ?: return
            val finalSku = selectListener.selectedSku ?: return
            // This makes the same two checks as the one-time purchases but calls subscribe instead
            // of purchase.
            EvlaLinSdk.subscribe(finalActivity, finalSku,"")
        }

        private fun vibrateShort(view: View,context: Context,it: View?) {
            val shortTime =
                view.findViewById<EditText>(R.id.et_vibrate_short_time)
            val shortTimeStr = shortTime.text.toString()
            // An empty duration shows a toast and stops. Text that is present but not a number,
            // such as "abc", passes this check and is dropped silently at the vibrate call.
            if (TextUtils.isEmpty(shortTimeStr)) {
                Toast.makeText(context,
                    StringDecoder.decode("", ""),
                    Toast.LENGTH_SHORT).show()
                return
            }
            val shortAmplitude = view.findViewById<EditText>(R.id.et_vibrate_short_amplitude)
            val shortAmplitudeStr = shortAmplitude.text.toString()
            if (TextUtils.isEmpty(shortAmplitudeStr)) {
                Toast.makeText(context,
                    StringDecoder.decode("", ""),
                    Toast.LENGTH_SHORT).show()
                return
            }
            // Both conversions must succeed: "200" and "128" become 200L and 128. If either
            // returns null, the method ends with no vibration and no message.
            EvlaLinSdk.vibrate(shortTimeStr.toLongOrNull() ?: return, shortAmplitudeStr.toIntOrNull() ?: return)
        }

        private fun cancelVibrate(it: View?) {
            EvlaLinSdk.vibrateCancel()
        }

        private fun vibrateLong(view: View,context: Context,it: View?) {
            val longPattern =
                view.findViewById<EditText>(R.id.et_vibrate_long_pattern)
            val longPatternStr = longPattern.text.toString()
            if (TextUtils.isEmpty(longPatternStr)) {
                Toast.makeText(context,
                    StringDecoder.decode("", ""),
                    Toast.LENGTH_SHORT).show()
                return
            }
            val longAmplitudes =
                view.findViewById<EditText>(R.id.et_vibrate_long_amplitudes)
            val longAmplitudesStr = longAmplitudes.text.toString()
            if (TextUtils.isEmpty(longAmplitudesStr)) {
                Toast.makeText(context,
                    StringDecoder.decode("", ""),
                    Toast.LENGTH_SHORT).show()
                return
            }
            val longRepeat =
                view.findViewById<EditText>(R.id.et_vibrate_long_isRepeat)
            val longRepeatStr = longRepeat.text.toString()
            if (TextUtils.isEmpty(longRepeatStr)) {
                Toast.makeText(context,
                    StringDecoder.decode("", ""),
                    Toast.LENGTH_SHORT).show()
                return
            }
            // The text is split on a decoded separator and each piece is trimmed, so " 100"
            // becomes 100L. If any piece fails to parse, the return inside the inline map leaves
            // vibrateLong itself, and no pattern is sent.
            val longPatternTimes =
                longPatternStr.split(StringDecoder.decode("", ""))
                    .map { it.trim().toLongOrNull() ?: return }
                    .toLongArray()
            val longPatternAmplitudes =
                longAmplitudesStr.split(StringDecoder.decode("", ""))
                    .map { it.trim().toIntOrNull() ?: return }
                    .toIntArray()
            // The repeat field is parsed only here, so a non-numeric value also returns without a
            // toast.
            EvlaLinSdk.vibratePattern(longPatternTimes,
                longPatternAmplitudes,
                longRepeatStr.toIntOrNull() ?: return)
        }

        private fun requestReview(selectListener: FragmentThree,view: View) {
            // Unlike the purchase handlers, this uses the fragment's own host activity and ignores
            // lastActivityRef, so it acts only while the fragment is attached.
            val cachedActivity = selectListener.activity ?: return
            val finalActivity = cachedActivity
            EvlaLinSdk.requestReview(finalActivity)
        }
    }
}
