/*
 * Maps ProductType ordinals to case numbers: INAPP maps to 1, SUBS to 2 and COMBINED to 3. Any
 * other constant keeps the array's default of 0.
 */
package billing;

import com.evlaLin.mediation.sdk.enums.ProductType;

/**
 * ProductType 的 when 分支映射表
 */
public abstract class ProductTypeMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[ProductType.values().length];
        // The catch lets the class load when a constant is absent at run time, leaving that
        // constant's slot at 0.
        try {
            mapping[ProductType.INAPP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ProductType.SUBS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ProductType.COMBINED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
