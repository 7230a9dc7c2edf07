/*
 * Flattens a Play Billing ProductDetails into immutable fields: the product identity, a single
 * display price, and a JSON string of subscription offers. The constructor chooses the price
 * source by SkuProductType, so subscriptions take their price from the offer list and other types
 * from the one-time offer. parseOfferDetails turns every subscription offer and its pricing phases
 * into JSON. The original ProductDetails is kept for callers that need the full data.
 */
package com.evlaLin.mediation.sdk.models;

import strings.StringDecoder;

import app.device.AppLogger;

import com.android.billingclient.api.ProductDetails;
import com.evlaLin.mediation.sdk.enums.SkuProductType;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfo {

    private final String product, description, title, type, name, formattedPrice, priceCurrencyCode, subscriptionOfferJson;
    private final long priceAmountMicros;
    private final SkuProductType skuProductType;
    private final ProductDetails productDetails;

    /**
     * The identity fields must be assigned before parseOfferDetails runs, because that method
     * reads the product field.
     */
    public ProductInfo(SkuProductType skuProductType, ProductDetails productDetails) {
        this.skuProductType = skuProductType;
        this.productDetails = productDetails;

        this.product = productDetails.getProductId();
        this.description = productDetails.getDescription();
        this.title = productDetails.getTitle();
        this.type = productDetails.getProductType();
        this.name = productDetails.getName();

        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailList = productDetails.getSubscriptionOfferDetails();
        // Only SUBSCRIPTION reads subscription offers; every other type goes to the one-time offer
        // branch, even if the details also carry subscription offers.
        if (skuProductType == SkuProductType.SUBSCRIPTION) {
            // With no offers, the price falls back to an empty string, zero micros and an empty
            // currency code, so the getters never return null in this case.
            if (subscriptionOfferDetailList == null || subscriptionOfferDetailList.isEmpty()) {
                this.formattedPrice = "";
                this.priceAmountMicros = 0;
                this.priceCurrencyCode = "";
            } else {
                // Takes the first pricing phase of the first offer, which may be an introductory
                // phase rather than the recurring price.
                List<ProductDetails.PricingPhase> pricingPhaseList = subscriptionOfferDetailList.get(0).getPricingPhases().getPricingPhaseList();
                if (pricingPhaseList.isEmpty()) {
                    this.formattedPrice = "";
                    this.priceAmountMicros = 0;
                    this.priceCurrencyCode = "";
                } else {
                    // Micros are the price times one million, so a price of 1.99 arrives as
                    // 1990000.
                    ProductDetails.PricingPhase pricingPhase = pricingPhaseList.get(0);
                    this.formattedPrice = pricingPhase.getFormattedPrice();
                    this.priceAmountMicros = pricingPhase.getPriceAmountMicros();
                    this.priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                }
            }
            // Built from the whole offer list, so it may hold more offers than the single price
            // chosen above.
            this.subscriptionOfferJson = parseOfferDetails(subscriptionOfferDetailList);
        } else {
            // Details without a one-time offer get the same empty-string and zero fallback as
            // subscriptions.
            if (oneTimePurchaseOfferDetails == null) {
                this.formattedPrice = "";
                this.priceAmountMicros = 0;
                this.priceCurrencyCode = "";
            } else {
                this.formattedPrice = oneTimePurchaseOfferDetails.getFormattedPrice();
                this.priceAmountMicros = oneTimePurchaseOfferDetails.getPriceAmountMicros();
                this.priceCurrencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
            }
            // Non-subscription products always report an empty JSON array, "[]", and never a null
            // string.
            this.subscriptionOfferJson = new JSONArray().toString();
        }
    }

    /**
     * Builds one JSON object per offer, in list order, with the product id, the offer token, the
     * offer id, the tags and the base plan id, plus a nested array holding one object per pricing
     * phase. It returns "[]" for a null or empty list.
     */
    private String parseOfferDetails(List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailList) {
        JSONArray globeJSONArray = new JSONArray();
        if (subscriptionOfferDetailList != null) {
            for (int i = 0; i < subscriptionOfferDetailList.size(); i++) {
                ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = subscriptionOfferDetailList.get(i);
                // The try wraps each offer on its own, so a JSONException drops only that offer
                // and the loop goes on with the next one.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(StringDecoder.decode("", ""), product);
                    jsonObject.put(StringDecoder.decode("", ""), subscriptionOfferDetails.getOfferToken());
                    jsonObject.put(StringDecoder.decode("", ""), subscriptionOfferDetails.getOfferId());
                    jsonObject.put(StringDecoder.decode("", ""), subscriptionOfferDetails.getOfferTags());
                    jsonObject.put(StringDecoder.decode("", ""), subscriptionOfferDetails.getBasePlanId());

                    // Unlike the constructor, this loop handles every phase, so a trial followed
                    // by a recurring phase gives two entries in order.
                    List<ProductDetails.PricingPhase> pricingPhaseList = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList();

                    JSONArray jsonArray = new JSONArray();
                    for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                        JSONObject itemJSONObject = new JSONObject();
                        itemJSONObject.put(StringDecoder.decode("", ""), pricingPhase.getFormattedPrice());
                        itemJSONObject.put(StringDecoder.decode("", ""), pricingPhase.getBillingPeriod());
                        itemJSONObject.put(StringDecoder.decode("", ""), pricingPhase.getRecurrenceMode());
                        itemJSONObject.put(StringDecoder.decode("", ""), pricingPhase.getPriceCurrencyCode());
                        itemJSONObject.put(StringDecoder.decode("", ""), pricingPhase.getPriceAmountMicros());
                        itemJSONObject.put(StringDecoder.decode("", ""), pricingPhase.getBillingCycleCount());

                        jsonArray.put(itemJSONObject);
                    }

                    jsonObject.put(StringDecoder.decode("", ""), jsonArray);

                    globeJSONArray.put(jsonObject);
                } catch (JSONException e) {
                    AppLogger.logErrorWithTag(AppLogger.tag, StringDecoder.decode("", ""
                    )+e.getMessage());
                }
            }
        }

        // Serialized once at construction; getSubscriptionOfferJson returns this same string and
        // does not rebuild it.
        return globeJSONArray.toString();
    }

    public String getDescription() {
        return description;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getName() {
        return name;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getProduct() {
        return product;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public SkuProductType getSkuProductType() {
        return skuProductType;
    }

    public String getSubscriptionOfferJson() {
        return subscriptionOfferJson;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
