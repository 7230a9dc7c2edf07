/*
 * Whether a feature is supported, disconnected or not supported.
 */
package com.evlaLin.mediation.sdk.enums

enum class SupportState {
    SUPPORTED, DISCONNECTED, NOT_SUPPORTED
}
