/*
 * Holds four integer resource ids as public, non-final static fields.
 */
package sdk.bridge;

public abstract class IntResIdsOne {

    public static int resIdFirst = 2131034155;
    public static int resIdSecond = 2131034156;
    public static int resIdThird = 2131034193;
    public static int resIdFourth = 2131034194;
}
