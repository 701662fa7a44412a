/**
 * Immutable progress snapshot for a named item. The percent is a fraction, e.g. 250 of 1000 gives
 * 0.25, and a zero total gives NaN or Infinity.
 */
public class DownloadProgress
{

    private final long current;
    private final long total;
    private final float percent;
    private final String name;

    public DownloadProgress(long current, long total, String name)
    {
        this.current = current;
        this.total = total;
        this.percent = ((float) current / total);
        this.name = name;
    }

    public long getCurrent()
    {
        return current;
    }

    public long getTotal()
    {
        return total;
    }

    public float getPercent()
    {
        return percent;
    }

    public String getName()
    {
        return name;
    }
}
