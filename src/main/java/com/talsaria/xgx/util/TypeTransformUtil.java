/*
 * Converts between Bitmap, raw bytes and Base64 text, always encoding images as JPEG at quality
 * 100.
 */
package com.talsaria.xgx.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TypeTransformUtil {

	public static Bitmap Bytes2Bimap(byte[] b) {
		// b must not be null; an empty array gives null, and decodeByteArray also returns null for
		// bytes it cannot decode.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG has no alpha channel, so transparent pixels do not survive a round trip through
		// Bytes2Bimap.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
	
	public static String bitmapToBase64(Bitmap bitmap) {
        String result = "";
        ByteArrayOutputStream bos = null;
        if (null != bitmap) {
                try {
                        bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                        // Closing a ByteArrayOutputStream has no effect, so toByteArray still
                        // works after this and the close in finally does nothing further.
                        bos.close();
                       
                        byte[] bitmapByte = bos.toByteArray();
                        // Base64.DEFAULT wraps its output with line breaks; result stays "" for a
                        // null bitmap or on any exception.
                        result = Base64.encodeToString(bitmapByte, Base64.DEFAULT);
                       
                       
                } catch (Exception e) {
                        e.printStackTrace();
                }finally
                {
                        if(null != bos)
                        {                            
                                try {
								bos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
                        }           
                }
               
        }
       
       
        return result;
	}
}
