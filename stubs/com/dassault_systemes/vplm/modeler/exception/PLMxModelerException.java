// Stand-in for the modeler's checked exception.
package com.dassault_systemes.vplm.modeler.exception;

public class PLMxModelerException extends Exception
{
    public PLMxModelerException(String message)
    {
        super(message);
    }
}
