/*
 * Static logging helpers tag each message with the caller's simple class name in brackets and pass
 * it to the android.util.Log method for the given level. Verbose messages are dropped unless
 * setVerbosity(true) has been called; that flag is shared by all callers.
 */
package de.alnevia.mobilecaredemo;

/**
 * A simple logging class.
 */
public class Debug
{
	/**
	 * Off by default, so v() logs nothing until verbosity is turned on.
	 */
	private static boolean					fVerbose = false;
	
	public static void v(String logMessage, Class<?> cls)
	{
		log(android.util.Log.VERBOSE, logMessage, cls);
	}
	public static void e(String logMessage, Class<?> cls)
	{
		log(android.util.Log.ERROR, logMessage, cls);
	}

	public static void log(int mode, String logMessage, Class<?> cls)
	{			
		String			tag;

		// For example, a call from ErrorHandler gets the tag "[ErrorHandler]".
		tag = "[" + cls.getSimpleName() + "]";
		
		switch (mode)
		{
			case android.util.Log.ERROR:
			// ASSERT falls through and is logged as an error; a mode matching no case logs
			// nothing.
			case android.util.Log.ASSERT:
			{
				android.util.Log.e(tag, logMessage);
				break;
			}
			case android.util.Log.INFO:
			{
				android.util.Log.i(tag, logMessage);
				break;
			}
			case android.util.Log.VERBOSE:
			{
				if (fVerbose)
					android.util.Log.v(tag, logMessage);
				break;
			}
			case android.util.Log.DEBUG:
			{
				android.util.Log.d(tag, logMessage);
				break;
			}
			case android.util.Log.WARN:
			{
				android.util.Log.w(tag, logMessage);
				break;
			}
		}
	}
	
	public static boolean isVerbose()
	{
		return fVerbose;
	}
	
	public static void setVerbosity(boolean on)
	{
		fVerbose = on;
	}
}
