/*
 * Reads a compiled boot image and prints its contents in readable form. The constructor loads five
 * sections in a fixed order: metadata, menu items, commands, uints, then strings. Each section is
 * a 4-byte little-endian count followed by its entries, which is the order BootCompiler writes
 * them. Metadata, menu and command entries are packed 32-bit words whose operand bytes index into
 * the uint and string tables, so all sections must be loaded before any print method runs. main
 * loads one file and calls each print method in turn.
 */
package com.philips.sc.soton.bootcompiler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Analyser {
    /**
     * One packed word per metadata entry: the low byte is the code, and the upper bytes hold a
     * table index or a 24-bit label address.
     */
    private long[] metadata;

    /**
     * One packed word per menu item: the low byte indexes stringTable for the item text, and the
     * upper 24 bits are the target label address.
     */
    private long[] menuitems;

    /**
     * One packed word per command: the low byte is the opcode and bytes 1 to 3 are operands.
     */
    private long[] commands;

    private String[] stringTable;

    private long[] uintTable;

    public Analyser(File imageFile) throws IOException {
	FileInputStream fis = new FileInputStream(imageFile);
	DataInputStream datais = new DataInputStream(fis);
	// The load calls must follow the section order in the file; swapping two would misread every
	// later section.
	loadMetadata(datais);
	loadMenuItems(datais);
	loadCommands(datais);
	loadUInts(datais);
	loadStrings(datais);
	fis.close();
    }

    public void loadMetadata(DataInputStream datais) throws IOException {
	// The count is cast to int, so a count with the top bit set becomes negative and the array
	// allocation throws NegativeArraySizeException.
	int length = (int) readUInt(datais);
	metadata = new long[length];

	for (int lp = 0; lp < length; lp++) {
	    metadata[lp] = readUInt(datais);
	}
    }

    public void loadMenuItems(DataInputStream datais) throws IOException {
	int length = (int) readUInt(datais);
	menuitems = new long[length];

	for (int lp = 0; lp < length; lp++) {
	    menuitems[lp] = readUInt(datais);
	}
    }

    public void loadCommands(DataInputStream datais) throws IOException {
	int length = (int) readUInt(datais);
	commands = new long[length];

	for (int lp = 0; lp < length; lp++) {
	    commands[lp] = readUInt(datais);
	}
    }

    public void loadStrings(DataInputStream datais) throws IOException {
	int length = (int) readUInt(datais);
	// One buffer is reused for all strings and cleared before each one.
	StringBuffer s = new StringBuffer();
	int chr;
	stringTable = new String[length];

	for (int lp = 0; lp < length; lp++) {
	    s.setLength(0);
	    // Reads bytes up to a 0 terminator and maps each byte directly to a char. An immediate 0
	    // yields an empty string, and end of file before a terminator throws EOFException.
	    do {
		chr = datais.readUnsignedByte();
		if (chr != 0)
		    s.append((char) chr);
	    } while (chr != 0);

	    stringTable[lp] = s.toString();
	}
    }

    public void loadUInts(DataInputStream datais) throws IOException {
	int length = (int) readUInt(datais);
	uintTable = new long[length];

	for (int lp = 0; lp < length; lp++) {
	    uintTable[lp] = readUInt(datais);
	}
    }

    public long readUInt(DataInputStream datais) throws IOException {
	byte[] bytes = new byte[4];

	datais.readFully(bytes);

	return littleEndianToUInt(bytes);
    }

    /**
     * Assembles four bytes low byte first, e.g. {0x78, 0x56, 0x34, 0x12} gives 0x12345678. The OR
     * is done in int, so a last byte of 0x80 or more sign-extends into a negative long; the print
     * methods mask with 0xffffffffL before hex output.
     */
    protected long littleEndianToUInt(byte[] value) {
	return (value[0] & 0xff) | ((value[1] & 0xff) << 8)
		| ((value[2] & 0xff) << 16) | ((value[3] & 0xff) << 24);
    }

    public void printMetadata() {
	System.out.println("Metadata : " + metadata.length);
	System.out.println("---------");

	for (int lp = 0; lp < metadata.length; lp++) {
	    // Dispatches on the low byte; codes other than the three handled print nothing.
	    switch ((int) metadata[lp] & 0xff) {
	    case Metadata.METADATA_NULL:
		System.out.println("NULL");
		break;

	    case Metadata.METADATA_TIMEOUT:
		// Byte 1 is an index into uintTable, not the timeout value itself.
		System.out.println("Timeout "
			+ uintTable[((int) metadata[lp] >> 8) & 0xff]);
		break;

	    case Metadata.METADATA_DEFAULTLABEL:
		// The arithmetic shift followed by the mask leaves the unsigned 24-bit label address.
		System.out.println("Default "
			+ (((int) metadata[lp] >> 8) & 0xffffff));
		break;

	    default:
		break;
	    }
	}
    }

    public void printMenu() {
	System.out.println("Menu Items : " + menuitems.length);
	System.out.println("---------");

	for (int lp = 0; lp < menuitems.length; lp++) {
	    // For example, word 0x00000203 prints the text stringTable[3] and label 2.
	    String item = stringTable[(int) menuitems[lp] & 0xff];
	    int label = ((int) menuitems[lp] >> 8) & 0xffffff;

	    System.out.println("" + lp + ": " + item + " => " + label);
	}
    }

    public void printCommands() {
	System.out.println("Commands : " + commands.length);
	System.out.println("---------");

	for (int lp = 0; lp < commands.length; lp++) {
	    System.out.print("" + lp + ": ");
	    // Decode the possible operands of this command
	    int label = ((int) commands[lp] >> 8) & 0xffffff;
	    int arg1 = ((int) commands[lp] >> 8) & 0xff;
	    int arg2 = ((int) commands[lp] >> 16) & 0xff;
	    int arg3 = ((int) commands[lp] >> 24) & 0xff;

	    // The cases use the same opcode names the Command subclasses pass to super.
	    switch ((int) commands[lp] & 0xff) {
	    // Program related
	    case Command.OPCODE_NOOP:
		System.out.println("NOOP");
		break;

	    case Command.OPCODE_ECHO:
		System.out.println("Echo " + stringTable[arg1]);
		break;

	    case Command.OPCODE_EXIT:
		System.out.println("Exit");
		break;

	    case Command.OPCODE_ONERROR:
		System.out.println("OnError " + label);
		break;

	    case Command.OPCODE_GOTO:
		System.out.println("Goto " + label);
		break;

	    // Command related
	    case Command.OPCODE_ARG:
		System.out.println("Arg " + stringTable[arg1]);
		break;

	    case Command.OPCODE_PARAM:
		System.out.println("Param " + stringTable[arg1] + " = "
			+ stringTable[arg2]);
		break;

	    case Command.OPCODE_RUN:
		System.out.println("Run 0x"
			+ Long.toHexString(uintTable[arg1] & 0xffffffffL));
		break;

	    case Command.OPCODE_RUNTM:
		System.out.println("RunTM 0x"
			+ Long.toHexString(uintTable[arg1] & 0xffffffffL));
		break;

	    // Memory related
	    case Command.OPCODE_SCRATCH:
		System.out.println("Scratch " + uintTable[arg1] + ":0x"
			+ Long.toHexString(uintTable[arg2] & 0xffffffffL)
			+ " = 0x"
			+ Long.toHexString(uintTable[arg3] & 0xffffffffL));
		break;

	    case Command.OPCODE_MEMSET:
		System.out.println("Memset 0x"
			+ Long.toHexString(uintTable[arg1] & 0xffffffffL)
			+ " length " + uintTable[arg2] + " = 0x"
			+ Long.toHexString(uintTable[arg3] & 0xffffffffL));
		break;

	    // Disk related
	    case Command.OPCODE_LOAD:
		System.out.println("Load " + stringTable[arg1] + " to 0x"
			+ Long.toHexString(uintTable[arg2] & 0xffffffffL));
		break;

	    case Command.OPCODE_GUNZIP:
		System.out.println("gunzip " + stringTable[arg1] + " to 0x"
			+ Long.toHexString(uintTable[arg2] & 0xffffffffL));
		break;

	    case Command.OPCODE_BUNZIP2:
		System.out.println("bunzip2 " + stringTable[arg1] + " to 0x"
			+ Long.toHexString(uintTable[arg2] & 0xffffffffL));
		break;

	    // OS related
	    case Command.OPCODE_INITRD:
		System.out.println("initrd " + stringTable[arg1]);
		break;

	    default:
		// Unknown opcodes are printed as their four raw bytes in hex.
		System.out.println("0x"
			+ Integer.toHexString((int) commands[lp] & 0xff)
			+ ": 0x"
			+ Integer.toHexString(((int) commands[lp] >> 8) & 0xff)
			+ " 0x"
			+ Integer.toHexString(((int) commands[lp] >> 16) & 0xff)
			+ " 0x"
			+ Integer.toHexString(((int) commands[lp] >> 24) & 0xff));
		break;
	    }
	}
    }

    public void printStringTable() {
	System.out.println("String Table : " + stringTable.length);
	System.out.println("-------------");

	for (int lp = 0; lp < stringTable.length; lp++) {
	    System.out.println("" + lp + ": \"" + stringTable[lp] + "\"");
	}
    }

    public void printUIntTable() {
	System.out.println("UInt Table : " + uintTable.length);
	System.out.println("-------------");

	for (int lp = 0; lp < uintTable.length; lp++) {
	    // Prints signed decimal next to masked hex, so a value above 2^31-1 shows a negative
	    // decimal but the correct hex.
	    System.out.println("" + lp + ": " + uintTable[lp] + " 0x"
		    + Long.toHexString(uintTable[lp] & 0xffffffffL));
	}
    }

    public static void main(String[] arguments) {
	try {
	    // Exactly one path is used; any exception during loading or printing ends in a stack
	    // trace.
	    if (arguments.length < 1) {
		System.out.println("Usage: <image file>");
		System.out
			.println(" <image file> - Compiled boot.xml file to load.");
		System.exit(1);
	    }

	    File imageFile = new File(arguments[0]);

	    Analyser analyser = new Analyser(imageFile);

	    analyser.printMetadata();
	    System.out.println();
	    analyser.printMenu();
	    System.out.println();
	    analyser.printCommands();
	    System.out.println();
	    analyser.printStringTable();
	    System.out.println();
	    analyser.printUIntTable();
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }
}
