/*
 * Maps a numeric ad type id to its name by scanning the AdType entries and stopping at the first
 * whose id matches.
 */
package ad.show;

import java.util.Iterator;

import strings.StringDecoder;

public final class ConfigNameLookup {
    public static String getNameById(int code) {
        Iterator it = AdType.getEntries().iterator();
        Object obj = null;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            if (((AdType) next).getTypeId() == code) {
                obj = next;
                break;
            }
        }
        AdType adType = (AdType) obj;
        // An id with no matching entry, or a match whose name is null, falls through to a decoded
        // fallback string, so the result is never null.
        String name = adType != null ? adType.getTypeName() : null;
        return name == null ? StringDecoder.decode("", "") : name;
    }
}
