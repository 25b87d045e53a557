/*
 * Base type for header entries. Each subclass's constructor passes its own code (timeout or
 * default label), so METADATA_NULL is only the field's initial value. getData supplies the entry's
 * payload.
 */
package com.philips.sc.soton.bootcompiler;

public abstract class Metadata
{
    public static final int METADATA_NULL            = 0;
    public static final int METADATA_TIMEOUT         = 1;
    public static final int METADATA_DEFAULTLABEL    = 2;

    public Metadata(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    public abstract Object getData();

    private int code = METADATA_NULL;
}
