/*
 * Command with the EXIT opcode and no operands; getArguments returns an empty array.
 */
package com.philips.sc.soton.bootcompiler;

public class Exit extends Command
{
    public Exit()
    {
        super(OPCODE_EXIT);
    }

    public Object[] getArguments()
    {
        return new Object[0];
    }
}
