package com.philips.sc.soton.bootcompiler;

/**
 * Operands are the name, then the value, both strings.
 */
public class Param extends Command
{
    public Param(String name, String value)
    {
        super(OPCODE_PARAM);
        this.name  = name;
        this.value = value;
    }

    public Object[] getArguments()
    {
        return new Object[] { name, value };
    }

    private String  name    = null;
    private String  value   = null;
}
