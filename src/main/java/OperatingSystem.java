import java.awt.Desktop;
import java.io.File;
import java.net.URI;

/**
 * Plataformas en las que se puede ejecutar el juego.
 */
public enum OperatingSystem {
	/**
	 * The first alias contained in os.name wins, so order matters; UNKNOWN has no aliases and is
	 * only the fallback.
	 */
	LINUX("linux", "unix"), WINDOWS("win"), OSX("mac"), UNKNOWN();

	private final String[] aliases;

	OperatingSystem(String... aliases) {
		this.aliases = aliases;
	}

	/**
	 * Obtiene la ruta del ejecutable Java que está ejecutando el launcher.
	 * @return La ruta del ejecutable.
	 */
	public String getJavaDir() {
		String path = System.getProperty("java.home") + File.separator + "bin" + File.separator;
		// On Windows javaw.exe runs Java without opening a console window.
		return this == WINDOWS ? path + "javaw.exe" : path + "java";
	}

	public static OperatingSystem getCurrentPlatform() {
		// Lowercased so aliases match regardless of case.
		String osName = System.getProperty("os.name").toLowerCase();
		for (OperatingSystem os : values()) {
			for (String alias : os.aliases) {
				if (osName.contains(alias)) {
					return os;
				}
			}
		}
		return UNKNOWN;
	}

	/**
	 * Abre una dirección en el navegador del sistema.
	 */
	public static void openLink(URI link) {
		try {
			Desktop.getDesktop().browse(link);
		} catch (Exception ex) {
			// Any failure, including an unsupported desktop, is logged rather than thrown.
			Launcher.getInstance().log("No se pudo abrir el enlace " + link, ex);
		}
	}

	/**
	 * Abre una carpeta en el explorador de archivos del sistema.
	 */
	public static void openFolder(File path) {
		try {
			// Created first so opening a missing folder does not fail.
			path.mkdirs();
			Desktop.getDesktop().open(path);
		} catch (Exception ex) {
			Launcher.getInstance().log("No se pudo abrir la carpeta " + path, ex);
		}
	}
}
