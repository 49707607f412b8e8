package unnamed;

/**
 * Maps the values of com.netease.nis.bugrpt.b.h.a to switch case indices.
 */

public final class EnumOrdinalMap
{
    /**
     * Values are 1-based case labels.
     */
    public static final int[] switchMap = new int[com.netease.nis.bugrpt.b.h.a.a().length];

    static {
        // NoSuchFieldError is caught so the map still loads if a constant is absent at runtime.
        try {
            switchMap[com.netease.nis.bugrpt.b.h.a.a - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[com.netease.nis.bugrpt.b.h.a.b - 1] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
