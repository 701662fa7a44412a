/*
 * Brings a local file in line with a remote one, using a SHA-1 hash published next to it at the
 * same URL plus ".sha1". Each call of download() hashes the local file once, fetches the remote
 * hash once and caches both in fields, so retries reuse them. If the hashes match, or no remote
 * hash exists and a local file does, nothing is fetched. Otherwise the body is streamed into the
 * file while being hashed and then checked against the remote value. It returns a status message
 * on success and throws on failure, which lets DownloadTask requeue the item.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.apache.commons.io.IOUtils;

public class ChecksumDownloadable extends Downloadable
{

    /**
     * Hex SHA-1 of the file on disk. It stays null until computed, or if the file is missing or
     * hashing fails, and is never recomputed on later attempts.
     */
    private String localSha1;
    /**
     * Remote hash text. Null means not fetched yet, and an empty string means none could be
     * obtained, so a failed lookup is not repeated on retries.
     */
    private String remoteSha1;

    public ChecksumDownloadable(Proxy proxy, URL url, File file, boolean forceDownload)
    {
        super(proxy, url, file, forceDownload);
    }

    public String download() throws IOException
    {
        // Counted before any work, so a failure at any later step still uses up one of
        // DownloadTask's attempts.
        attempts += 1;
        // May throw RuntimeException if the parent directory can't be made or the existing file
        // isn't writable.
        prepareFile(getFile());
        File file = getFile();
        if ((localSha1 == null) && (file.isFile()))
        {
            // 40 hex digits is the 160-bit SHA-1 written out with leading zeros kept.
            localSha1 = computeDigest(file, "SHA-1", 40);
        }
        if (remoteSha1 == null)
        {
            try
            {
                // Sidecar URL, e.g. ".../lib.jar" becomes ".../lib.jar.sha1".
                HttpURLConnection connection = openConnection(new URL(getUrl().toString() + ".sha1"));
                // Any 2xx status (200 to 299) counts as success.
                if (connection.getResponseCode() / 100 == 2)
                {
                    InputStream inputStream = connection.getInputStream();
                    try
                    {
                        remoteSha1 = IOUtils.toString(inputStream, StandardCharsets.UTF_8).trim();
                    }
                    catch (IOException e)
                    {
                        // A read failure, a non-2xx status and a connection failure all collapse
                        // to an empty hash.
                        remoteSha1 = "";
                    }
                    finally
                    {
                        IOUtils.closeQuietly(inputStream);
                    }
                }
                else
                {
                    remoteSha1 = "";
                }
            }
            catch (IOException e)
            {
                remoteSha1 = "";
            }
        }

        // With no remote hash, an existing local file is kept as is.
        if ((remoteSha1.length() == 0) && (file.isFile()))
        {
            return "No se pudo encontrar una suma de comprobación por lo que asumimos que nuestra copia es buena";
        }
        // Case-insensitive, since the computed hex is lowercase. A null local hash (no file) never
        // matches, so a download follows.
        if (remoteSha1.equalsIgnoreCase(localSha1))
        {
            return "La suma de comprobación remota coincide con el archivo local";
        }
        try
        {
            HttpURLConnection connection = openConnection(getUrl());
            int status = connection.getResponseCode();
            if (status / 100 == 2)
            {
                initProgressSize(connection);
                // Progress is updated through the monitoring stream, and the body is hashed as it
                // is written. "SHA" is the JDK alias for SHA-1, so the result is comparable with
                // the remote text.
                String sha1 = copyAndDigest(new MonitoringInputStream(connection.getInputStream(), getProgress()), new FileOutputStream(getFile()), "SHA", 40);
                if (remoteSha1.length() == 0)
                {
                    return "No tiene suma de comprobación, asumiendo que su copia es buena";
                }
                if (remoteSha1.equalsIgnoreCase(sha1))
                {
                    return "Descargas terminadas y sumas de comprobación emparejadas";
                }
                // The file has already been overwritten at this point. The RuntimeException
                // reaches DownloadTask, which logs it and requeues the item.
                throw new RuntimeException(String.format("La suma de comprobación no coincide con la del archivo descargado (La suma de comprobación era %s, y del descargado %s)", remoteSha1, sha1));
            }

            // A non-2xx response is an error only when there is no local copy to fall back on.
            if (!getFile().isFile())
            {
                throw new RuntimeException("El servidor respondió con " + status);
            }
            return "No se pudo conectar con el servidor (respondió con " + status + ") pero existen archivos locales, asumiendo que estos son buenos";
        }
        catch (IOException e)
        {
            // Falls back to the local file only when no remote hash is known. With a known hash,
            // the local copy has already failed to match it, so the error is rethrown.
            if ((getFile().isFile()) && ((remoteSha1 == null) || (remoteSha1.length() == 0)))
            {
                return "No se pudo conectar con el servidor (" + e.getClass().getSimpleName() + ": '" + e.getMessage() + "') pero existen archivos locales, asumiendo que estos son buenos";
            }
            throw e;
        }
    }

}
