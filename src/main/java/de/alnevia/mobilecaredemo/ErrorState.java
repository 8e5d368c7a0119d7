package de.alnevia.mobilecaredemo;

/**
 * This class is just updated by the error handler when an error occurs.
 * Therefore we are able to wait in the calling method if the error was
 * handled or not.
 */
public class ErrorState 
{
	/**
	 * If fState == true, the error is still in progress
	 * If fState == false, the error has been handled.
	 */
	private boolean						fState;
	
	/**
	 * ErrorHandler sets the state to false when OK is pressed; start with true to wait for that.
	 */
	public ErrorState(boolean initialState)
	{
		fState = initialState;
	}
	
	public boolean getState()
	{
		return fState;
	}
	
	public void setState(boolean state)
	{
		fState = state;
	}
}
