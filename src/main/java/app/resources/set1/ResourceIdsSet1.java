package app.resources.set1;

/**
 * Android resource identifiers.
 */
public final class ResourceIdsSet1 {

    /**
     * Compile-time constant, so callers inline it and need recompiling after changes.
     */
    public static final int resourceId = 2131820885;

}
