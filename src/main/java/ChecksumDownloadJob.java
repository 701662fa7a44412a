/*
 * Downloads a remote file to a local path and checks it against an expected SHA-1 hex digest. A
 * local file whose digest already matches is kept and no request is made. Otherwise the file is
 * deleted and fetched again, with the bytes hashed as they are written and progress reported
 * through the inherited progress object. The returned string says which path was taken; a digest
 * mismatch, a non-2xx status, or an I/O error with no local file ends in an exception.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import org.apache.commons.io.FileUtils;

/**
 * Implementación de {@link Downloadable} con soporte para hashes de comprobación.
 * Si el archivo local coincide con el hash esperado, se decide por utilizar el local.
 */
public class ChecksumDownloadJob extends Downloadable {
	/**
	 * Length of a SHA-1 digest as hex text: 20 bytes, two characters each.
	 */
	private static final int SHA1_LENGTH = 40;
	
	private final String expectedHash;
	
	public ChecksumDownloadJob(Proxy proxy, URL remoteFile, File localFile, boolean forceDownload, String expectedHash) {
		super(proxy, remoteFile, localFile, forceDownload);
		this.expectedHash = expectedHash;
	}
	
	@Override
	public String download() throws IOException {
		// Counted before any work, so a call that throws still counts as an attempt.
		this.attempts++;
		prepareFile(getFile());
		
		File file = getFile();
		
		if (file.isFile()) {
			String localHash = computeDigest(file, "SHA-1", SHA1_LENGTH);
			
			// The comparison ignores case, so an expected hash in upper-case hex matches the
			// digest computed here.
			if (this.expectedHash.equalsIgnoreCase(localHash)) {
				return "El archivo local coincide con el hash, utilizandolo";
			}
			
			// A mismatching local copy is removed before the request, so a stale file does not sit
			// alongside the new download.
			FileUtils.deleteQuietly(file);
		}
		
		try {
			HttpURLConnection connection = openConnection(this.getUrl());
			
			int responseCode = connection.getResponseCode();
			// Integer division accepts every status from 200 to 299.
			if (responseCode / 100 == 2) {
				initProgressSize(connection);
				// The stream is hashed while it is written, so the digest covers exactly the bytes
				// saved to disk.
				String remoteHash = copyAndDigest(new MonitoringInputStream(connection.getInputStream(), getProgress()), new FileOutputStream(getFile()), "SHA", SHA1_LENGTH);
				if (this.expectedHash.equalsIgnoreCase(remoteHash)) {
					return "Descargado correctamente y hash emparejado";
				}
				
				throw new RuntimeException(String.format("El hash no coincide con el del archivo descargado (Esperado %s, descargado %s)", this.expectedHash, remoteHash));
			}
			
			if (getFile().isFile()) {
				return "No se pudo conectar con el servidor (respondió con " + responseCode + ") pero tiene un archivo local, suponiendo que es válido";
			}

			throw new RuntimeException("El servidor respondió con " + responseCode);
		} catch (IOException ex) {
			// On an I/O failure, an existing local file is accepted as the result instead of
			// rethrowing.
			if (getFile().isFile()) {
				return "No se pudo conectar con el servidor (" + ex.getClass().getSimpleName() + ": '" + ex.getMessage() + "') pero tiene un archivo local, suponiendo que es válido";
			}
			
			throw ex;
		}
	}
}
