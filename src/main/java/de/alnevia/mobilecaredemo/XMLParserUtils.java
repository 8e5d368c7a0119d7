/*
 * Reads a table-definition XML resource through DatabaseXmlParser and returns the first non-empty
 * database column name; three helpers apply this to the list, data and patient tables.
 */
package de.alnevia.mobilecaredemo;

import android.content.res.Resources;

/**
 * Klasse zum Auslesen der ersten Spaltenbezeichnung
 * der Listen-, Daten- und Patiententabelle
 * aus den XML Dateien.
 * 
 */
public class XMLParserUtils {

	public static String getFirstColumnName(Resources res, int tableResource) {
		DatabaseXmlParser p = new DatabaseXmlParser(res, tableResource);
		
		String column = "";
				
		// Records with an empty column name are skipped; if none has a name, the empty string is
		// returned.
		for(int i = 0; i < p.countRecords(); i++) {
			
			DatabaseRecord rec = p.getRecord(i);
			
			if(!rec.getDbColumnName().equals("")) {
				
				column = rec.getDbColumnName();
				break;
			}
		}
		
		return column;
	}

	public static String getFirstColumnNameFromListTable(Resources res) {
		return getFirstColumnName(res, R.xml.object_list);
	}

	public static String getFirstColumnNameFromDataTable(Resources res) {
		return getFirstColumnName(res, R.xml.object_data);
	}
	
	public static String getFirstColumnNameFromPatientTable(Resources res) {
		return getFirstColumnName(res, R.xml.object_patient);
	}
}
