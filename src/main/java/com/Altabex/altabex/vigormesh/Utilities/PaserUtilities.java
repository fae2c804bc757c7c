/*
 * Formats durations given in seconds and byte counts as short display strings.
 */
package com.Altabex.altabex.vigormesh.Utilities;

public class PaserUtilities {
	
	/**
	 * Below one day the result is HH:MM:SS, e.g. 3725 gives "01:02:05". From one day on, a day
	 * count is prefixed, e.g. 90061 gives "1d 01:01:01". That day count is taken modulo 31536000
	 * seconds.
	 */
	public static String convertSecondsTime(int seconds) {
		
		String timeString = "";
		
		if(seconds < 86400){
		    timeString = String.format("%02d:%02d:%02d", seconds % 86400 / 3600, (seconds % 3600) / 60, (seconds % 60));
		}else{
		    int year = seconds % 31536000 / 86400;
		    int month = seconds % 86400 / 3600;
		    int date = (seconds % 3600) / 60;
		    int hour = (seconds % 60);

		    timeString = String.format("%dd %02d:%02d:%02d", year, month, date, hour);
		}
		
		return timeString;
	}
	
	/**
	 * Units step by 1024 and print with two decimals, e.g. 1536 gives "1.50 KB" and 3221225472
	 * gives "3.00 GB".
	 */
	public static String bytesIntoHumanReadable(long bytes) {
		long kilobyte = 1024;
		long megabyte = kilobyte * 1024;
		long gigabyte = megabyte * 1024;
		long terabyte = gigabyte * 1024;

		if ((bytes >= 0) && (bytes < kilobyte)) {
			return String.format("%.2f Bytes", 0.0);

		} else if ((bytes >= kilobyte) && (bytes < megabyte)) {
			return String.format("%.2f KB", (bytes * 1.0 / kilobyte));

		} else if ((bytes >= megabyte) && (bytes < gigabyte)) {
			return String.format("%.2f MB", (bytes * 1.0 / megabyte));

		} else if ((bytes >= gigabyte) && (bytes < terabyte)) {
			return String.format("%.2f GB", (bytes * 1.0 / gigabyte));

		} else if (bytes >= terabyte) {
			return String.format("%.2f TB", (bytes * 1.0 / terabyte));

		} else {
			return String.format("%.2f Bytes", 0.0);

		}
	}
	
	/**
	 * Divides by 1024 × 1024 and rounds half up to two decimals, e.g. 1500000 bytes gives 1.43.
	 */
	public static Double bytesReadableUnit_MB(long bytes) {
		long megabyte = 1024 * 1024;
		double mb = bytes * 1.0 / megabyte;
		
		return Math.round(mb * 100) / 100.0;
	}
}
