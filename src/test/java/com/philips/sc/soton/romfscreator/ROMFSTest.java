/*
 * Tests the ROM file-system tool through Main's create, analyse and extract commands, using
 * folders of generated files. It also reads header blocks straight from the image with
 * HeaderBlock. Images are expected to hold 512-byte header blocks followed by file data padded to
 * whole 512-byte sectors.
 */
package com.philips.sc.soton.romfscreator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ROMFSTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes files file0 .. file(n-1), file i holding i * 100 + 1 bytes of varied data. */
    private File folder(int n) throws IOException {
	File dir = tmp.newFolder();
	for (int i = 0; i < n; i++) {
	    byte[] data = new byte[i * 100 + 1];
	    for (int j = 0; j < data.length; j++)
		data[j] = (byte) (i + j * 7);
	    Files.write(new File(dir, "file" + i).toPath(), data);
	}
	return dir;
    }

    private File create(File dir) {
	File image = new File(tmp.getRoot(), "image.rom");
	Main.main(new String[] { "create", dir.getPath(), image.getPath() });
	return image;
    }

    @Test
    public void createListsEachFileAndPadsItsDataToSectors() throws Exception {
	File dir = folder(2);
	byte[] image = Files.readAllBytes(create(dir).toPath());
	// Files of 1 and 101 bytes each fit in one sector, so the image is one header block plus two
	// data sectors.
	assertEquals(512 + 512 + 512, image.length);

	HeaderBlock hb = new HeaderBlock();
	hb.read(new ByteArrayInputStream(image));
	assertEquals(2, hb.getNumberOfFileInfos());
	int offset = 512;
	// Data follows the header in entry order, so entry i starts at 512 × (i + 1). The zero-filled
	// copy requires zero padding after the data.
	for (int i = 0; i < 2; i++) {
	    FileInfo fi = hb.getInfo(i);
	    byte[] data = Files.readAllBytes(new File(dir, fi.getFilename()).toPath());
	    assertEquals(data.length, fi.getSize());
	    byte[] sector = new byte[512];
	    System.arraycopy(data, 0, sector, 0, data.length);
	    assertArrayEquals(sector, Arrays.copyOfRange(image, offset, offset + 512));
	    offset += 512;
	}
    }

    @Test
    public void analyseListsBothHeaderBlocksOfFifteenFiles() throws Exception {
	File dir = folder(15);
	// An empty subdirectory sits beside the fifteen files.
	new File(dir, "sub").mkdir();
	File image = create(dir);

	ByteArrayOutputStream out = new ByteArrayOutputStream();
	PrintStream old = System.out;
	System.setOut(new PrintStream(out, true));
	try {
	    Main.main(new String[] { "analyse", image.getPath() });
	} finally {
	    System.setOut(old);
	}

	String text = out.toString();
	// Fifteen entries need a second header block but not a third.
	assertTrue(text.contains("Header 0\n") && text.contains("Header 1\n") && !text.contains("Header 2"));
	// Splitting on the separator yields one more piece than it occurs.
	assertEquals(15, text.split(" : file").length - 1);
	for (int i = 0; i < 15; i++)
	    assertTrue(text.contains(Analyser.padToN("file" + i, 32) + " (" + (i * 100 + 1) + ")"));
    }

    @Test
    public void extractGivesBackEveryFile() throws Exception {
	// The largest file, 1501 bytes, spans three sectors. Every file must come back byte for byte.
	File dir = folder(16);
	File outDir = tmp.newFolder();
	Main.main(new String[] { "extract", create(dir).getPath(), outDir.getPath() });

	assertEquals(16, outDir.list().length);
	for (File f : dir.listFiles())
	    assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(outDir, f.getName()).toPath()));
    }

    @Test
    public void headerBlockRefusesAWrongSignature() {
	byte[] block = new byte[512];
	block[0] = 'R';
	block[1] = 'O';
	block[2] = 'X';
	try {
	    new HeaderBlock().read(new ByteArrayInputStream(block));
	    fail("read a block signed ROX");
	} catch (IOException e) {
	    assertEquals("Invalid SIGNATURE", e.getMessage());
	}
    }

    @Test
    public void longNamesAreCutTo32Characters() throws Exception {
	// The name is 40 characters long. The header keeps the first 32, and the size is unchanged.
	String name = "abcdefghijklmnopqrstuvwxyz0123456789.bin";
	File dir = tmp.newFolder();
	Files.write(new File(dir, name).toPath(), new byte[] { 1, 2, 3 });

	HeaderBlock hb = new HeaderBlock();
	hb.read(new FileInputStream(create(dir)));
	assertEquals(name.substring(0, 32), hb.getInfo(0).getFilename());
	assertEquals(3, hb.getInfo(0).getSize());
    }
}
