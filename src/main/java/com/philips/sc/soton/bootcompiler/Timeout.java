/*
 * Metadata holding a timeout value; getData returns it boxed as a Long.
 */
package com.philips.sc.soton.bootcompiler;

public class Timeout extends Metadata
{
    public Timeout(long time)
    {
        super(METADATA_TIMEOUT);
        this.time = time;
    }

    public long getTime()
    {
        return time;
    }

    public Object getData()
    {
        return new Long(time);
    }

    private long time = 0;
}
