/**
 * Todos los posibles tipos de descargables para una versión.
 */
public enum DownloadType {
	CLIENT, CLIENT_MAPPINGS, SERVER, SERVER_MAPPINGS, WINDOWS_SERVER
}
