package de.alnevia.mobilecaredemo;

/**
 * Container class for all image information used within the ListView of
 * ImageOverview.
 */
public class ImageInformation {
	/**
	 * The filename of the image.
	 */
	private String fFilename;
	
	/**
	 * The listimage entry name shown in ImageOverview.
	 */
	private String fImgListEntryName;
	
	/**
	 * The comment belonging to the image.
	 */
	private String fComment;	
	
	/**
	 * The date the image was taken.
	 */
	private String fDate;

	/**
	 * The reference into the database.
	 */
	private int fImgListRef;	

	/**
	 * If the image is marked in some way within the listview.
	 */
	private int fIsMarked;

	/**
	 * Creates the ImageInformation object.
	 */
	ImageInformation(String filename, String imgListEntryName, String comment,
			String date, int imgListRef, int isMarked) {
		// This is a plain holder built with package access. It only stores the values given and
		// does no checks or copying.
		fFilename = filename;
		fImgListEntryName = imgListEntryName;
		fComment = comment;
		fDate = date;
		fImgListRef = imgListRef;
		// The marked flag is kept as an int rather than a boolean, so callers decide which values
		// mean marked.
		fIsMarked = isMarked;
	}
	
	/**
	 * Set the filename.
	 * 
	 * @param aFilename
	 *            the filename.
	 */
	public void setFilename(String aFilename) {
		fFilename = aFilename;
	}
	
	/**
	 * Get the filename.
	 * 
	 * @return the filename.
	 */
	public String getFilename() {
		return fFilename;
	}
	
	/**
	 * Set the imagelistentryname.
	 * 
	 * @param aImgListEntryName
	 */
	public void setImgListEntryName(String aImgListEntryName) {
		fImgListEntryName = aImgListEntryName;
	}
		
	/**
	 * Get the imagelistentryname.
	 * 
	 * @return the imagelistentryname.
	 */
	public String getImgListEntryName() {
		return fImgListEntryName;
	}
	
	/**
	 * Set the comment.
	 * 
	 * @param aComment
	 */
	public void setComment(String aComment) {
		fComment = aComment;
	}
		
	/**
	 * Get the comment.
	 * 
	 * @return the comment.
	 */
	public String getComment() {
		return fComment;
	}

	/**
	 * Set the date.
	 * 
	 * @param aDate
	 */
	public void setDate(String aDate) {
		fDate = aDate;
	}
	
	/**
	 * Get the image creation date.
	 * 
	 * @return the date.
	 */
	public String getDate() {
		return fDate;
	}
	
	/**
	 * Set the image list reference.
	 * 
	 * @param aImgListRef
	 */
	public void setImgListRef(int aImgListRef) {
		fImgListRef = aImgListRef;
	}
	
	/**
	 * Get the image list reference.
	 * 
	 */
	public int getImgListRef() {
		// This returns the value set last; it is the reference used to find the entry in the
		// database.
		return fImgListRef;
	}

	/**
	 * Set the flag for marked/not marked.
	 * 
	 * @param aIsMarked
	 */
	public void setIsMarked(int aIsMarked) {
		fIsMarked = aIsMarked;
	}
	
	/**
	 * Get the flag for marked/not marked.
	 * 
	 * @return the marked flag.
	 */
	public int getIsMarked() {
		return fIsMarked;
	}
}
