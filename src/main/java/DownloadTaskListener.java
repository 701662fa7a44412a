/**
 * Callbacks for a DownloadTask finishing all its work or being cancelled.
 */
public abstract interface DownloadTaskListener
{

    public abstract void onComplete(DownloadTask task);

    public abstract void onCancel(DownloadTask task);
}
