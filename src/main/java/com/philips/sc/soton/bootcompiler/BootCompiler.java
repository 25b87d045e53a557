/*
 * Compiles an XML boot script into the binary image that Analyser reads. compile parses the file
 * with DOM and lets BootScanner walk the document to collect metadata, menu items, labels and
 * commands. It then writes the metadata, menu and command sections. While those are written, each
 * string and number operand is interned into the strings and uints pools and replaced by its
 * one-byte index, so the pools are written last, uints before strings. bytesOut counts every byte
 * written, for the closing statistics.
 */
package com.philips.sc.soton.bootcompiler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class BootCompiler {
    private int bytesOut = 0;

    private int nrofStrings = 0;

    /**
     * The capacity is 256 because a string index is stored in a single byte of an entry.
     */
    private String[] strings = new String[256];

    private int nrofUInts = 0;

    /**
     * The capacity is 256 because a uint index is stored in a single byte of an entry.
     */
    private long[] uints = new long[256];

    private File inputFile;

    public BootCompiler(File inputFile) {
	this.inputFile = inputFile;
    }

    public void compile(OutputStream os) throws IOException, ParseException {
	try {
	    // Initialise
	    bytesOut = 0;
	    nrofStrings = 0;
	    nrofUInts = 0;

	    // Open Files
	    FileInputStream fis = new FileInputStream(inputFile);

	    // Create a document builder
	    System.out.print("Parsing " + inputFile + " (" + inputFile.length()
		    + "Bytes)...");
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    // Do not resolve external entities
	    try {
		factory.setFeature(
			"http://xml.org/sax/features/external-general-entities",
			false);
		factory.setFeature(
			"http://xml.org/sax/features/external-parameter-entities",
			false);
	    } catch (ParserConfigurationException unsupported) {
		// Parser does not know these features; keep its defaults
	    }
	    DocumentBuilder builder = factory.newDocumentBuilder();
	    Document document = builder.parse(fis);

	    System.out.println("done.");

	    // Parse the Document
	    System.out.print("Compiling...");

	    BootScanner scanner = new BootScanner(document);
	    scanner.visitDocument();

	    System.out.println("done.");

	    // Write out the compiled results
	    Metadata[] metadatas;
	    MenuItem[] menuItems;
	    Label[] labels;
	    Command[] commands;

	    metadatas = scanner.getMetadata();
	    menuItems = scanner.getMenuItems();
	    labels = scanner.getLabels();
	    commands = scanner.getCommands();

	    System.out.print("Writing out compiled script...");

	    // Metadata
	    outputMetadata(os, metadatas, labels);

	    // Menu Structure
	    outputMenuItems(os, menuItems, labels);

	    // Commands
	    outputCommands(os, commands, labels);

	    // Tables
	    outputUInts(os);
	    outputStrings(os);

	    System.out.println("done.");
	    System.out.println();
	    System.out.println("Statistics:");
	    System.out.println("\tMetadata   : " + metadatas.length);
	    System.out.println("\tMenu Items : " + menuItems.length);
	    System.out.println("\tCommands   : " + commands.length);
	    System.out.println("\tUInts      : " + nrofUInts);
	    System.out.println("\tStrings    : " + nrofStrings);
	    System.out.println("Total Bytes output : " + bytesOut);
	} catch (FactoryConfigurationError fce) {
	    throw new ParseException("Failed to created DocumentBuilderFactory");
	} catch (ParserConfigurationException pce) {
	    throw new ParseException("Failed to create DocumentBuilder");
	} catch (SAXException se) {
	    throw new ParseException("XML Parser Exception: " + se.getMessage());
	}
    }

    /**
     * Each entry is one 4-byte word with the code in byte 0, and the data type decides the rest. A
     * Long puts a uint index in byte 1, a String puts a string index in byte 1, and a Label puts
     * its 24-bit address in bytes 1 to 3. Any other data leaves zeros.
     */
    protected void outputMetadata(OutputStream out, Metadata[] metadatas,
	    Label[] labels) throws IOException, ParseException {
	byte[] bytes = new byte[4];
	Object data;
	int labelAddr;

	UIntToLittleEndian(metadatas.length, bytes);

	out.write(bytes);
	bytesOut += 4;

	for (int lp = 0; lp < metadatas.length; lp++) {
	    // First byte is the code
	    bytes[0] = (byte) metadatas[lp].getCode();
	    bytes[1] = (byte) 0;
	    bytes[2] = (byte) 0;
	    bytes[3] = (byte) 0;

	    // Process the data
	    data = metadatas[lp].getData();

	    if (data instanceof Long) {
		bytes[1] = (byte) allocateUInt(((Long) data).longValue());
	    }

	    if (data instanceof String) {
		bytes[1] = (byte) allocateString((String) data);
	    }

	    if (data instanceof Label) {
		// Find Label Address
		labelAddr = findLabel(labels, ((Label) data).getName());

		// For example, address 0x0102 becomes the bytes 02 01 00.
		bytes[1] = (byte) (labelAddr & 0xff);
		bytes[2] = (byte) ((labelAddr >> 8) & 0xff);
		bytes[3] = (byte) ((labelAddr >> 16) & 0xff);
	    }

	    out.write(bytes);
	    bytesOut += 4;
	}
    }

    protected void outputMenuItems(OutputStream out, MenuItem[] menuItems,
	    Label[] labels) throws IOException, ParseException {
	byte[] bytes = new byte[4];
	int labelAddr;

	UIntToLittleEndian(menuItems.length, bytes);
	out.write(bytes);
	bytesOut += 4;

	for (int lp = 0; lp < menuItems.length; lp++) {
	    // The label is looked up first, so a missing label throws ParseException before the item
	    // text is interned.
	    labelAddr = findLabel(labels, menuItems[lp].getLabel());

	    // Byte 0 is the text's string index, and bytes 1 to 3 hold the label address, low byte
	    // first.
	    bytes[0] = (byte) allocateString(menuItems[lp].getText());
	    bytes[1] = (byte) (labelAddr & 0xff);
	    bytes[2] = (byte) ((labelAddr >> 8) & 0xff);
	    bytes[3] = (byte) ((labelAddr >> 16) & 0xff);

	    out.write(bytes);
	    bytesOut += 4;
	}
    }

    protected void outputCommands(OutputStream out, Command[] commands,
	    Label[] labels) throws IOException, ParseException {
	byte[] bytes = new byte[4];
	Object[] arguments;

	UIntToLittleEndian(commands.length, bytes);

	out.write(bytes);
	bytesOut += 4;

	for (int lp = 0; lp < commands.length; lp++) {
	    // First byte is the command
	    bytes[0] = (byte) commands[lp].getOpCode();
	    bytes[1] = (byte) 0;
	    bytes[2] = (byte) 0;
	    bytes[3] = (byte) 0;

	    // Get the arguments
	    arguments = commands[lp].getArguments();

	    // Argument lpp goes into byte 1+lpp, so at most three fit and a fourth would index past
	    // the array. A Label fills all three operand bytes, matching the 24-bit label that
	    // Analyser decodes.
	    for (int lpp = 0; lpp < arguments.length; lpp++) {
		if (arguments[lpp] instanceof Long) {
		    bytes[1 + lpp] = (byte) allocateUInt(((Long) arguments[lpp])
			    .longValue());
		}

		if (arguments[lpp] instanceof String) {
		    bytes[1 + lpp] = (byte) allocateString((String) arguments[lpp]);
		}

		if (arguments[lpp] instanceof Label) {
		    // Find Label Address
		    int labelAddr = findLabel(labels, ((Label) arguments[lpp])
			    .getName());
		    bytes[1] = (byte) (labelAddr & 0xff);
		    bytes[2] = (byte) ((labelAddr >> 8) & 0xff);
		    bytes[3] = (byte) ((labelAddr >> 16) & 0xff);
		}
	    }

	    out.write(bytes);
	    bytesOut += 4;
	}
    }

    /**
     * Linear search: with duplicate names the first label in the array wins, and an unknown name
     * throws ParseException.
     */
    protected int findLabel(Label[] labels, String name) throws ParseException {
	for (int lp = 0; lp < labels.length; lp++) {
	    if (labels[lp].getName().equals(name))
		return labels[lp].getAddress();
	}

	throw new ParseException("Failed to find Label \"" + name + "\"");
    }

    protected void outputStrings(OutputStream out) throws IOException {
	byte[] bytes = new byte[4];
	UIntToLittleEndian(nrofStrings, bytes);

	out.write(bytes);
	bytesOut += 4;

	for (int lp = 0; lp < nrofStrings; lp++) {
	    // getBytes uses the platform default charset. Each string is followed by a 0 terminator,
	    // which Analyser uses to split the strings when reading them back byte by byte.
	    bytes = strings[lp].getBytes();

	    out.write(bytes);
	    out.write((byte) 0);

	    bytesOut += (1 + bytes.length);
	}
    }

    protected void outputUInts(OutputStream out) throws IOException {
	byte[] bytes = new byte[4];

	UIntToLittleEndian(nrofUInts, bytes);
	out.write(bytes);
	bytesOut += 4;

	for (int lp = 0; lp < nrofUInts; lp++) {
	    UIntToLittleEndian(uints[lp], bytes);
	    out.write(bytes);
	    bytesOut += 4;
	}
    }

    /**
     * Writes the low 32 bits, low byte first, e.g. 0x12345678 gives 78 56 34 12; any higher bits
     * are dropped.
     */
    protected void UIntToLittleEndian(long uint, byte[] value) {
	value[0] = (byte) (uint & 0xff);
	value[1] = (byte) ((uint >> 8) & 0xff);
	value[2] = (byte) ((uint >> 16) & 0xff);
	value[3] = (byte) ((uint >> 24) & 0xff);
    }

    /**
     * Interns a string by returning the existing index for an equal string, e.g. "a", "b", "a" get
     * 0, 1, 0. A new string beyond 256 entries throws ParseException.
     */
    protected int allocateString(String string) throws ParseException {
	// Already allocated?
	for (int lp = 0; lp < nrofStrings; lp++) {
	    if (strings[lp].equals(string))
		return lp;
	}

	if (nrofStrings >= strings.length)
	    throw new ParseException("Out of String space");

	strings[nrofStrings] = string;

	return nrofStrings++;
    }

    /**
     * Interns numbers the same way, comparing values with ==.
     */
    protected int allocateUInt(long value) throws ParseException {
	// Already allocated?
	for (int lp = 0; lp < nrofUInts; lp++) {
	    if (uints[lp] == value)
		return lp;
	}

	if (nrofUInts >= uints.length)
	    throw new ParseException("Out of UInt space");

	uints[nrofUInts] = value;

	return nrofUInts++;
    }

    public static void main(String[] arguments) {
	try {
	    // Needs the input and output paths. The output stream is opened before compiling and
	    // closed only after compile returns.
	    if (arguments.length < 2) {
		System.out.println("Usage: <scriptfile>.xml <compiledfile>.sys");
		System.exit(1);
	    }

	    File inputFile = new File(arguments[0]);
	    OutputStream os = new FileOutputStream(new File(arguments[1]));

	    BootCompiler compiler = new BootCompiler(inputFile);
	    compiler.compile(os);
	    os.close();
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

}
