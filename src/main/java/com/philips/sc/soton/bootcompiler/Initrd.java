/*
 * Command with the INITRD opcode holding a single file name, returned by getArguments as its one
 * operand.
 */
package com.philips.sc.soton.bootcompiler;

public class Initrd extends Command
{
    public Initrd(String file)
    {
        super(OPCODE_INITRD);
        this.file = file;
    }

    public String getFile()
    {
        return file;
    }

    public Object[] getArguments()
    {
        return new Object[] { file };
    }

    private String  file    = null;
}
