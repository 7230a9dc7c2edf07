/*
 * Resource flow directions, each with its lowercase string value: earned or spent.
 */
package com.evlaLin.mediation.sdk.enums

enum class MaxResourceType(val value: String) {
    EARNED("earned"), SPENT("spent")
}
