/*
 * Holds text as a char array, alone or inside StringArrayReference.
 */
package references.references;

public class StringReference {
    public char[] string;
}
