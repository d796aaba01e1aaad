package no.prisatec.idea10.output;

/**
 * Holds an object, to be used as reference in function call.
 */
public class Reference<T>
{
    /**
     * The no-argument constructor leaves this null until the callee fills it.
     */
    public T referenced;

    public Reference(T referenced)
    {
        this.referenced = referenced;
    }

    public Reference()
    {
    }
}
