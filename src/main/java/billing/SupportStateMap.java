/*
 * Maps SupportState ordinals to case numbers: SUPPORTED maps to 1, DISCONNECTED to 2 and
 * NOT_SUPPORTED to 3. Unlisted constants stay 0.
 */
package billing;

import com.evlaLin.mediation.sdk.enums.SupportState;

/**
 * SupportState 的 when 分支映射表
 */
public abstract class SupportStateMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[SupportState.values().length];
        // Each assignment has its own catch, so one missing constant does not skip the assignments
        // after it.
        try {
            mapping[SupportState.SUPPORTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[SupportState.DISCONNECTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[SupportState.NOT_SUPPORTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
