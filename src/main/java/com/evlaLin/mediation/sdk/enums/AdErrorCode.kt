/*
 * Defines an error value that pairs a numeric code with a message, along with named codes for ad
 * show and fill failures. It also holds a private table that maps each named code to a default
 * message. Callers build instances through create or fromCode, which both read that table and fall
 * back to a generic message for unknown codes. toString formats the code and message through
 * StringAppender.
 */
package com.evlaLin.mediation.sdk.enums

import strings.StringDecoder as StringLookup
import app.serial.StringAppender

/**
 * Because message is a var in a data class, changing it after creation also changes equals and
 * hashCode, so a changed instance should not be left as a set member or map key.
 */
data class AdErrorCode(val code: Int, var message: String) {

    companion object {
        // Display error codes
        const val CODE_SHOW_FAILED_AD_FAIL = 10000001
        /**
         * Show-failure codes run from 10000001 to 10000020 without gaps, and each one also needs
         * an entry in defaultErrorCodes to get its own message.
         */
        const val CODE_SHOW_FAILED_FULL_AD_SHOWING = 10000002
        const val CODE_SHOW_FAILED_AD_NOT_READY = 10000003

        // Configuration error codes
        const val CODE_SHOW_FAILED_CONFIG_SWITCH_OFF = 10000004
        const val CODE_SHOW_FAILED_CONFIG_LEVEL = 10000005
        const val CODE_SHOW_FAILED_CONFIG_PLAY_TIME = 10000006
        const val CODE_SHOW_FAILED_CONFIG_IMPRESSION_INTERVAL = 10000007
        const val CODE_SHOW_FAILED_CONFIG_LEVEL_INTERVAL = 10000008
        const val CODE_SHOW_FAILED_CONFIG_DAILY_LIMIT = 10000009
        const val CODE_SHOW_FAILED_NO_CONFIG = 10000010
        const val CODE_SHOW_FAILED_CONFIG_LAUNCH_TIMES = 10000011

        const val CODE_SHOW_FAILED_REMOVE_AD = 10000012
        const val CODE_SHOW_FAILED_SHORT_DEVICE = 10000013

        // Interval control error codes
        const val CODE_SHOW_FAILED_CONFIG_TIMES_INTERVAL = 10000014
        const val CODE_SHOW_FAILED_CONFIG_DAY_INTERVAL = 10000015

        // SDK related error codes
        const val CODE_SHOW_FAILED_SDK_NOT_INIT = 10000016
        const val CODE_SHOW_FAILED_AD_SDK_NOT_INIT = 10000017
        const val CODE_SHOW_FAILED_AD_SDK_INIT_FAIL = 10000018

        /**
         * Fill failures use a separate range starting at 30000001, so code ranges are not strictly
         * ordered by declaration.
         */
        const val CODE_FILL_FAILED_ACTIVITY_NULL = 30000001

        // Rewarded-Interstitial impression interval
        const val CODE_SHOW_FAILED_CONFIG_RV_INTER_IMPRESSION_INTERVAL = 10000019

        /**
         * A new code must not reuse an existing value, because mapOf keeps only the last pair for
         * a duplicate key and one message would silently replace the other.
         */
        const val CODE_SHOW_FAILED_INTER_LOSE_NATIVE = 10000020

        // Default error messages
        private val defaultErrorCodes = mapOf(
            CODE_SHOW_FAILED_AD_FAIL to StringLookup.decode("", ""),
            CODE_SHOW_FAILED_FULL_AD_SHOWING to StringLookup.decode("", ""),
            CODE_SHOW_FAILED_AD_NOT_READY to StringLookup.decode("", ""),
            CODE_SHOW_FAILED_CONFIG_SWITCH_OFF to StringLookup.decode("", ""),
            CODE_SHOW_FAILED_CONFIG_LEVEL to StringLookup.decode("", ""),
            CODE_SHOW_FAILED_CONFIG_PLAY_TIME to StringLookup.decode("", ""),
            CODE_SHOW_FAILED_CONFIG_IMPRESSION_INTERVAL to StringLookup.decode("", ""),
            CODE_SHOW_FAILED_CONFIG_LEVEL_INTERVAL to StringLookup.decode("", ""),
            CODE_SHOW_FAILED_CONFIG_DAILY_LIMIT to StringLookup.decode("", ""),
            CODE_SHOW_FAILED_NO_CONFIG to StringLookup.decode("", ""),
            CODE_SHOW_FAILED_CONFIG_LAUNCH_TIMES to StringLookup.decode("", ""),
            CODE_SHOW_FAILED_REMOVE_AD to StringLookup.decode("", ""),
            CODE_SHOW_FAILED_SHORT_DEVICE to StringLookup.decode("", ""),
            CODE_SHOW_FAILED_CONFIG_TIMES_INTERVAL to StringLookup.decode("", ""),
            CODE_SHOW_FAILED_CONFIG_DAY_INTERVAL to StringLookup.decode("", ""),
            CODE_SHOW_FAILED_SDK_NOT_INIT to StringLookup.decode("", ""),
            CODE_SHOW_FAILED_AD_SDK_NOT_INIT to StringLookup.decode("", ""),
            CODE_SHOW_FAILED_AD_SDK_INIT_FAIL to StringLookup.decode("", ""),
            CODE_FILL_FAILED_ACTIVITY_NULL to StringLookup.decode("", ""),
            CODE_SHOW_FAILED_CONFIG_RV_INTER_IMPRESSION_INTERVAL to StringLookup.decode("", ""),
            CODE_SHOW_FAILED_INTER_LOSE_NATIVE to StringLookup.decode("", "")
        )

        /**
         * The message is chosen by precedence: a non-null customMessage always wins, even if it is
         * empty. Otherwise the table entry is used, and otherwise the generic fallback. For
         * example, create(10000003) uses the table text, and create(42, "x") gives message "x".
         */
        fun create(code: Int, customMessage: String? = null): AdErrorCode {
            val message = customMessage ?: defaultErrorCodes[code] ?: StringLookup.decode("", "")
            return AdErrorCode(code, message)
        }

        /**
         * Same result as create(code) with no custom message, so an unknown code still returns an
         * instance with the fallback message instead of throwing.
         */
        fun fromCode(code: Int): AdErrorCode {
            return AdErrorCode(code, defaultErrorCodes[code] ?: StringLookup.decode("", ""))
        }
    }


    /**
     * The prefix is built from decoded text, the code and more decoded text. It is then passed
     * with message and ')' to appendWithSeparator, which decides the final layout.
     */
    override fun toString(): String {
        return StringAppender.appendWithSeparator(
            StringBuilder()
                .append(StringLookup.decode("", "")).append(code)
                .append(StringLookup.decode("", "")),
            message, ')'
        )
    }
}
