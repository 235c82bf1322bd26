/*
 * Holds two integer resource ids, assigned once in a static initializer.
 */
package app.resources;

// Generated Android resource ids
public final class ResourceIds {
    public static final int firstResId;
    public static final int secondResId;

    static {
        firstResId = 2131427332;
        secondResId = 2131427584;
    }
}
