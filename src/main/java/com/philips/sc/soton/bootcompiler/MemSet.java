/*
 * Command with the MEMSET opcode holding an address, a length and a value.
 */
package com.philips.sc.soton.bootcompiler;

public class MemSet extends Command
{
    public MemSet(long address, int length, long value)
    {
        super(OPCODE_MEMSET);
        this.address = address;
        this.length  = length;
        this.value   = value;
    }

    public long getAddress()
    {
        return address;
    }

    public int  getLength()
    {
        return length;
    }

    public long getValue()
    {
        return value;
    }

    /**
     * length is widened to Long here, so all three operands have the same boxed type, in the order
     * address, length, value.
     */
    public Object[] getArguments()
    {
        return new Object[] { new Long(address), new Long(length), new Long(value) };
    }

    private long     address  = 0;
    private int      length   = 0;
    private long     value    = 0;
}
