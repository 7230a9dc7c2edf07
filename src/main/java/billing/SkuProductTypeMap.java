/*
 * Maps SkuProductType ordinals to case numbers: CONSUMABLE maps to 1, NON_CONSUMABLE to 2 and
 * SUBSCRIPTION to 3, with 0 for any constant not listed.
 */
package billing;

import com.evlaLin.mediation.sdk.enums.SkuProductType;

/**
 * SkuProductType 的 when 分支映射表
 */
public abstract class SkuProductTypeMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // The array length follows values() at run time, so an added constant gets a 0 slot
        // instead of an index error.
        int[] mapping = new int[SkuProductType.values().length];
        try {
            mapping[SkuProductType.CONSUMABLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[SkuProductType.NON_CONSUMABLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[SkuProductType.SUBSCRIPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
