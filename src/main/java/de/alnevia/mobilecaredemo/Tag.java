package de.alnevia.mobilecaredemo;

/**
 * Defines tags to transfer values between activities.
 */
public class Tag {
    /**
     * Keys for intent extras and saved state. Sender and receiver must use the same value, so
     * changing a value breaks any place that still uses the old literal.
     */
    public static final String TITLENAME = "TitleName";
    public static final String TABLENAME = "TableName";
    public static final String DBNAME = "DbName";
    public static final String XMLRESOURCE = "XmlResource";
    public static final String OVERWRITE = "Overwrite";
    public static final String SCROLLING = "Scrolling"; // Tag for saved state, scrolling in auto_form
    public static final String WOUNDLOCALX = "WoundLocalX"; // fWoundLocalX
    public static final String WOUNDLOCALY = "WoundLocalY"; // fWoundLocalY
    public static final String WOUNDLOCAL = "WoundLocal"; // fWoundLocal
    public static final String LISTREF = "ListRef"; // fListRef; Used with ListPatientNumber to identify a set of data
    public static final String LISTENTRYNAME = "ListEntryName"; // fListEntryName
    public static final String DATAREF = "DataRef"; // fDataRef; Used with ListPatientNumber to identify a dataset
    public static final String LISTPATIENTNUMBER = "ListPatientNumber"; // fListPatientNumber
    public static final String COMMENT = "Comment";
    public static final String TIMESTAMP = "TimeStamp"; // fRefTime
    public static final String TIME = "Time";
    public static final String DATE = "Date";    
    public static final String FILENAME = "Filename";
    public static final String FULLFILENAME = "FullFilename";
    public static final String SAVED = "Saved"; // Tells other activities to exit.
    public static final String CALLEDFROMFORM = "CalledFromForm"; // Flagt to recognize if called by form for result
    public static final String INITBUNDLE = "InitBundle";
    public static final String BUNDLE = "Bundle";
    public static final String SIGFILENAME = "SigFilename"; // File name for the signature PNG file
    public static final String SELECTEDIMAGES = "SelectedImages"; // Array of selected images for export
    public static final String ISSENDING = "IsSending"; // Is currently sending the report
    public static final String ERRORTYPE = "ErrorType"; // Type of error occured
    public static final String HASNOIMAGES = "HasNoImages"; // Type of error occured (if images are missing, these will be added to the error message)
    public static final String PAINSCALE = "PainScale";
    public static final String BRADENSCALE = "BradenScale";
    
    /**
     * WoundListActivity reads and writes "PatientID", "PatientName" and "ListPatientNumber" as
     * literals. These must stay equal to the constants here.
     */
    public static final String PATIENTNAME = "PatientName";
    public static final String PATIENTID = "PatientID";
    
    /**
     * Output format codes; the two values must stay distinct.
     */
    public static final int RTF_OUTPUT = 0;
    public static final int PDF_OUTPUT = 1;
    
}
