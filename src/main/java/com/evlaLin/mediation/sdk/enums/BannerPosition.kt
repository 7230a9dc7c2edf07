/*
 * Where a banner is placed on screen: bottom, top or centre.
 */
package com.evlaLin.mediation.sdk.enums

enum class BannerPosition {
    Bottom, Top, Center
}
