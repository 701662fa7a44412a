/*
 * Runs a fixed set of downloads on threads from an executor. Items are added before start: each
 * goes into the all list and a shared pending queue and gets a progress total. start submits one
 * worker per maximum pool slot, and each worker polls the queue until it is empty, requeuing
 * failed items and dropping those past the attempt limit. Completed items, and failed ones when
 * tracking is on, are kept in synchronized lists. The last worker to finish calls
 * listener.onComplete.
 */
import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadTask
{

    /**
     * An item is dropped once its attempts exceed this. If download() increments attempts, as
     * ChecksumDownloadable does, that allows six tries: after five failures 5 > 5 is false, so a
     * sixth runs.
     */
    private static final int MAX_ATTEMPTS = 5;
    /**
     * 5,242,880 bytes, used as the progress total for items whose size is unknown (zero).
     */
    private static final int DEFAULT_PART_SIZE = 524288 * 10;
    /**
     * Shared by all workers. poll() returning null is what ends a worker's loop.
     */
    private final Queue<Downloadable> pending = new ConcurrentLinkedQueue<Downloadable>();
    private final List<Downloadable> all = Collections.synchronizedList(new ArrayList<Downloadable>());
    private final List<Downloadable> failed = Collections.synchronizedList(new ArrayList<Downloadable>());
    private final List<Downloadable> completed = Collections.synchronizedList(new ArrayList<Downloadable>());
    private final DownloadTaskListener listener;
    private final String name;
    private final boolean trackFailures;
    /**
     * Set to the worker count at start. Whichever worker brings it to zero fires onComplete,
     * exactly once.
     */
    private final AtomicInteger remainingWorkers = new AtomicInteger();
    /**
     * Set once by start. After that, both addDownloads variants and a second start throw.
     */
    private boolean started;

    public DownloadTask(String name, boolean trackFailures, DownloadTaskListener listener, Collection<Downloadable> allDownloads)
    {
        this.name = name;
        this.trackFailures = trackFailures;
        this.listener = listener;
        if (allDownloads != null)
        {
            addDownloads(allDownloads);
        }
    }

    public DownloadTask(String name, boolean trackFailures, DownloadTaskListener listener)
    {
        this(name, trackFailures, listener, null);
    }

    /**
     * Adding the same item twice queues it twice. Items must be added before start.
     */
    public void addDownloads(Collection<Downloadable> downloadables)
    {
        if (started)
        {
            throw new IllegalStateException("No se puede agregar a la tarea de descargas debido a que ya ha comenzado");
        }
        all.addAll(downloadables);
        pending.addAll(downloadables);
        for (Downloadable downloadable : downloadables)
        {
            if (downloadable.getExpectedSize() == 0L)
            {
                // Gives a nonzero denominator so progress can be shown before the real size is
                // known.
                downloadable.getProgress().setTotal(DEFAULT_PART_SIZE);
            }
            else
            {
                downloadable.getProgress().setTotal(downloadable.getExpectedSize());
            }
            // Links each item's progress back to this task.
            downloadable.getProgress().setTask(this);
        }
    }

    /**
     * Same rules as the collection variant, applied item by item.
     */
    public void addDownloads(Downloadable[] downloadables)
    {
        if (started)
        {
            throw new IllegalStateException("No se puede agregar a la tarea de descargas debido a que ya ha comenzado");
        }
        for (Downloadable downloadable : downloadables)
        {
            all.add(downloadable);
            pending.add(downloadable);
            if (downloadable.getExpectedSize() == 0L)
            {
                downloadable.getProgress().setTotal(DEFAULT_PART_SIZE);
            }
            else
            {
                downloadable.getProgress().setTotal(downloadable.getExpectedSize());
            }
            downloadable.getProgress().setTask(this);
        }
    }

    public void start(ThreadPoolExecutor executor)
    {
        if (started)
        {
            throw new IllegalStateException("No se puede iniciar una tarea de descarga que ya ha comenzado");
        }
        started = true;
        // With nothing to do, onComplete runs at once on the calling thread and no workers are
        // submitted.
        if (all.isEmpty())
        {
            Launcher.getInstance().log("Tarea de descarga '" + name + "' omitida ya que no hay archivos para descargar");
            listener.onComplete(this);
        }
        else
        {
            // One worker per maximum pool slot, even when there are fewer items. E.g. 8 workers
            // for 3 items: five find the queue empty and only decrement the counter.
            int workerCount = executor.getMaximumPoolSize();
            remainingWorkers.set(workerCount);
            Launcher.getInstance().log("Tarea de descarga '" + name + "' comenzada (" + workerCount + " threads, " + all.size() + " archivos)");

            for (int i = 0; i < workerCount; i++)
            {
                executor.submit(new Runnable()
                {
                    public void run()
                    {
                        DownloadTask.this.runWorker();
                    }
                });
            }
        }
    }

    private void runWorker()
    {
        Downloadable downloadable;
        while ((downloadable = pending.poll()) != null)
        {

            // Stamped only the first time the item is seen, so retries keep the original start
            // time.
            if (downloadable.getStartTime() == 0L)
            {
                downloadable.setStartTime(System.currentTimeMillis());
            }

            // Items over the limit are logged and discarded, and recorded as failed only when
            // trackFailures is set.
            if (downloadable.getAttempts() > MAX_ATTEMPTS)
            {
                if (trackFailures)
                {
                    failed.add(downloadable);
                }
                Launcher.getInstance().log("Nos dimos por vencidos intentando descargar " + downloadable.getUrl()
                        + " en tarea '" + name + "'", Color.RED);
                continue;
            }
            try
            {
                Launcher.getInstance().log("Intentando descargar " + downloadable.getFile() + " en tarea '"
                        + name + "'... (intento " + downloadable.getAttempts() + ")");
                String result = downloadable.download();
                completed.add(downloadable);
                downloadable.setEndTime(System.currentTimeMillis());
                // Marks progress full whatever the item reported.
                downloadable.getProgress().setCurrent(downloadable.getProgress().getTotal());
                Launcher.getInstance().log("Finalizó la descarga " + downloadable.getFile()
                        + " en tarea '" + name + "': " + result);
            }
            catch (IOException | RuntimeException e)
            {

                String message = "No se pudo descargar " + downloadable.getUrl() + " en tarea '" + name + "'";
                // RuntimeExceptions are logged as plain messages, and IOExceptions are logged with
                // the exception itself.
                if (e instanceof RuntimeException)
                {
                    Launcher.getInstance().log(message, Color.RED);
                }
                else
                {
                    Launcher.getInstance().log(message, e);
                }
                // Progress is marked full and the item goes to the back of the queue, so other
                // items run before its retry, on this or another worker.
                downloadable.getProgress().setCurrent(downloadable.getProgress().getTotal());
                pending.add(downloadable);
            }
        }
        // Reached only when this worker finds the queue empty.
        if (remainingWorkers.decrementAndGet() <= 0)
        {
            listener.onComplete(this);
        }
    }

    public boolean isTrackFailures()
    {
        return trackFailures;
    }

    public boolean isStarted()
    {
        return started;
    }

    public boolean isFinished()
    {
        // True only after start, with an empty queue and every worker exited.
        return (started) && (pending.isEmpty()) && (remainingWorkers.get() == 0);
    }

    public int getFailedCount()
    {
        return failed.size();
    }

    public int getCompletedCount()
    {
        return completed.size();
    }

    public String getName()
    {
        return name;
    }

    /**
     * Only forwards to the listener. The queue and running workers are not touched here.
     */
    public void cancel()
    {
        listener.onCancel(this);
    }

    /**
     * Returns the task's own synchronized list, not a copy.
     */
    public List<Downloadable> getDownloads(){
        return all;
    }
}
