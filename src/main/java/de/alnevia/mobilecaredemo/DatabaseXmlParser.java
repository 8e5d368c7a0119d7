/*
 * Reads an XML resource once, at construction, and turns each "field" element into a
 * DatabaseRecord, filling attributes it doesn't find with defaults. Text inside a spinneritem or
 * radiobuttonitem element is added as an item to the record created most recently, so items must
 * follow their field. countRecords and getRecord then read the finished list.
 */
package de.alnevia.mobilecaredemo;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class DatabaseXmlParser 
{
	/**
	 * Filled only by the constructor; keeps the order of the field elements in the XML.
	 */
	private ArrayList<DatabaseRecord>		fRecords;
	
	DatabaseXmlParser(Resources res, int resourceXmlId)
	{
		fRecords = new ArrayList<DatabaseRecord>();
		XmlResourceParser xpp = null;
		
		try
  	  	{
  		  	// parse the XML config file
  		  	xpp = res.getXml(resourceXmlId);
  		  	// Moves past the START_DOCUMENT event so the loop starts at the first real event.
  		  	xpp.next();
  		  	int eventType = xpp.getEventType();
  		  	
  		  	// True between the start and end tags of an item element, so only text inside an item
  		  	// is collected.
  		  	boolean		bIsItem = false;
  		  	
  		  	while (eventType != XmlPullParser.END_DOCUMENT)
  		  	{
  		  		switch (eventType)
  		  		{
  		  			case XmlPullParser.START_TAG:
  		  			{
  		  				// Tag and attribute names are matched ignoring case, so "Field" or
  		  				// "DBTYPE" are also accepted.
  		  				if (xpp.getName().compareToIgnoreCase("field") == 0)
  		  				{
  		  					int				nAttr = xpp.getAttributeCount();
  		  					String			description = "";
  		  					String			dbColumnName = "";
  		  					String			type = "none";
  		  					String			dbType = "int";
  		  					String			initValue = "";
  		  					int				numStars = 0;
  		  					boolean			hasChart = false;
  		  					
  		  					for (int i=0;i<nAttr;i++)
  		  					{
  		  						if (xpp.getAttributeName(i).compareToIgnoreCase("description") == 0)
  		  						{
  		  							description = xpp.getAttributeValue(i);
  		  						}
  		  						else if (xpp.getAttributeName(i).compareToIgnoreCase("numberofstars") == 0)
  		  						{
  		  							// An attribute that can't be read as an int yields 0, the
  		  							// fallback given here.
  		  							numStars = xpp.getAttributeIntValue(i,0);
  		  						}
  		  						else if (xpp.getAttributeName(i).compareToIgnoreCase("dbcolumnname") == 0)
  		  						{
  		  							dbColumnName = xpp.getAttributeValue(i);
  		  						}
  		  						else if (xpp.getAttributeName(i).compareToIgnoreCase("type") == 0)
  		  						{
  		  							type = xpp.getAttributeValue(i);
  		  						}
  		  						else if (xpp.getAttributeName(i).compareToIgnoreCase("dbtype") == 0)
  		  						{
  		  							dbType = xpp.getAttributeValue(i);
  		  						}
  		  						else if (xpp.getAttributeName(i).compareToIgnoreCase("initvalue") == 0)
  		  						{
  		  							initValue = xpp.getAttributeValue(i);
  		  						}
  		  						else if (xpp.getAttributeName(i).compareToIgnoreCase("chart") == 0)
  		  						{
  		  							// Only the exact value "1" turns the chart on; "true" or "yes"
  		  							// leave it false.
  		  							if (xpp.getAttributeValue(i).equals("1"))
  		  								hasChart = true;
  		  						}
  		  					}
  		  					
  		  					fRecords.add(new DatabaseRecord(description, dbColumnName, type, dbType, initValue, hasChart, numStars));
  		  				}
  		  				else if (xpp.getName().compareToIgnoreCase("spinneritem") == 0 || xpp.getName().compareToIgnoreCase("radiobuttonitem") == 0)
  		  				{
  		  					bIsItem = true;
  		  				}
  		  				  						
  		  				break;
  		  			}
  		  			case XmlPullParser.END_TAG:
  		  			{
  		  				if (xpp.getName().compareToIgnoreCase("spinneritem") == 0 || xpp.getName().compareToIgnoreCase("radiobuttonitem") == 0)
  		  				{
  		  					bIsItem = false;
  		  				}
  		  				
  		  				break;
  		  			}
  		  			case XmlPullParser.TEXT:
  		  			{
  		  				if (bIsItem)
  		  					fRecords.get(fRecords.size()-1).addItem(xpp.getText());
  		  				
  		  				break;
  		  			}
  		  		}
  		  		
  		  		eventType = xpp.next();
  		  	}  		  	
  	  	}
  	  	catch (Exception e)
  	  	{
  	  		// Any error ends parsing, but records added up to that point stay in the list and the
  	  		// constructor does not rethrow.
  	  		e.printStackTrace();
  	  	}
  	  	finally
  	  	{
  	  		// xpp stays null when getXml itself fails, so there is nothing to close.
  	  		if (xpp != null)
  	  			xpp.close();
  	  	}
	}
	
	public int countRecords()
	{
		return fRecords != null ? fRecords.size() : 0;
	}
	
	public DatabaseRecord getRecord(int index)
	{
		// An index out of range returns null instead of throwing; with 3 records, index 3 or -1
		// gives null.
		return fRecords != null && index >= 0 && index < fRecords.size() ? fRecords.get(index) : null;
	}
}
