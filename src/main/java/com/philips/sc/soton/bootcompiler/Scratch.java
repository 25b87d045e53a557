/*
 * Command with the SCRATCH opcode holding set and index as ints and value as a long.
 */
package com.philips.sc.soton.bootcompiler;

public class Scratch extends Command
{
    public Scratch(int set, int index, long value)
    {
        super(OPCODE_SCRATCH);
        this.set   = set;
        this.index = index;
        this.value = value;
    }

    public int getSet()
    {
        return set;
    }

    public int getIndex()
    {
        return index;
    }

    public long getValue()
    {
        return value;
    }

    /**
     * The int fields are widened to Long, so a set or index that was narrowed to a negative int
     * stays negative here. The order is set, index, value.
     */
    public Object[] getArguments()
    {
        return new Object[] { new Long(set), new Long(index), new Long(value) };
    }

    private int  set     = 0;
    private int  index   = 0;
    private long value   = 0;
}
