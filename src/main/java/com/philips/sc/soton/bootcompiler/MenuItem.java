package com.philips.sc.soton.bootcompiler;

/**
 * One menu entry: the text shown and the name of the label it leads to.
 */
public class MenuItem
{
    public MenuItem(String label, String text)
    {
        this.label = label;
        this.text  = text;
    }

    public String getLabel()
    {
        return label;
    }

    public String getText()
    {
        return text;
    }

    private String  label   = null;
    private String  text    = null;
}
