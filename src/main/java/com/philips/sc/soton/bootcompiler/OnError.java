/*
 * Command with the ONERROR opcode holding a label name. getArguments wraps the name in a Label
 * whose position is 0.
 */
package com.philips.sc.soton.bootcompiler;

public class OnError extends Command
{
    public OnError(String label)
    {
        super(OPCODE_ONERROR);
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
