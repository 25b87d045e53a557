/*
 * Command with the RUNTM opcode holding one unsigned 32-bit address, returned by getArguments as a
 * Long.
 */
package com.philips.sc.soton.bootcompiler;

public class RunTM extends Command
{
    public RunTM(long address)
    {
        super(OPCODE_RUNTM);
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
