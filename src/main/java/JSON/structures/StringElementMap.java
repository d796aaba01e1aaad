package JSON.structures;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The members of a JSON object, by key, in the order they were read.
 */
public class StringElementMap {
    public Map<String, Element> entries = new LinkedHashMap<>();
}
