package agi.foundation.compatibility;

/**
 Base class of the classes that hold event data.
 */
public class EventArgs
{
    /**
     Initializes a new instance.
     */
    public EventArgs()
    {
    }
}
