/*
 * Shows a short toast for any value, converting non-String values to text.
 */
package com.telvitor.cmn.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void show(Context c,Object text){
		if(text instanceof String){
			Toast.makeText(c, (String)text, Toast.LENGTH_SHORT).show();
		}else{
			// Concatenating with "" turns null into the text "null".
			Toast.makeText(c, ""+text, Toast.LENGTH_SHORT).show();
		}
		
	}
}
