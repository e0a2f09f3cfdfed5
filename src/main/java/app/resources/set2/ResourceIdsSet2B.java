package app.resources.set2;

/**
 * Android resource identifiers.
 */
public final class ResourceIdsSet2B {

    /**
     * Inlined at compile time, so callers keep the old value until rebuilt.
     */
    public static final int resourceId = 2131821243;

}
