import java.net.URL;

/**
 * Representa una descarga con toda su información necesaria.
 */
public class Download {
	protected URL url;
	protected String sha1;
	protected int size;
	
	/**
	 * Leaves all fields null or zero. Only the three-argument constructor validates.
	 */
	public Download() {
		
	}
	
	/**
	 * A URL, a non-empty hash and a positive size are required.
	 */
	public Download(URL url, String sha1, int size) throws IllegalArgumentException {
		if (url == null) {
			throw new IllegalArgumentException("La URL de descarga de la librería no puede ser nula.");
		} else if (sha1 == null || sha1.length() == 0) {
			throw new IllegalArgumentException("El hash de comprobación no puede ser nulo ni vacío.");
		} else if (size <= 0) {
			throw new IllegalArgumentException("El tamaño esperado para el archivo de la librería no puede ser menor o igual a cero.");
		}
		
		this.url = url;
		this.sha1 = sha1;
		this.size = size;
	}
	
	/**
	 * Field-by-field copy without validation, so a copy of an empty instance stays empty.
	 */
	public Download(Download download) {
		this.url = download.url;
		this.sha1 = download.sha1;
		this.size = download.size;
	}
	
	/**
	 * Obtiene la URL de donde se puede descargar este archivo.
	 * @return La URL descargable.
	 */
	public URL getUrl() {
		return url;
	}
	
	/**
	 * Obtiene el hash SHA-1 usado para comprobar que el archivo no contenga errores.
	 * @return El hash SHA-1.
	 */
	public String getSha1() {
		return sha1;
	}
	
	/**
	 * Obtiene el tamaño en bytes de lo que ocupa el archivo.
	 * @return El tamaño en bytes.
	 */
	public int getSize() {
		return size;
	}
}
