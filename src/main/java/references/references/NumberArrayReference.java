/*
 * Output argument for an array of numbers, such as decoded bytes.
 */
package references.references;

public class NumberArrayReference {
    public double[] numberArray;
}
