/*
 * Stores and reads version JSON files under a local directory, laid out as
 * versions/<id>/<id>.json. refreshVersions scans that layout and keeps each file whose declared
 * number matches its folder name. It then picks the most recently modified entry of each type as
 * the latest. saveVersion writes the same layout, uninstallVersion removes a version's folder, and
 * the file check resolves each required path against the base directory.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import org.apache.commons.io.FileUtils;

/**
 * Permite almacenar las versiones del juego localmente.
 */
public class LocalVersionRepository extends FileVersionProvider {
	private final File baseDirectory;
	private final File baseVersionsDir;
	
	/**
	 * Crea un repositorio de datos locales.
	 * @param baseDirectory El directorio base donde se almacenan los datos.
	 */
	public LocalVersionRepository(File baseDirectory) {
		// The base directory must already exist; only the versions subfolder is created here, and
		// a failed mkdirs is not reported.
		if (baseDirectory == null || !baseDirectory.isDirectory()) {
			throw new IllegalArgumentException("El directorio base no es una carpeta!");
		}
		this.baseDirectory = baseDirectory;
		this.baseVersionsDir = new File(baseDirectory, "versions");
		if (!this.baseVersionsDir.isDirectory()) {
			this.baseVersionsDir.mkdirs();
		}
	}
	
	@Override
	protected InputStream openStream(String path) throws FileNotFoundException {
		// Paths are relative to the base directory, matching the versions/... paths built by the
		// parent class.
		return new FileInputStream(new File(this.baseDirectory, path));
	}

	@Override
	public void refreshVersions() throws IOException {
		clearCache();
		File[] files = this.baseVersionsDir.listFiles();
		// listFiles returns null if the folder cannot be read, which leaves the list empty after
		// clearCache.
		if (files == null) {
			return;
		}

		for (File file : files) {
			String id = file.getName();

			File jsonFile = new File(file, id + ".json");
			// Plain files, and folders without a JSON named after the folder, are skipped without
			// logging.
			if (!file.isDirectory() || !jsonFile.exists()) {
				continue;
			}

			try {
				String relative = "versions/" + id + "/" + id + ".json";
				CompleteVersion version = this.jsonMapper.fromJson(readText(relative), CompleteVersion.class);
				if (version.getType() == null) {
					Launcher.getInstance().log("Ignorando: " + relative + "; tiene una versión no válida especificada");
					continue;
				} else if (!version.getNumber().equals(id)) {
					Launcher.getInstance().log("Ignorando: " + relative + "; contiene el id: '" + version.getNumber() + "' se esperaba '" + id + "'");
				} else {
					addVersion(version);
				}
			} catch (RuntimeException ex) {
				Launcher.getInstance().log("No se pudo cargar la versión local " + jsonFile.getAbsolutePath(), ex);
			}
		}
		
		for (VersionInfo info : getVersions()) {
			VersionType type = info.getType();

			// Only a strictly later modification date wins; on equal dates the first entry seen
			// stays latest.
			if (getLatestVersion(type) == null || getLatestVersion(type).getModified().before(info.getModified())) {
				setLatestVersion(info);
			}
		}
	}

	/**
	 * Guarda el archivo JSON de una versión.
	 * @param version La versión a guardar.
	 */
	public void saveVersion(CompleteVersion version) throws IOException {
		String json = serializeVersion(version);
		// Same layout that refreshVersions reads, under baseVersionsDir.
		File target = new File(this.baseVersionsDir, version.getNumber() + "/" + version.getNumber() + ".json");
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		try (PrintWriter out = new PrintWriter(target)) {
			out.print(json);
		}
	}
	
	public File getBaseDirectory() {
		return this.baseDirectory;
	}

	@Override
	public boolean hasAllFiles(CompleteVersion version, OperatingSystem os, String userAgent) {
		Iterator<String> files = version.getRequiredFiles(os, userAgent).iterator();
		String path;

		// Stops at the first required path that is not a regular file under the base directory; an
		// empty list returns true.
		do {
			if (!files.hasNext()) {
				return true;
			}

			path = files.next();
		} while (new File(this.baseDirectory, path).isFile());

		return false;
	}

	@Override
	public void uninstallVersion(VersionInfo version) {
		// The parent's bookkeeping runs first, then the folder is deleted; deletion errors are
		// ignored.
		super.uninstallVersion(version);
		File dir = new File(this.baseVersionsDir, version.getNumber());
		if (dir.isDirectory()) {
			FileUtils.deleteQuietly(dir);
		}
	}
	
}
