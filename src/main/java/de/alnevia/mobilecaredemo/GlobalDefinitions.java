package de.alnevia.mobilecaredemo;

/**
 * Class with all definitions of global constants that are used in
 * several different files.
 */

public class GlobalDefinitions
{
  /******************************
   * Global Variables.
   ******************************/
  // output types
  public static final int OUTPUT = 1;

  // name definitions
  public static final String APPNAME = "MobileCare";
  public static final String HOME_DIR = "/formuliser/" + APPNAME;
  public static final String IMAGES_SUBDIR = "/images";
  public static final String REPORTS_SUBDIR = "/reports";
  /**
   * A sibling of HOME_DIR rather than a folder inside it: "/formuliser/MobileCare-Backup".
   */
  public static final String BACKUP_DIR = "/formuliser/" + APPNAME + "-Backup";

}
