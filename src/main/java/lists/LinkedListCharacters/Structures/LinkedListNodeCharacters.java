package lists.LinkedListCharacters.Structures;

/*
    NOTE: This Linked list! This is the structure of one element in the Linked List
 */
public class LinkedListNodeCharacters {
    /**
     * The tail can be marked by end as well as by next; keep both consistent.
     */
    public LinkedListNodeCharacters next;
    public boolean end;
    public char value;
}
