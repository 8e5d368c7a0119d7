package de.alnevia.mobilecaredemo.asynctaskmanager;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Runs a TaskBase while a progress dialog shows its messages, and hands the finished task to
 * the OnTaskCompleteListener. A running task can be passed to the next instance of the activity
 * with retainTask and handleRetainedTask.
 */
@SuppressWarnings("deprecation")
public class AsyncTaskManager implements IProgressTracker {

	private final OnTaskCompleteListener fTaskCompleteListener;
	private final ProgressDialog fProgressDialog;
	private TaskBase<?, ?> fAsyncTask;

	public AsyncTaskManager(Context context, OnTaskCompleteListener taskCompleteListener) {
		fTaskCompleteListener = taskCompleteListener;
		fProgressDialog = new ProgressDialog(context);
		fProgressDialog.setIndeterminate(true);
		fProgressDialog.setCancelable(false);
	}

	/**
	 * Starts the task with the arguments it was created with.
	 */
	public void setupTask(TaskBase<?, ?> asyncTask) {
		fAsyncTask = asyncTask;
		fAsyncTask.setProgressTracker(this);
		fAsyncTask.start();
	}

	@Override
	public void onProgress(String message) {
		fProgressDialog.setMessage(message);
		if (!fProgressDialog.isShowing()) {
			fProgressDialog.show();
		}
	}

	@Override
	public void onComplete() {
		TaskBase<?, ?> task = fAsyncTask;
		fAsyncTask = null;
		fProgressDialog.dismiss();
		fTaskCompleteListener.onTaskComplete(task);
	}

	/**
	 * Detaches the running task from this manager, for onRetainNonConfigurationInstance.
	 * @return the running task, or null
	 */
	public Object retainTask() {
		if (fAsyncTask != null) {
			fAsyncTask.setProgressTracker(null);
		}
		// The activity goes away, so its dialog must not stay attached to the window
		fProgressDialog.dismiss();
		return fAsyncTask;
	}

	/**
	 * Attaches a task kept by retainTask. The dialog comes back with the task's last message;
	 * a task that finished meanwhile is completed at once.
	 * @param instance what getLastNonConfigurationInstance returns, may be null
	 */
	public void handleRetainedTask(Object instance) {
		if (instance instanceof TaskBase<?, ?>) {
			fAsyncTask = (TaskBase<?, ?>) instance;
			fAsyncTask.setProgressTracker(this);
		}
	}
}
