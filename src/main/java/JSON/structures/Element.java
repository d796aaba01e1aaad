package JSON.structures;

/**
 * One JSON value. type is "object", "array", "string", "number", "boolean" or "null", and only
 * the field of that type is set.
 */
public class Element {
    public char[] type;
    public StringElementMap object;
    public Element[] array;
    public char[] string;
    public double number;
    public boolean booleanValue;
}
