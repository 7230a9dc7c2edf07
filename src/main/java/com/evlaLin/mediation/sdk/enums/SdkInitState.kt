/*
 * The SDK's three start-up states: NONE, FAIL and SUCCESS.
 */
package com.evlaLin.mediation.sdk.enums

enum class SdkInitState {
    NONE, FAIL, SUCCESS
}
