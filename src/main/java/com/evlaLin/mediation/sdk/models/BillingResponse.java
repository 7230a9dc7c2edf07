/*
 * Immutable result of a billing operation that holds an ErrorType, a numeric response code and a
 * debug message. It is built either from explicit values or from a Play Billing BillingResult, and
 * toString joins the three fields with decoded labels between them.
 */
package com.evlaLin.mediation.sdk.models;

import strings.StringDecoder;

import com.android.billingclient.api.BillingResult;
import com.evlaLin.mediation.sdk.enums.ErrorType;

public class BillingResponse {

    private final ErrorType errorType;
    private final String debugMessage;
    private final int responseCode;

    public BillingResponse(ErrorType errorType, String debugMessage, int responseCode) {
        this.errorType = errorType;
        this.debugMessage = debugMessage;
        this.responseCode = responseCode;
    }

    /**
     * Copies the message and the code out of the BillingResult once, so this object does not
     * follow later changes to it; a null BillingResult throws NullPointerException.
     */
    public BillingResponse(ErrorType errorType, BillingResult billingResult) {
        this(errorType, billingResult.getDebugMessage(), billingResult.getResponseCode());
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return StringDecoder.decode(""
                ,""
        )+ errorType
                +StringDecoder.decode("", ""
        )+ responseCode
                +StringDecoder.decode("", ""
        )+ debugMessage;
    }
}
