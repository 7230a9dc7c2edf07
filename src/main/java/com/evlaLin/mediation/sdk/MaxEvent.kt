/*
 * Holds event-name constants as @JvmField, so Java callers read them as static fields. Each value
 * is computed once by StringDecoder when MaxEvent is first accessed.
 */
package com.evlaLin.mediation.sdk

import strings.StringDecoder

object MaxEvent {
    @JvmField
    val level_start = StringDecoder.decode("", "");

    @JvmField
    val level_complete = StringDecoder.decode("", "");

    @JvmField
    val rewarded_ad_opportunity = StringDecoder.decode("", "");

    @JvmField
    val virtual_resource_transaction = StringDecoder.decode("", "");

    @JvmField
    val tutorial_complete = StringDecoder.decode("", "");

    @JvmField
    val energy_depleted = StringDecoder.decode("", "");

    @JvmField
    val use_prop = StringDecoder.decode("", "");

    @JvmField
    val game_shop_enter = StringDecoder.decode("", "");
}
