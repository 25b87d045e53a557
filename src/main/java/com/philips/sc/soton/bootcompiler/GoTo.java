/*
 * Jump command holding a target label name. getArguments wraps the name in a Label whose position
 * is 0, so only the name is carried.
 */
package com.philips.sc.soton.bootcompiler;

public class GoTo extends Command
{
    public GoTo(String label)
    {
        super(OPCODE_GOTO);
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    public Object[] getArguments()
    {
        return new Object[] { new Label(label, 0) };
    }

    private String  label    = null;
}
