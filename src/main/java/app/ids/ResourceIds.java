/*
 * Holds a single integer resource identifier as a shared compile-time constant.
 */
package app.ids;

public final class ResourceIds {
    public static final int abc_vector_test = 2131230798;
}
