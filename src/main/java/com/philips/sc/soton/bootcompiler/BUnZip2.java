/*
 * Command with a file name and an address. getArguments puts the file's string index in byte 1 and
 * the address's uint index in byte 2, as Analyser reads them.
 */
package com.philips.sc.soton.bootcompiler;

public class BUnZip2 extends Command {
    private String file;
    private long address;

    public BUnZip2(String file, long address) {
	super(OPCODE_BUNZIP2);
	this.file = file;
	this.address = address;
    }

    public String getFile() {
	return file;
    }

    public long getAddress() {
	return address;
    }

    public Object[] getArguments() {
	return new Object[] { file, new Long(address) };
    }

}
