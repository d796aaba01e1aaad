package lists.LinkedListStrings.Structures;

/*
    NOTE: This linked list node is similar to a dynamic array but instead of an the whole array this saves a string
 */
public class LinkedListNodeStrings {
    /**
     * The value is a char array rather than a String; keep end consistent with next.
     */
    public LinkedListNodeStrings next;
    public boolean end;
    public char[] value;
}
