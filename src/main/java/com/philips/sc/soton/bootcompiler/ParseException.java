/*
 * Checked exception raised for malformed numbers and unknown command tags while scanning.
 */
package com.philips.sc.soton.bootcompiler;

public class ParseException extends Exception
{
    public ParseException()
    {
        super();
    }

    public ParseException(String s)
    {
        super(s);
    }
}
