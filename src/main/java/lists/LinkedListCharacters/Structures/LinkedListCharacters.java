package lists.LinkedListCharacters.Structures;

//
// NOTE: This list is one with a link to the first element and a link to the last element so we can add an element to the last
//
public class LinkedListCharacters {
    /**
     * Callers that change the tail node must also move last to keep it valid.
     */
    public LinkedListNodeCharacters first;
    public LinkedListNodeCharacters last;
}
