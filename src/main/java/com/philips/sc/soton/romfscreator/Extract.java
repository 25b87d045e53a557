/*
 * Unpacks an image into a directory, walking it header by header as the analyser does, but instead
 * of skipping file data it copies each entry's bytes into a file of the same name and then skips
 * the zero padding that rounds the entry up to 512 bytes.
 */
package com.philips.sc.soton.romfscreator;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Extract {

	/**
	 * Copies exactly fileSize bytes from the stream in chunks of at most 512, leaving the stream
	 * positioned right after the file's data; a stream that ends early raises EOFException.
	 */
	public static void extractTo(InputStream is, int fileSize, File destPath) throws IOException{
		FileOutputStream fos = new FileOutputStream(destPath);
		
		try{
			byte data[] = new byte[512];
			int dataLeft = fileSize;
			
			while(dataLeft > 0){
				int readBytes = dataLeft;
				if(dataLeft > data.length) readBytes = data.length;
				
				int read = is.read(data, 0, readBytes);
				if(read < 0)
					throw new EOFException("Image ends inside " + destPath.getName());
				
				fos.write(data, 0, read);
				
				dataLeft -= read;
			}
		}finally{
			// Errors while closing the output are ignored so they do not replace an exception
			// thrown by the copy loop.
			try {
				fos.close();
			} catch (IOException e) {
			}
		}
	}
	
	public static void main(String[] args) {
		try {
			if(args.length < 2) {
				System.out.println("Usage: <image file> <dir>");
				System.out.println(" <image file> - ROMFS image file to load.");
				System.out.println(" <dir>        - Directory to extract the files to.");
				System.exit(1);
			}
			
			File imageFile = new File(args[0]);
			File outputDir = new File(args[1]);
			
			FileInputStream fin = new FileInputStream(imageFile);
			
			HeaderBlock hb = new HeaderBlock();
			
			while(fin.available() > 0){
				// Read the header block
				hb.read(fin);
				
				for(int i = 0; i < hb.getNumberOfFileInfos(); i++){
					FileInfo fi = hb.getInfo(i);			
					
					// calculate skip size
					int paddingSize = ((fi.getSize() + 511) & ~511) - fi.getSize(); 
										
					System.out.println("" + Analyser.padToN("" + i, 2) + " : " + Analyser.padToN(fi.getFilename(), 32) + " (" + fi.getSize() + ")");				
					// only the last path element is used, so entries stay inside the output directory
					extractTo(fin, fi.getSize(), new File(outputDir, new File(fi.getFilename()).getName()));
					
					// skip padding
					fin.skip(paddingSize);
				}

				System.out.println();
			}
			fin.close();
		}catch(IOException ioe){
			ioe.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
