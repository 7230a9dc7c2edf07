/*
 * Builds a table from NativePosition ordinals to small case numbers, Bottom to 1 and TOP to 2, so
 * any other position stays 0; a constant that is missing at run time is skipped rather than
 * failing.
 */
package ad.core;

import com.evlaLin.mediation.sdk.enums.NativePosition;

public abstract class NativePositionMapping {
    // Maps NativePosition ordinals to switch case indexes.
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[NativePosition.values().length];
        try {
            mapping[NativePosition.Bottom.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[NativePosition.TOP.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
