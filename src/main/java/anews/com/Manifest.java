/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package anews.com;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "anews.com.permission.C2D_MESSAGE";
    }
}
