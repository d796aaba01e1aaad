/*
 * Compares two char arrays by content; two nulls count as equal.
 */
package arrays.arrays;

import java.util.Arrays;

public class arrays_2 {
    public static boolean StringsEqual(char[] a, char[] b) {
        return Arrays.equals(a, b);
    }
}
