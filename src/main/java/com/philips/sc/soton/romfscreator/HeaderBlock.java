/*
 * Holds one 512-byte header of the image and converts it to and from bytes: a four-byte signature,
 * a little-endian entry count, then per entry a 32-byte zero-padded name and a little-endian size,
 * with zeros filling the rest. With 14 entries this is 8 + 14 × 36 = 512 bytes, which is why
 * NROF_FILES caps the entries per header. One instance can serve successive read calls, since read
 * replaces the previous entries.
 */
package com.philips.sc.soton.romfscreator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HeaderBlock {
	public static final int NROF_FILES = 14;
	
	private static final byte[] SIG = {
		'R', 'O', 'M', 0
	};
	
	/**
	 * Count of valid leading slots in infos; addInfo appends at this index.
	 */
	private int nrofInfos;
	
	private FileInfo[] infos;
	
	public HeaderBlock(){
		this.infos = new FileInfo[NROF_FILES];
	}
	
	// header
	
	public void addInfo(FileInfo fi){
		infos[nrofInfos] = fi;
		nrofInfos++;
	}
	
	public FileInfo getInfo(int index){
		return infos[index];
	}
	
	public int getNumberOfFileInfos(){
		return nrofInfos;
	}
	
	public void read(InputStream is) throws IOException {
		byte data[] = new byte[512];	
		byte sizebytes[] = new byte[4];
		
		// readFully consumes the whole 512-byte block, keeping the stream aligned on the following
		// file data, and throws EOFException if fewer bytes remain.
		new DataInputStream(is).readFully(data);
		
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		
		// signature
		bais.read(sizebytes);
		
		if(sizebytes[0] != SIG[0] || sizebytes[1] != SIG[1] || sizebytes[2] != SIG[2] || sizebytes[3] != SIG[3])
			throw new IOException("Invalid SIGNATURE");
		
		// clear infos
		for(int i = 0; i < NROF_FILES; i++)
			infos[i] = null;

		// Read info							
		bais.read(sizebytes);
		nrofInfos = fromLittleEndian(sizebytes);
		
		for(int i = 0; i < nrofInfos; i++){
			byte fname[] = new byte[32];
			
			bais.read(fname);
			bais.read(sizebytes);
			
			StringBuffer sb = new StringBuffer();
			
			// A name ends at its first zero byte, or after all 32 bytes; each byte becomes one
			// char.
			for(int j = 0; j < fname.length; j++){
				if(fname[j] == 0)
					break;
				sb.append((char)fname[j]);
			}
			
			int fsize = fromLittleEndian(sizebytes);
			
			infos[i] = new FileInfo(sb.toString(), fsize);
		}
	}
	
	public void write(OutputStream os) throws IOException {		
		byte sizebytes[] = new byte[4];
		ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
		
		baos.write(SIG);
		
		// write nrofInfos
		toLittleEndian(nrofInfos, sizebytes);
		baos.write(sizebytes);
		
		for(int i = 0; i < nrofInfos; i++){
			byte data[] = infos[i].getFilename().getBytes();
			baos.write(data);
			
			if(data.length < 32){
				for(int j = 0; j < 32 - (data.length); j++)
					baos.write(0);
			}
			
			toLittleEndian(infos[i].getSize(), sizebytes);
			baos.write(sizebytes);
		}
		
		// finish writing by nulls
		if(baos.size() < 512){
			for(int i = baos.size(); i < 512; i++)
				baos.write(0);
		}
		
		// output the data
		baos.writeTo(os);
	}
	
	// helper methods for working with the bytes array
	public void toLittleEndian(int val, byte[] dest){
		for(int i = 0; i < 4; i++){
			dest[i] = (byte)((val >> (i*8)) & 0xFF);
		}
	}
	
	public int fromLittleEndian(byte[] source){
		int val = 0;
		
		for(int i = 0; i < 4; i++){
			// Masking with 0xFF stops sign extension, so a byte 0x80 adds 128 rather than setting
			// the upper bits.
			val |= (0xFF & source[i]) << (i*8);
		}
		
		return val;
	}
}
