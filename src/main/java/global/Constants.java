/*
 * Gives each outside service a list of builds, and contains answers by a linear scan whether a
 * build is listed, returning false for an empty list.
 */
package global;

/**
 * Lists of the BudLightApplication.BUILD_FOR values (-1 dev, 0 staging, 1 live) in which each
 * outside service is active.
 */
public class Constants {
    public static final int[] segmentActiveIn = {-1, 0, 1};
    public static final int[] branchActiveIn = {-1, 0, 1};
    public static final int[] branchMirroringActiveIn = {-1, 0, 1};

    /**
     * A null array throws NullPointerException at the for-each.
     */
    public static boolean contains(int[] builds, int build) {
        for (int b : builds) {
            if (b == build) {
                return true;
            }
        }
        return false;
    }
}
