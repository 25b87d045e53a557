package com.philips.sc.soton.romfscreator;

/**
 * One entry of a header block: the stored file name and its size in bytes.
 */
public class FileInfo {
	private String filename;
	
	private int size;
	
	public FileInfo(String filename, int size){
		this.filename = filename;
		this.size = size;
	}
	
	public String getFilename(){
		return filename;
	}
	
	public int getSize(){
		return size;
	}
}
