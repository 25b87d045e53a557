/*
 * Command carrying one string, which may be null, under the ECHO opcode. getArguments returns it
 * as the only operand.
 */
package com.philips.sc.soton.bootcompiler;

public class Echo extends Command
{
    public Echo(String string)
    {
        super(OPCODE_ECHO);
        this.string = string;
    }

    public String getString()
    {
        return string;
    }

    public Object[] getArguments()
    {
        return new Object[] { string };
    }

    private String string = null;
}
