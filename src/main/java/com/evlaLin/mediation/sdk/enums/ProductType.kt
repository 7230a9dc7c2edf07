/*
 * Product kinds as three distinct values: INAPP, SUBS and COMBINED.
 */
package com.evlaLin.mediation.sdk.enums

enum class ProductType {
    INAPP, SUBS, COMBINED
}
