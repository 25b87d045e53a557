/*
 * Metadata naming the menu label to start by default. getData wraps the name in a Label whose
 * position is 0.
 */
package com.philips.sc.soton.bootcompiler;

public class DefaultLabel extends Metadata
{
    public DefaultLabel(String label)
    {
        super(METADATA_DEFAULTLABEL);
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    public Object getData()
    {
        return new Label(label, 0);
    }

    private String label = null;

}
