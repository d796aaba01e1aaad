/*
 * Output argument for a list of strings, such as parse errors.
 */
package references.references;

public class StringArrayReference {
    public StringReference[] stringArray;
}
