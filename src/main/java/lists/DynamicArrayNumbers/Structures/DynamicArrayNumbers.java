/*
 * Public array of doubles plus a length counter stored as a double.
 */
package lists.DynamicArrayNumbers.Structures;

public class DynamicArrayNumbers {
    public double[] array;
    public double length;
}
