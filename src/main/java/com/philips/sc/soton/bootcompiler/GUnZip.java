/*
 * Command with the GUNZIP opcode holding a file name and an unsigned 32-bit address.
 */
package com.philips.sc.soton.bootcompiler;

public class GUnZip extends Command
{
    public GUnZip(String file, long address)
    {
        super(OPCODE_GUNZIP);
        this.file    = file;
        this.address = address;
    }

    public String getFile()
    {
        return file;
    }

    public long getAddress()
    {
        return address;
    }

    /**
     * Operand order is file first, then the address boxed as a Long.
     */
    public Object[] getArguments()
    {
        return new Object[] { file, new Long(address) };
    }

    private String  file    = null;
    private long    address = 0;

}
