/*
 * Declares one integer constant, _all, fixed at 0, and nothing else.
 */
package quasavex.previewtools;

public class BR {
    public static final int _all = 0;
}
