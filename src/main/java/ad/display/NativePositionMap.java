/*
 * Maps NativePosition ordinals to case numbers: Bottom maps to 1 and TOP to 2. Any other constant,
 * or one missing at run time, keeps 0.
 */
package ad.display;

import com.evlaLin.mediation.sdk.enums.NativePosition;

/**
 * NativePosition 的 when 分支映射表
 */
public abstract class NativePositionMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[NativePosition.values().length];
        try {
            mapping[NativePosition.Bottom.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NativePosition.TOP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
