/*
 * Holds a single integer resource id in a public, non-final static field.
 */
package sdk.bridge;

public abstract class ResIdsCategoryD {

    public static int resIdValue = 2131165184;
}
