/*
 * Turns JSON text into the program's own Element tree. Gson first builds a JsonElement tree, and
 * toElement then copies it node by node. ReadJSON does the parse and reports failure through its
 * reference arguments instead of throwing. toElement recurses through the tree, setting the type
 * text and the one Element field that matches it.
 */
package JSON.parser;

import JSON.structures.Element;
import JSON.structures.ElementReference;
import JSON.structures.StringElementMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import references.references.StringArrayReference;
import references.references.StringReference;

public class parser {
    /**
     * Parses JSON text into an Element tree. On a parse error the element is left unset, the
     * error is put in errorMessages and false is returned.
     */
    public static boolean ReadJSON(char[] json, ElementReference elementReference, StringArrayReference errorMessages) {
        boolean success;
        try {
            JsonReader reader = new JsonReader(new StringReader(new String(json)));
            // Strict parsing refuses relaxed syntax, such as comments or single-quoted strings,
            // instead of reading it.
            reader.setStrictness(Strictness.STRICT);
            JsonElement jsonElement = JsonParser.parseReader(reader);
            // Gson reads only the first value from a JsonReader, so without this check "{} x"
            // would pass as an empty object. Trailing text either makes peek throw or reaches the
            // throw below, and both end in the catch.
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonParseException("Unexpected text after the JSON value at " + reader.getPath());
            }
            // The reference is written only after the whole document is accepted, so a failed
            // parse leaves its old value in place.
            elementReference.element = toElement(jsonElement);
            success = true;
        } catch (JsonParseException | IOException e) {
            StringReference message = new StringReference();
            message.string = ("JSON parse error: " + e.getMessage()).toCharArray();
            // The array is replaced, not extended, so after a failure it holds only this one
            // message.
            errorMessages.stringArray = new StringReference[] { message };
            success = false;
        }
        return success;
    }

    /**
     * Calls itself once per nested value, so the depth of the call stack follows the nesting depth
     * of the JSON.
     */
    private static Element toElement(JsonElement jsonElement) {
        Element element = new Element();
        if (jsonElement.isJsonObject()) {
            element.type = "object".toCharArray();
            element.object = new StringElementMap();
            for (Map.Entry<String, JsonElement> member : jsonElement.getAsJsonObject().entrySet()) {
                // The LinkedHashMap keeps the members in the order Gson hands them back.
                element.object.entries.put(member.getKey(), toElement(member.getValue()));
            }
        } else if (jsonElement.isJsonArray()) {
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            element.type = "array".toCharArray();
            element.array = new Element[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                element.array[i] = toElement(jsonArray.get(i));
            }
        } else if (jsonElement.isJsonNull()) {
            element.type = "null".toCharArray();
        } else {
            JsonPrimitive primitive = jsonElement.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                element.type = "boolean".toCharArray();
                element.booleanValue = primitive.getAsBoolean();
            } else if (primitive.isNumber()) {
                element.type = "number".toCharArray();
                // Every number becomes a double, so whole numbers above 2^53 can lose digits:
                // 9007199254740993 is stored as 9007199254740992.
                element.number = primitive.getAsDouble();
            } else {
                // Only string primitives reach this branch, since booleans and numbers were taken
                // above.
                element.type = "string".toCharArray();
                element.string = primitive.getAsString().toCharArray();
            }
        }
        return element;
    }
}
