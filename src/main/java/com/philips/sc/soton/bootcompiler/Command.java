/*
 * Base type for one compiled boot instruction. Each subclass passes a fixed opcode to the
 * constructor and returns its operands from getArguments in a fixed order, as Strings, Longs or
 * Labels.
 */
package com.philips.sc.soton.bootcompiler;

public abstract class Command
{

    /**
     * Related commands share a high nibble, for example LOAD, GUNZIP and BUNZIP2 are all 0x3_, and
     * the control-flow codes sit at the top of the byte range.
     */
    public static final int     OPCODE_NOOP         = 0x00;
    public static final int     OPCODE_ECHO         = 0x01;

    public static final int     OPCODE_ARG          = 0x10;
    public static final int     OPCODE_PARAM        = 0x11;
    public static final int     OPCODE_RUN          = 0x12;
    public static final int     OPCODE_RUNTM        = 0x13;

    public static final int     OPCODE_SCRATCH      = 0x20;
    public static final int     OPCODE_MEMSET       = 0x21;

    public static final int     OPCODE_LOAD         = 0x30;
    public static final int     OPCODE_GUNZIP       = 0x31;
    public static final int     OPCODE_BUNZIP2      = 0x32;

    public static final int     OPCODE_INITRD       = 0x40;

    public static final int     OPCODE_GOTO         = 0xFD;
    public static final int     OPCODE_ONERROR      = 0xFE;
    public static final int     OPCODE_EXIT         = 0xFF;

    private int opcode = 0;

    public Command(int code)
    {
        opcode = code;
    }

    public int getOpCode()
    {
        return opcode;
    }

    /**
     * Each implementation builds a new array on every call.
     */
    public abstract Object[] getArguments();
}
