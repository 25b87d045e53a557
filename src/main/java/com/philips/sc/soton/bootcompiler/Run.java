/*
 * Command with the RUN opcode holding one unsigned 32-bit address, returned by getArguments as a
 * Long.
 */
package com.philips.sc.soton.bootcompiler;

public class Run extends Command
{
    public Run(long address)
    {
        super(OPCODE_RUN);
        this.address = address;
    }

    public long getAddress()
    {
        return address;
    }

    public Object[] getArguments()
    {
        return new Object[] { new Long(address) };
    }

    private long address = 0;
}
