/*
 * Holds two fixed integer resource identifiers as shared compile-time constants.
 */
package app.resources.set2;

/**
 * Android resource identifiers.
 */
public final class ResourceIdsSet2A {

    public static final int firstResourceId = 2131034938;
    public static final int secondResourceId = 2131034977;

}
