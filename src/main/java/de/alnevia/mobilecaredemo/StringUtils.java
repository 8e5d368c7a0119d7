package de.alnevia.mobilecaredemo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class StringUtils {
    /**
     * Returns the absolute filename for a wound image.
     * @param filename
     * @param woundRef
     * @param woundLoc
     * @return
     */
    public static String getFullFilename(String filename, int woundRef, String woundLoc) {
	StringBuilder sb = new StringBuilder();
	// Builds "<images dir>/<woundRef>_<cleaned location>/<filename>", e.g. woundRef 7 and "a.jpg"
	// give ".../7_<location>/a.jpg".
	sb.append(FilesystemUtils.DCA_IMAGES_DIR);
	sb.append("/");
	sb.append(woundRef);
	sb.append("_");
	sb.append(FilesystemUtils.replaceInvalidChars(woundLoc));
	sb.append("/");
	sb.append(filename);
	
	return sb.toString();
    }
    
    /**
     * Returns the time out of the database String representation.
     * @param dbDate
     * @return
     */
    public static String getTime(String dbDate) {	
	// Database form is "<time>_<date>" with dash-separated fields, e.g. "14-05-30" for 14:05:30.
	// Input without '_' is returned unchanged. On a parse error the part before '_' is returned.
	String ret = dbDate;
	// Check if this is another time already (not in database format)
	if(dbDate.contains("_")) {
	    try {
		ret = dbDate.substring(0, dbDate.indexOf('_'));
		int dash1 = ret.indexOf('-');
		int dash2 = ret.lastIndexOf('-');
		int hour = Integer.valueOf(ret.substring(0, dash1));
		int min = Integer.valueOf(ret.substring(dash1+1, dash2));
		int sec = Integer.valueOf(ret.substring(dash2+1, ret.length()));
		// Today's date carrying the parsed time; only the time is formatted, in the default
		// locale.
		Date d = new Date();
		d.setHours(hour);
		d.setMinutes(min);
		d.setSeconds(sec);
		ret = SimpleDateFormat.getTimeInstance().format(d);
	    } catch(Exception e) {
		Debug.e("Time format failed.", StringUtils.class);
	    }
	}
	
	return ret;
    }
    
    public static String getDate(String dbDate) {
	String ret = dbDate;
	// Check if this is another date already (not in database format)
	if(dbDate.contains("_")) {
	    try {
		// On a parse error the part after '_' is returned as is.
		ret = dbDate.substring(dbDate.indexOf('_')+1);
		int dash1 = ret.indexOf('-');
		int dash2 = ret.lastIndexOf('-');
		int day = Integer.valueOf(ret.substring(0, dash1));
		int month = Integer.valueOf(ret.substring(dash1+1, dash2));
		int year = Integer.valueOf(ret.substring(dash2+1, ret.length()));
		// GregorianCalendar months are zero-based, hence month-1.
		GregorianCalendar greg = new GregorianCalendar(year, month-1, day);
		ret = SimpleDateFormat.getDateInstance().format(greg.getTime());
	    } catch(Exception e) {
		Debug.e("Date format failed.", StringUtils.class);
	    }
	}
	
	return ret;
    }
    
}
