/*
 * Command with a single string operand; getArguments returns only that string, so its string index
 * goes into byte 1.
 */
package com.philips.sc.soton.bootcompiler;

public class Arg extends Command {
    private String value;

    public Arg(String value) {
	super(OPCODE_ARG);
	this.value = value;
    }

    public String getValue() {
	return value;
    }

    public Object[] getArguments() {
	return new Object[] { value };
    }
}
