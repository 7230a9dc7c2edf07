/*
 * Builds a table from SdkInitState ordinals to case numbers 1, 2 and 3 for NONE, FAIL and SUCCESS.
 */
package ad.show;

import com.evlaLin.mediation.sdk.enums.SdkInitState;

public abstract class SdkInitStateMapA {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[SdkInitState.values().length];
        // Each entry is guarded so a constant missing from the runtime enum leaves its slot at 0
        // instead of failing class loading.
        try {
            mapping[SdkInitState.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[SdkInitState.FAIL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[SdkInitState.SUCCESS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
