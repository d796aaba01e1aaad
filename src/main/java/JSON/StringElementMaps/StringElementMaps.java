package JSON.StringElementMaps;

import JSON.structures.Element;
import JSON.structures.StringElementMap;

public class StringElementMaps {
    /**
     * An absent key gives an Element whose type is null.
     */
    public static Element GetObjectValue(StringElementMap map, char[] key) {
        Element element = map.entries.get(new String(key));
        if (element == null) {
            element = new Element();
        }
        return element;
    }
}
