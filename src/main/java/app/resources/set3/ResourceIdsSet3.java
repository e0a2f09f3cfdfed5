/*
 * Holds four fixed integer resource identifiers as static constants.
 */
package app.resources.set3;

/**
 * Android resource identifiers.
 */
public final class ResourceIdsSet3 {

    public static final int firstResourceId = 2131821029;
    /**
     * This value and the next two are consecutive integers.
     */
    public static final int secondResourceId = 2131821044;
    public static final int thirdResourceId = 2131821045;
    public static final int fourthResourceId = 2131821046;


}
