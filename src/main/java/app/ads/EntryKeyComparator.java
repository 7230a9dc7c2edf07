/*
 * Orders map entries by their String keys using Kotlin's compareValues, so a null key sorts before
 * any non-null key; an entry whose key is not a String throws ClassCastException.
 */
package app.ads;

import java.util.Comparator;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;

public final class EntryKeyComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        String key1 = (String) ((Map.Entry) o1).getKey();
        String key2 = (String) ((Map.Entry) o2).getKey();
        return ComparisonsKt.compareValues(key1, key2);
    }
}
