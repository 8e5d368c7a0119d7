package de.alnevia.mobilecaredemo.asynctaskmanager;

/**
 * Receives the finished task itself, so one listener can tell several tasks apart.
 */
public interface OnTaskCompleteListener {
	/**
	 * Wird aufgerufen, wenn der Task abgeschlossen ist.
	 */
	public void onTaskComplete(TaskBase<?, ?> task);
}
