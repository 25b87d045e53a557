package com.philips.sc.soton.bootcompiler;

/**
 * A named position in the command list: the index of the command that follows the label. A
 * reference by name, as GoTo, OnError and DefaultLabel make, carries position 0.
 */
public class Label
{
    public Label(String name, int address)
    {
        this.name    = name;
        this.address = address;
    }

    public String getName()
    {
        return name;
    }

    public int getAddress()
    {
        return address;
    }

    private String  name    = null;
    private int     address = 0;
}
