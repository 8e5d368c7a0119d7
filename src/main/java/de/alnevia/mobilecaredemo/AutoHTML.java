package de.alnevia.mobilecaredemo;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AutoHTML {

    /**
     * Table read by generateHTMLfromDb; it is also the TABLENAME value matched in
     * ObjectLinkImages.
     */
    private String fTableName;
    /**
     * Layout resource handed to DatabaseXmlParser; it fixes the order and type of the rendered
     * fields.
     */
    private int fXmlResource;
    private Resources fRes;
    private DatabaseHelper fDbHelper;
    /**
     * _id of the ObjectList row that generateObjectInfoHTML reads.
     */
    private long fListRef;
    /**
     * Directory where blob columns are written and where SIGNATURE entries look for their image
     * files.
     */
    private String fCacheDir;
    
    AutoHTML (String tableName, long listRef, int xmlResource, DatabaseHelper dbHelper, Resources res, String cacheDir) {
        this.fTableName = tableName;
        this.fXmlResource = xmlResource;
        this.fListRef = listRef;
        this.fDbHelper = dbHelper;
        this.fRes = res;
        this.fCacheDir = cacheDir;
    }
    
	/**
	 * Produces a complete document with the closing tags added.
	 */
	public String generateHTMLfromDb(long rowId) {
	    return generateHTMLfromDb(rowId, true);
	}
    
    
	/**
	 * Renders the row whose _id equals rowId, field by field in layout order, then appends its
	 * linked images. With closeHTML false the body stays open, so more markup can be appended
	 * before closeHTML is called.
	 */
	public String generateHTMLfromDb(long rowId, boolean closeHTML) {
        String htmlCode="";
        
        htmlCode+=initHTML();

        SQLiteDatabase sql=fDbHelper.getReadableDatabase();

        DatabaseXmlParser p=new DatabaseXmlParser(fRes, fXmlResource);
        Cursor cursor;
        // Runs one query per layout entry. Entries with an empty column name, such as headings or
        // separators, skip the query and render with hasResult false.
        for (int i=0;i<p.countRecords();i++){
            boolean hasResult=false;
            cursor=null;
            DatabaseRecord rec= p.getRecord(i);
            String column=rec.getDbColumnName();
            if (!column.equals("")) {
                // rowId is matched against _id. If no row matches, or the column is NULL, the
                // field is rendered empty.
                cursor=sql.query(fTableName,new String[] { column  },"_id = " + rowId, null, null, null, null);
                if (cursor.moveToFirst() && !cursor.isNull(0)) 
                    hasResult=true;
            }
            // DB_BLOB and DB_BLOB_NOT_NULL hold a blob. It is written to the cache dir under the name
            // from getSignatureFilename, the same name the SIGNATURE case in bodyHTML looks up, and
            // the field itself gets an empty value.
            if(hasResult && (rec.getDbType()==DatabaseRecord.DB_BLOB || rec.getDbType()==DatabaseRecord.DB_BLOB_NOT_NULL)){
                // Uses the same name that bodyHTML's SIGNATURE case builds, so the file written
                // here is the one it finds.
                String filename = FilesystemUtils.getSignatureFilename(rec.getDbColumnName(), rec.getDescription());
                try {
                    if(cursor.getBlob(0)!=null){
                        // false opens the file for overwriting, so an older signature file of the
                        // same name is replaced.
                        FileOutputStream outStream = new FileOutputStream(new File(fCacheDir,filename),false);
                        try {
                            outStream.write(cursor.getBlob(0));
                        } finally {
                            outStream.close();
                        }
                    }
                    else Debug.v("Could not read signature.",DatabaseUtils.class);
                } catch (IOException e) {
                    Debug.e("Could not write signature!",DatabaseUtils.class);
                }
                htmlCode+=bodyHTML(rec, hasResult, "");
            } else if (hasResult)
                htmlCode+=bodyHTML(rec, hasResult, cursor.getString(0));
            else
                htmlCode+=bodyHTML(rec, hasResult, "");
            
            // cursor is still null when the entry had no column, hence the null check.
            if (cursor != null && ! cursor.isClosed())
                cursor.close();
        }
        
        ArrayList<Integer> selectedImages = new ArrayList<Integer>();
        // Collects the image ids linked to this row and table, in the order the query returns
        // them.
        cursor = sql.query("ObjectLinkImages",new String[] { "IMAGEID" },"REPORTID = " + rowId + " AND TABLENAME = '" + fTableName + "'", null, null, null, null);
        while (cursor.moveToNext()) {
            selectedImages.add(cursor.getInt(0));
        }
        if (cursor != null && ! cursor.isClosed())
            cursor.close();
        
        htmlCode+=addImages(selectedImages);
        
        if (closeHTML) 
            htmlCode+=closeHTML();
        
        return htmlCode;
    }
    
    /**
     * Renders unsaved values from a Bundle instead of the database and always closes the document.
     * No blob files are written here, so a SIGNATURE entry shows whatever file already sits in
     * fCacheDir under its name.
     */
    public String generateHTMLfromBundle(Bundle bundle, ArrayList<Integer> selectedImages) {
        String htmlCode="";
        
        // A null list is treated as empty, so no images are added.
        if (selectedImages == null)
            selectedImages = new ArrayList<Integer>();

        htmlCode+=initHTML();
        
        DatabaseXmlParser p=new DatabaseXmlParser(fRes, fXmlResource);
        for (int i=0;i<p.countRecords();i++){
            boolean hasResult=false;
            String value = null;
            DatabaseRecord rec= p.getRecord(i);
            String column=rec.getDbColumnName();
            if (!column.equals("")) {
                // A missing key or a null string leaves hasResult false, and the field is rendered
                // empty.
                value = bundle.getString(column);
                if (value != null)
                    hasResult=true;
            }
            
            if (hasResult)
                htmlCode+=bodyHTML(rec, hasResult, value);
            else
                htmlCode+=bodyHTML(rec, hasResult, "");
        }
        
        htmlCode+=addImages(selectedImages);
        
        htmlCode+=closeHTML();
        
        return htmlCode;
    }

    /**
     * Renders the ObjectList row selected by fListRef using the object_list layout, with the same
     * blob handling as generateHTMLfromDb. It returns only body markup, without the opening or
     * closing tags.
     */
    private String generateObjectInfoHTML() {
        String htmlCode = "";
        SQLiteDatabase sql=fDbHelper.getReadableDatabase();

        DatabaseXmlParser p=new DatabaseXmlParser(fRes, R.xml.object_list);
        Cursor cursor;
        for (int i=0;i<p.countRecords();i++){
            boolean hasResult=false;
            cursor=null;
            DatabaseRecord rec= p.getRecord(i);
            String column=rec.getDbColumnName();
            if (!column.equals("")) {
                cursor=sql.query("ObjectList",new String[] { column  },"_id = " + this.fListRef, null, null, null, null);
                if (cursor.moveToFirst() && !cursor.isNull(0)) 
                    hasResult=true;
            }
            if(hasResult && (rec.getDbType()==DatabaseRecord.DB_BLOB || rec.getDbType()==DatabaseRecord.DB_BLOB_NOT_NULL)){
                String filename = FilesystemUtils.getSignatureFilename(rec.getDbColumnName(), rec.getDescription());
                try {
                    if(cursor.getBlob(0)!=null){
                        FileOutputStream outStream = new FileOutputStream(new File(fCacheDir,filename),false);
                        try {
                            outStream.write(cursor.getBlob(0));
                        } finally {
                            outStream.close();
                        }
                    }
                    else Debug.v("Could not read signature.",DatabaseUtils.class);
                } catch (IOException e) {
                    Debug.e("Could not write signature!",DatabaseUtils.class);
                }
                htmlCode+=bodyHTML(rec, hasResult, "");
            } else if (hasResult)
                htmlCode+=bodyHTML(rec, hasResult, cursor.getString(0));
            else
                htmlCode+=bodyHTML(rec, hasResult, "");
            
            if (cursor != null && ! cursor.isClosed())
                cursor.close();
        }
        return htmlCode;

    }

    /**
     * Sets the viewport density to the device dpi before the body opens.
     */
    private String initHTML() {
        return "<html><head><meta name=viewport content=target-densitydpi=device-dpi/></head><body>";
    }
    
    
    /**
     * Wraps one layout entry in a paragraph. A type not handled by the switch yields an empty
     * "<p></p>". value must not be null, since EDITTEXT calls value.length() even without a
     * result; both callers pass "" in that case.
     */
    private String bodyHTML(DatabaseRecord rec, boolean hasResult, String value) {
        String htmlCode = "";
        
        htmlCode += "<p>";
        switch (rec.getType()){
            
            // SPINNER, CHECKBOX, DATE, EDITTEXT, TIME, EDITTEXTNUM, RATINGBAR and EDITMONEY share
            // the layout of the description on the left and the value right-aligned.
            case DatabaseRecord.SPINNER:
                htmlCode+="<table border=0 width =\"100%\">\n<tr><td width = auto >";
                htmlCode+=rec.getDescription();
                htmlCode+="</td>\n<td width = auto><div align=\"right\">";
                if (hasResult){
                    htmlCode+=escapeHtml(value);
                }
                htmlCode+="</div></td></tr></table>\n";
                
                break;
                
            // TEXT shows only its description; any value is ignored.
            case DatabaseRecord.TEXT:
                htmlCode+=rec.getDescription();
                
                break;
                
            
            case DatabaseRecord.SEPARATOR:
                htmlCode+="<hr>";
                break;
            case DatabaseRecord.HEADING:
                htmlCode += "<h3>";
                htmlCode += rec.getDescription();
                htmlCode += "</h3>";
                break;
            
            case DatabaseRecord.CHECKBOX:
                htmlCode+="<table border=0 width =\"100%\">\n<tr><td width = auto>";
                htmlCode+=rec.getDescription();
                htmlCode+="</td>\n<td width = auto><div align=\"right\">";
                if (hasResult){
                    // Only the exact string "1" counts as true; "0", "true" or any other value
                    // shows the false text.
                    if (value.equals("1"))
                        htmlCode+=fRes.getText(R.string.boolean_true);
                    else
                        htmlCode+=fRes.getText(R.string.boolean_false);
                }
                htmlCode+="</div></td></tr></table>\n";
               
                break;
                
            case DatabaseRecord.DATE:
                htmlCode+="<table border=0 width =\"100%\">\n<tr><td width = auto>";
                htmlCode+=rec.getDescription();
                htmlCode+="</td>\n<td width = auto><div align=\"right\">";
                
                if (hasResult){
                    htmlCode+=escapeHtml(value);
                }
                htmlCode+="</div></td></tr></table>\n";
                
                break;
            
            case DatabaseRecord.EDITTEXT:
                // Values longer than 20 characters use a stacked layout, with the description on
                // one line and the value below it. A value of 20 characters or fewer sits
                // right-aligned in a table.
                if (value.length() > 20) {
                    htmlCode+="<span border=0 width =\"100%\">\n";
                    htmlCode+=rec.getDescription();
                    htmlCode+="<br>";
                    if (hasResult){
                        // The MAILADRESSE column is shown as a mailto link, with the escaped
                        // address used both as target and as text.
                        if (rec.getDbColumnName().equals("MAILADRESSE"))
                            htmlCode += "<a href=\"mailto:" + escapeHtml(value) + "\">" + escapeHtml(value) + "</a>";
                        else
                            htmlCode += escapeHtml(value);
                    }
                    htmlCode += "<br>";
                } else {
                    htmlCode+="<table border=0 width =\"100%\">\n<tr><td width = auto >";
                    htmlCode+=rec.getDescription();
                    htmlCode+="</td>\n<td width = auto><div align=\"right\">";
                    if (hasResult){
                        if (rec.getDbColumnName().equals("MAILADRESSE"))
                            htmlCode += "<a href=\"mailto:" + escapeHtml(value) + "\">" + escapeHtml(value) + "</a>";
                        else
                            htmlCode += escapeHtml(value);
                    }
                    htmlCode+="</div></td></tr></table>\n";
                }
                
                break;
            
            case DatabaseRecord.TIME:
                htmlCode+="<table border=0 width =\"100%\">\n<tr><td width = auto>";
                htmlCode+=rec.getDescription();
                htmlCode+="</td>\n<td width = auto><div align=\"right\">";
                if (hasResult){
                    htmlCode+=escapeHtml(value);
                }
                htmlCode+="</div></td></tr></table>\n";
                
                break;
            
            case DatabaseRecord.EDITTEXTNUM:
                htmlCode+="<table border=0 width =\"100%\">\n<tr><td width = auto >";
                htmlCode+=rec.getDescription();
                htmlCode+="</td>\n<td width = auto><div align=\"right\">";
                if (hasResult){
                    // The TELEFON column becomes a tel: link; other numbers are shown as text.
                    if (rec.getDbColumnName().equals("TELEFON"))
                        htmlCode += "<a href=\"tel:" + escapeHtml(value) + "\">" + escapeHtml(value) + "</a>";
                    else
                        htmlCode += escapeHtml(value);
                }
                htmlCode+="</div></td></tr></table>\n";
                break;
                
            case DatabaseRecord.SIGNATURE:
                htmlCode += "<div>";
                String filename = FilesystemUtils.getSignatureFilename(rec.getDbColumnName(), rec.getDescription());
                File f = new File(fCacheDir, filename);
                // The image is used only if the file exists and is longer than 10 bytes. A 10-byte
                // file therefore gives three blank lines above the description instead.
                if(f.exists() && f.length() > 10)
                	htmlCode +=  "<img src=\"file://" + fCacheDir + "/" + filename + "\" /><br>";
                else 
                	htmlCode += "&nbsp;<br>&nbsp;<br>&nbsp;<br>";
                htmlCode+=rec.getDescription();
                htmlCode += "</div>";
                break;
                
            case DatabaseRecord.RATINGBAR:
                htmlCode+="<table border=0 width =\"100%\">\n<tr><td width = auto >";
                htmlCode+=rec.getDescription();
                htmlCode+="</td>\n<td width = auto><div align=\"right\">";
                if (hasResult){
                    // Shows numStars stars, filled while i does not exceed the value. With
                    // numStars 5 and "3.5", i=1..3 are filled and i=4,5 are hollow, giving ★★★☆☆.
                    int numStars = rec.getNumberOfStars();
                    float starsSelected = 0;
                    try {
                        starsSelected = Float.parseFloat(value);
                    } catch (NumberFormatException e) { }
                    for (int i = 1; i <= numStars; i++) {
                        if (i > starsSelected)
                            htmlCode += "&#x2606;";
                        else
                            htmlCode += "&#x2605;";
                    }
                }
                htmlCode+="</div></td></tr></table>\n";
                break;
                
            case DatabaseRecord.EDITMONEY:
                htmlCode+="<table border=0 width =\"100%\">\n<tr><td width = auto >";
                htmlCode+=rec.getDescription();
                htmlCode+="</td>\n<td width = auto><div align=\"right\">";
                if (hasResult){
                    htmlCode+=escapeHtml(value);
                }    
                htmlCode+="</div></td></tr></table>\n";
                break;
        }
        return htmlCode + "</p>";
    }

    /**
     * Appends each image in list order: the picture at full width, then a centred block with its
     * comment, its three named sizes if marked, and its time and date.
     */
    private String addImages(ArrayList<Integer> selectedImages) {
        String htmlCode = "";
        
        SQLiteDatabase sql=fDbHelper.getReadableDatabase();
        Cursor cursor = null;
        if (selectedImages != null) {
            for (int i = 0; i < selectedImages.size(); i++) {
                int imgId = selectedImages.get(i);
                // Queries one ObjectImages row per id; an id with no matching row adds nothing.
                cursor=sql.query("ObjectImages",new String[] {"FILENAME", "LISTREF", "LISTENTRYNAME", "COMMENT", "DATE", "ISMARKED", "SIZE1", "SIZE2", "SIZE3", "NAME1", "NAME2", "NAME3"},"_id = " + imgId, null, null, null, null);
                if (cursor.moveToFirst()) {
                    String filename = cursor.getString(0);
                    int imgListRef = cursor.getInt(1);
                    String imgListEntryName = cursor.getString(2);
                    String comment = cursor.getString(3);
                    String date = cursor.getString(4);
                    // The time is taken before date is overwritten, because both come from the
                    // same DATE value.
                    String time = StringUtils.getTime(date);
                    date = StringUtils.getDate(date);
                    int isMarked = cursor.getInt(5);
                    int size1 = cursor.getInt(6);
                    int size2 = cursor.getInt(7);
                    int size3 = cursor.getInt(8);
                    String name1 = cursor.getString(9);
                    String name2 = cursor.getString(10);
                    String name3 = cursor.getString(11);
    
                    // The image path is built from the stored file name, list reference and list
                    // entry name.
                    String fullFilename = StringUtils.getFullFilename(filename, imgListRef, imgListEntryName);
                    htmlCode += "<p><img style=\"width: 100%;\" " + "src=\"" + "file://" + escapeHtml(fullFilename) + "\" /><br><center>";
    
                    // A comment that is NULL or only whitespace is left out.
                    if (comment != null && ! comment.trim().equals("")) {
                        htmlCode += escapeHtml(comment) + "<br>";
                    }
    
                    // Any non-zero ISMARKED adds three lines of name and area in mm².
                    if (isMarked != 0) {
                        htmlCode += escapeHtml(name1) + " " + size1 + "mm\u00b2" + "<br>";
                        htmlCode += escapeHtml(name2) + " " + size2 + "mm\u00b2" + "<br>";
                        htmlCode += escapeHtml(name3) + " " + size3 + "mm\u00b2" + "<br>";
                    }
    
                    htmlCode += "(" + escapeHtml(time) + ", " + escapeHtml(date) + ")" + "<center> </p>";
                }
                // Each iteration's cursor is closed before the next query replaces it.
                cursor.close();
            }
        }
        
        if (cursor != null && ! cursor.isClosed())
            cursor.close();
        
        return htmlCode;
    }
    
    /**
     * null passes through unchanged; any other text has its HTML special characters encoded.
     */
    private static String escapeHtml(String text) {
        if (text == null)
            return null;
        return TextUtils.htmlEncode(text);
    }

    public String closeHTML() {
        return "</body></html>";
    }

    /**
     * Returns a table fragment without page tags: three equal cells, each with a count in 24px
     * type above its label from the string resources.
     */
    public String addStats(int numImages, int numReports, int numCharts) {

        String htmlCode = "<br>";
        htmlCode+="<table border=0 width =\"100%\" >\n<tr bgcolor=\"#ededed\">";
        htmlCode+="<td width = \"30%\" bgcolor=\"#ededed\" align=\"center\"><p style=\"font-size: 24px\">" + numImages + "</p>" + fRes.getString(R.string.list_number_images) + "</td>";
        htmlCode+="<td width = \"30%\" bgcolor=\"#ededed\" align=\"center\"><p style=\"font-size: 24px\">" + numReports+ "</p>" + fRes.getString(R.string.list_number_reports) + "</td>";
        htmlCode+="<td width = \"30%\" bgcolor=\"#ededed\" align=\"center\"><p style=\"font-size: 24px\">" + numCharts + "</p>" + fRes.getString(R.string.list_number_charts) + "</td>";
        htmlCode+="</tr></table>";
        return htmlCode;
    }

}
