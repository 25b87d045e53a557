/*
 * Lists the contents of an image file: it reads each 512-byte header block in turn, prints every
 * entry's index, padded name and size, then skips past that header's file data to reach the next
 * header.
 */
package com.philips.sc.soton.romfscreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Analyser {

	public static void main(String[] args) {
		try {
			if(args.length < 1) {
				System.out.println("Usage: <image file>");
				System.out.println(" <image file> - ROMFS image to load.");
				System.exit(1);
			}
			
			File imageFile = new File(args[0]);
			
			FileInputStream fin = new FileInputStream(imageFile);
			
			HeaderBlock hb = new HeaderBlock();
			int hbCount = 0;
			
			while(fin.available() > 0){
				int dataSize = 0;
				
				// Read the header block
				hb.read(fin);
				
				System.out.println("Header " + hbCount);
				System.out.println("--------------------------------------------");
				
				for(int i = 0; i < hb.getNumberOfFileInfos(); i++){
					FileInfo fi = hb.getInfo(i);			
					
					// increase total data size
					dataSize += (fi.getSize() + 0x1FF) & ~0x1FF;
					
					System.out.println("" + padToN("" + i, 2) + " : " + padToN(fi.getFilename(), 32) + " (" + fi.getSize() + ")");				
				}
				
				// Skip files data
				System.out.println();
				
				fin.skip(dataSize);
				
				hbCount++;
			}
			fin.close();
		}catch(IOException ioe){
			ioe.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Pads with trailing spaces up to n characters; a string that is already n or longer comes
	 * back unchanged.
	 */
	static String padToN(String s, int n)
	{
		if(s.length() == n) 
			return s;

		StringBuffer sb = new StringBuffer();
		sb.append(s);
		
		for(int i = sb.length();i < n;i++)
			sb.append(' ');
		
		return sb.toString();		
	}
}
