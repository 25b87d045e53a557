/*
 * Tests the boot script compiler end to end and in parts. The whole-program tests write an XML
 * body wrapped in a boot element to a temporary file and run Main with compile. They then check
 * either the image bytes or the text that analyse prints for that image. The other tests call
 * BootScanner and BootCompiler directly to pin down number parsing, error messages and table
 * sharing.
 */
package com.philips.sc.soton.bootcompiler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BootCompilerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The script is written as US-ASCII, so any body passed here must contain only ASCII
     * characters.
     */
    private File script(String body) throws Exception {
	File f = tmp.newFile();
	Files.write(f.toPath(), ("<?xml version=\"1.0\"?>\n<boot>" + body + "</boot>").getBytes("US-ASCII"));
	return f;
    }

    private File compile(String body) throws Exception {
	File image = new File(tmp.getRoot(), "boot.sys");
	Main.main(new String[] { "compile", script(body).getPath(), image.getPath() });
	return image;
    }

    @Test
    public void compileWritesCountedSectionsThenUIntsThenStrings() throws Exception {
	File image = compile("<meta><timeout time=\"5\"/><default label=\"start\"/></meta>"
		+ "<menu><item label=\"start\">Menu</item></menu>"
		+ "<commands><echo string=\"Hi\"/><label name=\"start\"/><run address=\"0x10\"/><exit/></commands>");

	// Each section begins with a four-byte little-endian count, followed by four bytes per entry.
	// Echo is command 0, so the label marks run as command 1 and takes no slot of its own, which
	// leaves three commands. Timeout's 5 is allocated before run's 0x10, and Menu before Hi, which
	// fixes their table slots. Each string ends with a zero byte.
	byte[] expected = {
		2, 0, 0, 0, 1, 0, 0, 0, 2, 1, 0, 0, // timeout uint[0]; default at command 1
		1, 0, 0, 0, 0, 1, 0, 0, // "Menu" string[0] leads to command 1
		3, 0, 0, 0, 0x01, 1, 0, 0, 0x12, 1, 0, 0, (byte) 0xFF, 0, 0, 0,
		2, 0, 0, 0, 5, 0, 0, 0, 0x10, 0, 0, 0,
		2, 0, 0, 0, 'M', 'e', 'n', 'u', 0, 'H', 'i', 0 };
	assertArrayEquals(expected, Files.readAllBytes(image.toPath()));
    }

    @Test
    public void analysePrintsOperandsAndLabelAddresses() throws Exception {
	File image = compile("<meta><timeout time=\"7\"/><default label=\"end\"/></meta>"
		+ "<menu><item label=\"end\">Shell</item></menu>"
		+ "<commands><onerror label=\"end\"/><param name=\"root\" value=\"/dev/ram0\"/>"
		+ "<load file=\"vmlinux\" address=\"0x80000000\"/><scratch set=\"1\" index=\"2\" value=\"3\"/>"
		+ "<goto label=\"end\"/><label name=\"end\"/></commands>");

	// Analyse prints to System.out, so output is sent to a buffer and restored in finally even if
	// main throws.
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	PrintStream old = System.out;
	System.setOut(new PrintStream(out, true));
	try {
	    Main.main(new String[] { "analyse", image.getPath() });
	} finally {
	    System.setOut(old);
	}

	String text = out.toString();
	// Label end follows five commands, so every reference to it prints 5. Scratch prints set in
	// decimal and index and value in hex.
	String[] lines = { "Timeout 7", "Default 5", "0: Shell => 5", "0: OnError 5",
		"1: Param root = /dev/ram0", "2: Load vmlinux to 0x80000000",
		"3: Scratch 1:0x2 = 0x3", "4: Goto 5" };
	for (String line : lines)
	    assertTrue(line + " in\n" + text, text.contains(line + "\n"));
    }

    @Test
    public void parseUnsignedInt32AcceptsDecimalAndHexUpTo32Bits() throws Exception {
	BootScanner scanner = new BootScanner(null);
	assertEquals(42L, scanner.parseUnsignedInt32("42"));
	assertEquals(0x1fL, scanner.parseUnsignedInt32("0x1f"));
	assertEquals(4294967295L, scanner.parseUnsignedInt32("0xFFFFFFFF"));

	// A minus sign, 2^32 in decimal or in hex, and text that is not a number each throw
	// ParseException.
	String[] refused = { "-1", "4294967296", "0x100000000", "ten" };
	for (String nr : refused) {
	    try {
		scanner.parseUnsignedInt32(nr);
		fail(nr + " accepted");
	    } catch (ParseException expected) {
	    }
	}
    }

    /**
     * The test passes only on a ParseException with exactly this message. Any other exception
     * propagates and fails the test.
     */
    private void assertRefused(String body, String message) throws Exception {
	try {
	    new BootCompiler(script(body)).compile(new ByteArrayOutputStream());
	    fail("compiled: " + body);
	} catch (ParseException e) {
	    assertEquals(message, e.getMessage());
	}
    }

    @Test
    public void unknownCommandsAndLabelsStopTheCompile() throws Exception {
	assertRefused("<commands><frob/></commands>", "Unknown command \"frob\"");
	assertRefused("<commands><goto label=\"nowhere\"/></commands>", "Failed to find Label \"nowhere\"");
	assertRefused("<meta><default label=\"nowhere\"/></meta>", "Failed to find Label \"nowhere\"");
    }

    @Test
    public void equalValuesShareOneTableSlot() throws Exception {
	// Strings and unsigned ints keep separate tables, each starting at slot 0. Adding a value that
	// is already held returns its first slot.
	BootCompiler compiler = new BootCompiler(null);
	assertEquals(0, compiler.allocateString("a"));
	assertEquals(1, compiler.allocateString("b"));
	assertEquals(0, compiler.allocateString("a"));
	assertEquals(0, compiler.allocateUInt(9));
	assertEquals(1, compiler.allocateUInt(8));
	assertEquals(0, compiler.allocateUInt(9));
    }
}
