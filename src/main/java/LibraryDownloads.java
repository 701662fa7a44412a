import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Información de descarga sobre una librería.
 */
public class LibraryDownloads {
	private Download artifact;
	private Map<String, Download> classifiers;
	
	public LibraryDownloads() {
		
	}
	
	public LibraryDownloads(Download artifact) throws IllegalArgumentException {
		if (artifact == null) {
			throw new IllegalArgumentException("La información de descarga no puede ser nula");
		}
		
		this.artifact = artifact;
	}
	
	/**
	 * Each classifier Download is copied into a new map that keeps the original order. The
	 * artifact itself is shared, not copied.
	 */
	public LibraryDownloads(LibraryDownloads downloads) {
		this.artifact = downloads.artifact;
		
		if (downloads.classifiers != null) {
			this.classifiers = new LinkedHashMap<String, Download>();
			for (Map.Entry<String, Download> entry : downloads.classifiers.entrySet()) {
				this.classifiers.put(entry.getKey(), new Download(entry.getValue()));
			}
		}
	}
	
	/**
	 * Obtiene la información de descarga del archivo de la librería.
	 * @return La información de descarga del archivo de la librería.
	 */
	public Download getDownload(String classifier) {
		// A null classifier means the main artifact. An unknown classifier returns null, and with
		// no classifiers map this throws NullPointerException.
		if (classifier == null) {
			return artifact;
		}
		
		return classifiers.get(classifier);
	}
}
