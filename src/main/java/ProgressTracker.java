/**
 * Progreso de una descarga: bytes recibidos sobre el total esperado.
 */
public class ProgressTracker {
	/**
	 * Volatile so a reader on another thread sees the latest count written by the download thread.
	 */
	private volatile long current;
	private volatile long total;
	private DownloadTask task;

	public long getCurrent() {
		return this.current;
	}

	public void setCurrent(long current) {
		this.current = current;
	}

	public long getTotal() {
		return this.total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public void setTask(DownloadTask task) {
		this.task = task;
	}
}
