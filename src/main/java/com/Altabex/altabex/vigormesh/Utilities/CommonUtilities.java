/*
 * Static helpers for a one-button alert dialog, a random request number string, date formatting
 * and turning a boolean into "1" or "0".
 */
package com.Altabex.altabex.vigormesh.Utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtilities {

	private static String dateTimePattern = "MMM dd HH:mm:ss yyyy" ;

	/**
	 * message must not be null, and an empty message leaves a title-only dialog; the caller still
	 * has to show the returned dialog.
	 */
	public static AlertDialog getAlertDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		if (message.length()>0) builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            }  
        });
	    return builder.create();
	}
	
	/**
	 * Yields 0 to 499 inclusive, because Math.random() stays below 1.0 and the cast truncates.
	 */
	public static String randomRequestNumber() {
		return String.valueOf((int)(Math.random() * 500));
	}

	public static String dateToString(Date date) {
		// A new formatter on each call means no formatter instance is shared between threads.
		SimpleDateFormat format = new SimpleDateFormat(dateTimePattern);
		return format.format(date);
	}
	
	public static String booleanToString(boolean par) {
		return (par) ? "1" : "0";
	}

}
