/*
 * Native ad placement; the middle constant is spelled TOP, unlike Bottom and Center.
 */
package com.evlaLin.mediation.sdk.enums

enum class NativePosition {
    Bottom, TOP, Center
}
