package lists.LinkedListNumbers.Structures;

/*
    NOTE: This list is one with a link to the first element and a link to the last element so we can add an element to the last
 */
public class LinkedListNumbers {
    /**
     * Callers that change the tail node must also move last to keep it valid.
     */
    public LinkedListNodeNumbers first;
    public LinkedListNodeNumbers last;
}
