package de.alnevia.mobilecaredemo.asynctaskmanager;

/**
 * Interface für die Kommunikation zwischen Background Prozess
 * und der Activity, die den Prozess gestartet hat.
 * 
 */
public interface IProgressTracker {

	/**
	 * Eine Botschaft des Background Prozesses
	 */
	public void onProgress(String progress);

	/**
	 * Prozess abgeschlossen
	 */
	public void onComplete();
}
