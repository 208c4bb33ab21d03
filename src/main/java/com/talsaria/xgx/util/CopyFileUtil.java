/*
 * Moves the app's cpic_web.db between the private databases directory and the external folder
 * EnvConfig.SDCARD_SXTBWEB_DBPATH. copyFiletoSdcard backs the database up, first renaming any
 * older backup by appending the current millisecond time. copyFiletoDatabase restores from that
 * folder only when no local database exists, then renames the external file the same way so it is
 * not restored twice. Both do the byte copy through copyFile, which reports success as a boolean.
 */
package com.talsaria.xgx.util;

import android.content.Context;

import com.talsaria.xgx.helper.EnvConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * copy文件
 */
public class CopyFileUtil {

	/**
	 * 功能: 迁移数据库文件
	 */
	public static void copyFiletoSdcard(Context ctx) {
		String _Constdbname = "cpic_web.db";
		
		// The parent of the getDir folder is the app data directory, so this path is the same
		// databases/cpic_web.db file that getDatabasePath returns below.
		String oldPath  = ctx.getApplicationContext().getDir("databases", 0).getParent()
				+"/databases/"+ _Constdbname;
		String sdcarddbPath = EnvConfig.SDCARD_SXTBWEB_DBPATH;
		String newPath = sdcarddbPath + "/" + _Constdbname;

		File dataFile = ctx.getApplicationContext().getDatabasePath(_Constdbname);

		try {
			if (dataFile.exists()) {

				File dbdir = new File(sdcarddbPath);
				if (!dbdir.exists()) {
					// 新建文件夹
					dbdir.mkdirs();
				}

				File opath = new File(newPath);
				if (opath.exists()) {
					// 加日期
					Date date = new Date();
					long backTime = date.getTime();
					File outPath = new File(newPath + backTime);
					// An existing backup becomes e.g. cpic_web.db1234 when getTime returns 1234,
					// so the new copy never overwrites it.
					opath.renameTo(outPath);
					
				}

				copyFile(oldPath, newPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 功能: 从SDcard中复制文件
	 * @return 
	 */
	public static String copyFiletoDatabase(Context ctx) {
		String _Constdbname = "cpic_web.db";
		
		String newPath  = ctx.getApplicationContext().getDir("databases", 0).getParent()
				+"/databases/"+ _Constdbname;
		String sdcarddbPath = EnvConfig.SDCARD_SXTBWEB_DBPATH;
		String oldPath = sdcarddbPath + "/" + _Constdbname;
		// "1" means a local database was already present or was restored; "0" means no external
		// copy exists or the copy failed.
		String result = "1";
		File dataFile = new File(newPath);
		if(!dataFile.exists()){
			File olddb = new File(oldPath);
			if(olddb.exists()){
				if (copyFile(oldPath, newPath)) {
					// 加日期
					Date date = new Date();
					long backTime = date.getTime();
					File outPath = new File(oldPath + backTime);
					olddb.renameTo(outPath);
				} else {
					// 复制失败：删掉不完整的副本，SDcard中的文件保留原名
					dataFile.delete();
					result = "0";
				}
			}else{
				result = "0";
			}
		}
		return result;
	}

	/**
	 * @return 复制成功返回true
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		FileInputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int byteread = 0;
			// The source is opened before the target, so a missing source never creates or
			// truncates the destination file.
			inStream = new FileInputStream(oldPath); // 读入原文件
			fs = new FileOutputStream(newPath);
			byte[] buffer = new byte[5 * 1024];
			while ((byteread = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, byteread);
			}
			fs.flush();
			fs.close();
			inStream.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (fs != null) {
					fs.close();
				}
				if (inStream != null) {
					inStream.close();
				}
			} catch (Exception ignore) {
			}
			return false;
		}
	}

}
