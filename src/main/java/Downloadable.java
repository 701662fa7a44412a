/*
 * Base for one transfer of a remote URL to a local file. It holds the target, the proxy, a
 * progress tracker, timing and the attempt count, and leaves download() to subclasses. Subclasses
 * combine its helpers in order: prepareFile before writing, openConnection for uncached HTTP
 * requests, initProgressSize once a response arrives, and copyAndDigest to write and hash the body
 * in one pass. computeDigest hashes an existing file.
 */
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Downloadable
{
    private final URL url;
    private final File file;
    private final boolean forced;
    private final Proxy proxy;
    private final ProgressTracker progress;
    /**
     * Zero means the item hasn't been picked up yet. DownloadTask sets it once.
     */
    private long startTime;
    /**
     * Incremented by subclasses inside download(). DownloadTask reads it to enforce its attempt
     * limit.
     */
    protected int attempts;
    /**
     * Zero means unknown. DownloadTask and initProgressSize both test for zero.
     */
    private long expectedSize;
    private long endTime;

    public Downloadable(Proxy proxy, URL remoteFile, File localFile, boolean forceDownload) 
    {
        this.proxy = proxy;
        url = remoteFile;
        file = localFile;
        forced = forceDownload;
        progress = new ProgressTracker();
    }

    public ProgressTracker getProgress() 
    {
        return progress;
    }

    public long getExpectedSize() 
    {
        return expectedSize;
    }

    public void setExpectedSize(long size)
    {
        expectedSize = size;
    }

    /**
     * Returns the file's digest as hex, left-padded with zeros to hexLength, or null if the file
     * can't be read or the algorithm is unknown.
     */
    public static String computeDigest(File file, String algorithm, int hexLength)
    {
        DigestInputStream inputStream = null;
        try 
        {
            inputStream = new DigestInputStream(new FileInputStream(file), 
                    MessageDigest.getInstance(algorithm));
            byte[] buffer = new byte[65536];
            // Reads only to feed the digest stream. The buffer contents are discarded.
            while (inputStream.read(buffer) > 0) {}
        } 
        catch (IOException|NoSuchAlgorithmException e) 
        {
            return null;
        }
        finally
        {
            closeQuietly(inputStream);
        }
        // BigInteger(1, ...) makes the bytes a positive number, and the width pads it. E.g. a
        // SHA-1 starting with byte 00 would otherwise print as 38 digits instead of 40.
        return String.format("%1$0" + hexLength + "x", 
            new BigInteger(1, inputStream.getMessageDigest().digest()));
    }

    public abstract String download() throws IOException;

    protected void initProgressSize(HttpURLConnection connection)
    {
        if (expectedSize == 0L)
        {
            // getContentLength returns -1 when the length is unknown or exceeds int range. That -1
            // is stored as the expected size, and since it is nonzero, later calls keep it.
            progress.setTotal(connection.getContentLength());
            setExpectedSize(connection.getContentLength());
        }
        else
        {
            progress.setTotal(expectedSize);
        }
    }

    protected HttpURLConnection openConnection(URL url) throws IOException
    {
        // The cast requires an http or https URL.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(proxy);

        // The caching switches and the three headers below ask both the local cache and any
        // intermediaries not to serve stored copies.
        connection.setUseCaches(false);
        connection.setDefaultUseCaches(false);

        connection.setRequestProperty("Cache-Control", "no-store,max-age=0,no-cache");
        connection.setRequestProperty("Expires", "0");
        connection.setRequestProperty("Pragma", "no-cache");

        // 5 s to connect and 30 s between reads. Timeouts surface as IOException.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(30000);
        return connection;
    }

    public URL getUrl() 
    {
        return url;
    }

    public File getFile() 
    {
        return file;
    }

    public boolean isForced()
    {
        return forced;
    }

    public int getAttempts()
    {
        return attempts;
    }

    public Proxy getProxy() 
    {
        return proxy;
    }

    public static void closeQuietly(Closeable closeable)
    {
        if (closeable == null) 
        {
            return;
        }
        try
        {
            closeable.close();
        }
        catch (IOException e) {}
    }

    /**
     * Copies the whole stream while hashing it. Both streams are closed on every path, including
     * an unknown algorithm, which is raised as RuntimeException. The hex result is padded as in
     * computeDigest.
     */
    public static String copyAndDigest(InputStream inputStream, OutputStream outputStream, String algorithm, int hexLength)
            throws IOException
    {
        MessageDigest digest;
        try
        {
            digest = MessageDigest.getInstance(algorithm);
        }
        catch (NoSuchAlgorithmException e)
        {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            throw new RuntimeException("Missing Digest." + algorithm, e);
        }
        byte[] buffer = new byte[65536];
        try
        {
            int read = inputStream.read(buffer);
            // Ends at end of stream (-1). A read of 0 bytes also ends the loop.
            while (read >= 1)
            {
                digest.update(buffer, 0, read);outputStream.write(buffer, 0, read);
                read = inputStream.read(buffer);
            }
        }
        finally
        {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        return String.format("%1$0" + hexLength + "x", new BigInteger(1, digest.digest()));
    }

    public static void prepareFile(File file)
    {
        // Creates missing parent directories. A false result from mkdirs is accepted if the
        // directory exists afterwards, e.g. when another thread created it first. A file with no
        // parent skips this check.
        if ((file.getParentFile() != null)
                && (!file.getParentFile().isDirectory())
                && ((!file.getParentFile().mkdirs()) &&
                (!file.getParentFile().isDirectory()))) {
            throw new RuntimeException("No se pudo crear el directorio " + file.getParentFile());
        }
        // An existing file that can't be written aborts before any transfer.
        if ((file.isFile()) && (!file.canWrite())) {
            throw new RuntimeException("No tiene permisos de escritura para " + file + " - abortando!");
        }
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public String getDescription()
    {
        return "Descargando " + getFile().getName();
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }
}
