/*
 * Builds an image from the plain files directly inside a source directory: subdirectories are
 * reported and left out, every other file is queued on a ROMFSImage in listing order, and the
 * image is then written to the output file.
 */
package com.philips.sc.soton.romfscreator;

import java.io.File;
import java.io.IOException;

public class Create {

	public static void main(String[] args) {
		try {
			if(args.length < 2) {
				System.out.println("Usage: <directory> <image file>");
				System.out.println(" <directory>  - Contents of the directory will be used to create a ROMFS image.");
				System.out.println(" <image file> - File to save the ROMFS image to.");
				System.exit(1);
			}
			
			File sourceDir = new File(args[0]);
			File outFile = new File(args[1]);
			
			ROMFSImage image = new ROMFSImage();
			
			File dirContents[] = sourceDir.listFiles();
			
			for(int i = 0; i < dirContents.length; i++){
				if(dirContents[i].isDirectory()){
					System.out.println("WARNING: Directory in source directory ignored!");
				}else{
					// This is only a warning here; the name is actually cut to 32 characters when
					// the image is saved.
					if(dirContents[i].getName().length() > 32)
						System.out.println("WARNING: Filename is longer than 32 characters, will be truncated!");
					
					image.addFile(dirContents[i]);	
				}
			}
			
			// Save image
			image.saveImage(outFile);
		}catch(IOException ioe){
			ioe.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
