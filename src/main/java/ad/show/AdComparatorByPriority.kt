package ad.show

import ad.display.AdPlacement

// Orders ad placements by ad position, then by network, both descending (as the other version's pool does)
class AdComparatorByPriority : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int =
        compareByDescending<AdPlacement> { it.config.adPosition }.thenByDescending { it.config.business }
            .compare(a as AdPlacement, b as AdPlacement)
}
