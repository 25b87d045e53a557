/*
 * Collects files in insertion order and writes them as an image: saveImage first groups their
 * names and sizes into header blocks of up to 14 entries, then writes each header followed by the
 * data of the files it lists, each padded to whole 512-byte blocks.
 */
package com.philips.sc.soton.romfscreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class ROMFSImage {
	private Vector files;
		
	public ROMFSImage(){
		this.files = new Vector();
	}
	
	// files
	
	public void addFile(File f){
		files.add(f);
	}
	
	public void removeFile(File f){
		files.remove(f);
	}
	
	public File getFile(int index){
		return (File) files.get(index);
	}
	
	public int getNumberOfFiles(){
		return files.size();
	}
	
	// output
	
	private void outputFile(OutputStream os, File f) throws IOException {
		FileInputStream is = new FileInputStream(f);
		
		try{
			byte data[] = new byte[512];
			
			while(is.available() != 0){
				int len = is.read(data);			
				
				// The last partial chunk is zero-filled and a full 512 bytes are still written, so
				// each file's data ends on a 512-byte boundary.
				if(len < data.length){
					// clear
					for(int i = len; i < data.length; i++)
						data[i] = 0;
				}
				
				os.write(data);
			}
		}finally{
			is.close();
		}
	}
	
	public void saveImage(File outFile) throws IOException {
		FileOutputStream fos = new FileOutputStream(outFile);
		
		// create file info and header blocks
		HeaderBlock hbs[] = new HeaderBlock[(getNumberOfFiles() + (HeaderBlock.NROF_FILES - 1)) / HeaderBlock.NROF_FILES]; 
		
		// add data to file info blocks
		for(int i = 0; i < this.getNumberOfFiles(); i++){
			File f = getFile(i);			
			String filename = f.getName();
			
			if(filename.length() > 32)
				filename = filename.substring(0, 32);
			
			int fileSize = (int)f.length();
			
			FileInfo fi = new FileInfo(filename, fileSize);

			// add to blocks
			if(i % HeaderBlock.NROF_FILES == 0){
				hbs[i / HeaderBlock.NROF_FILES] = new HeaderBlock();				
			}
			
			hbs[i / HeaderBlock.NROF_FILES].addInfo(fi);
		}

		// output file info and header blocks
		for(int i = 0; i < this.getNumberOfFiles(); i++){
			File f = getFile(i);
			
			// header block?
			if(i % HeaderBlock.NROF_FILES == 0)
				hbs[i / HeaderBlock.NROF_FILES].write(fos);
			
			// output the data
			outputFile(fos, f);
		}
		
		fos.close();
	}	
}
