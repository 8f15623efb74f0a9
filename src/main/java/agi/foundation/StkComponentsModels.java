package agi.foundation;

/**
 Holds the version information of the models library.
 */
public final class StkComponentsModels
{
    // Private constructor to make sure that it can't be instantiated.
    private StkComponentsModels()
    {
    }

    /**
     The version of the models library.
     */
    public static final String Version = "21.1.408.0";
    /**
     The marketing name of the version of the models library.
     */
    public static final String DisplayVersion = "2021 r1";
}
