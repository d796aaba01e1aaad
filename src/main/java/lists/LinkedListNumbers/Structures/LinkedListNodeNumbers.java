package lists.LinkedListNumbers.Structures;

/*
    NOTE: And thid is a linked list node <3
 */
public class LinkedListNodeNumbers {
    /**
     * The tail can be marked by end as well as by next; keep both consistent.
     */
    public LinkedListNodeNumbers next;
    public boolean end;
    public double value;
}
