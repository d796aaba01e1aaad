/*
 * Output argument: ReadJSON puts the parsed Element here on success.
 */
package JSON.structures;

public class ElementReference {
    public Element element;
}
