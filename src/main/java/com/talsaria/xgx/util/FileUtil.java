/*
 * Provides recursive directory deletion that reports whether every delete succeeded, and reads a
 * whole file into a byte array.
 */
package com.talsaria.xgx.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtil {
	/**  
     * 清空一个目录  
     */  
    public static boolean clearDirectory(File directory) {   
    	boolean result=true;
        // directory must be an existing, listable directory; listFiles returns null otherwise, and
        // the loop would then throw NullPointerException.
        File[] files = directory.listFiles();   
        for(File file : files){   
            if(file.isDirectory()){   
                if(!clearDirectory(file)){
                	result=false;
                }
            }else{   
                if(!file.delete()){
                	result=false;
                }   
            }    
        }   
        // The directory itself is deleted only when nothing is left, so a failed child delete
        // keeps it in place and leaves result false.
        if(directory.listFiles().length==0){
        	if(!directory.delete()){
        		result=false;
        	}
        }
		return result;   
    } 


	/**
	 * 读取文件
	 * 
	 * @param filePath
	 * @return
	 * @throws IOException
	 */
	public static byte[] readFile(String filePath) throws IOException {
		byte[] buffer = null;
		File file = new File(filePath);
		if (!file.exists()) {
			Log.e("读取文件错误：", "not fond file...");
			return buffer;
		}
		long fileSize = file.length();
		if (fileSize > Integer.MAX_VALUE) {
			Log.e("读取文件错误：", "file too big...");
			return buffer;
		}

		FileInputStream fi = new FileInputStream(file);
		buffer = new byte[(int) fileSize];
		int offset = 0;
		int numRead = 0;
		while (offset < buffer.length
				&& (numRead = fi.read(buffer, offset, buffer.length - offset)) >= 0) {
			offset += numRead;
		}
		// 确保所有数据均被读取
		if (offset != buffer.length) {
			throw new IOException("Could not completely read file "
					+ file.getName());
		}
		fi.close();

		return buffer;
	}
}
