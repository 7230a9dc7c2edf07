package ad.show;

import java.util.Iterator;

public final class ConfigNameLookup {
    public static String getNameById(int code) {
        Iterator it = AdType.ENTRIES.iterator();
        Object obj = null;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            if (((AdType) next).id == code) {
                obj = next;
                break;
            }
        }
        AdType adType = (AdType) obj;
        String name = adType != null ? adType.name : null;
        return name == null ? AdType.DEFAULT.name : name;
    }
}
