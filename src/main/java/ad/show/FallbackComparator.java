/*
 * Orders ad placements by the given priority comparator first and falls back to the loaders' ecpm
 * only when that comparator returns 0.
 */
package ad.show;

import java.util.Comparator;

import ad.display.AdLoader2;
import ad.display.AdPlacement;

import kotlin.comparisons.ComparisonsKt;

public final class FallbackComparator implements Comparator {
    public final AdComparatorByPriority primary;

    public FallbackComparator(AdComparatorByPriority adComparatorByPriority) {
        this.primary = adComparatorByPriority;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        int compare = this.primary.compare(obj, obj2);
        if (compare != 0) {
            return compare;
        }
        // Arguments are swapped so higher ecpm comes first: obj at 2.0 against obj2 at 1.5 gives
        // compareValues(1.5, 2.0), a negative result; a missing loader is null, which sorts last.
        AdLoader2 adLoader2 = ((AdPlacement) obj2).loader;
        Double d = adLoader2 != null ? Double.valueOf(adLoader2.ecpm) : null;
        AdLoader2 adLoader22 = ((AdPlacement) obj).loader;
        return ComparisonsKt.compareValues(d, adLoader22 != null ? Double.valueOf(adLoader22.ecpm) : null);
    }
}
