package de.alnevia.mobilecaredemo.asynctaskmanager;

import android.content.res.Resources;
import android.os.AsyncTask;

/**
 * Base class of the background tasks run by AsyncTaskManager. It keeps the arguments the task is
 * started with and hands progress messages and the completion to an IProgressTracker. A tracker
 * attached later (after a configuration change) gets the last message and, if the task has
 * already finished, the completion at once.
 */
public abstract class TaskBase<Params, Result> extends AsyncTask<Params, String, Result> {

	private final Params[] fArgs;
	private IProgressTracker fProgressTracker;
	// Last message published, replayed to a tracker attached later
	private String fProgressMessage;
	// Set when the task has finished or was cancelled
	private boolean fCompleted = false;

	/**
	 * @param resources
	 * 		Resources of the starting activity; subclasses that need them keep their own reference
	 * @param args
	 * 		Arguments handed to doInBackground when the task is started
	 */
	public TaskBase(Resources resources, Params[] args) {
		fArgs = args;
	}

	/**
	 * Starts the task with the arguments given to the constructor.
	 */
	void start() {
		execute(fArgs);
	}

	/**
	 * Attaches a tracker, or detaches the current one with null. The new tracker gets the last
	 * progress message and, for a finished task, the completion.
	 */
	void setProgressTracker(IProgressTracker progressTracker) {
		fProgressTracker = progressTracker;
		if (fProgressTracker != null) {
			if (fProgressMessage != null) {
				fProgressTracker.onProgress(fProgressMessage);
			}
			if (fCompleted) {
				fProgressTracker.onComplete();
			}
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		fProgressMessage = values[0];
		if (fProgressTracker != null) {
			fProgressTracker.onProgress(fProgressMessage);
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		complete();
	}

	@Override
	protected void onCancelled() {
		complete();
	}

	private void complete() {
		fCompleted = true;
		if (fProgressTracker != null) {
			fProgressTracker.onComplete();
		}
	}
}
