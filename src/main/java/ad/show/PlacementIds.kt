/*
 * Holds nine placement ids decoded when the object loads, and tests whether a given id is one of
 * them by exact string equality.
 */
package ad.show

import strings.StringDecoder

object PlacementIds {
    val PLACEMENT_ID_1 = StringDecoder.decode("", "")
    val PLACEMENT_ID_2 = StringDecoder.decode("", "")
    val PLACEMENT_ID_3 = StringDecoder.decode("", "")
    val PLACEMENT_ID_4 = StringDecoder.decode("", "")
    val PLACEMENT_ID_5 = StringDecoder.decode("", "")
    val PLACEMENT_ID_6 = StringDecoder.decode("", "")
    val PLACEMENT_ID_7 = StringDecoder.decode("", "")
    val PLACEMENT_ID_8 = StringDecoder.decode("", "")

    /**
     * Property initializers and init blocks run in declaration order, so this decode runs after
     * ids 1–8 and before id 9.
     */
    init {
        // Decoded once at load time; the result is not kept.
        StringDecoder.decode("", "")
    }

    val PLACEMENT_ID_9 = StringDecoder.decode("", "")

    /**
     * Returns true only for a case-sensitive exact match with one of the nine ids; any other
     * string gives false.
     */
    fun isKnownPlacement(placementId: String): Boolean {
        return placementId == PLACEMENT_ID_1 ||
               placementId == PLACEMENT_ID_2 ||
               placementId == PLACEMENT_ID_3 ||
               placementId == PLACEMENT_ID_4 ||
               placementId == PLACEMENT_ID_5 ||
               placementId == PLACEMENT_ID_6 ||
               placementId == PLACEMENT_ID_7 ||
               placementId == PLACEMENT_ID_8 ||
               placementId == PLACEMENT_ID_9
    }
}
