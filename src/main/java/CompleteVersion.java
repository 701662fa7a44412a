/*
 * Models a version read from its JSON description and derives what a launch needs from it: the
 * main class, the JVM and game arguments, the libraries that apply to an operating system, their
 * paths and checksummed downloads, and the asset index. When useForge is true and a forgeProfile
 * was applied, that profile's main class, libraries and arguments are merged with the version's
 * own. resolve builds the effective version by copying the parent named in inheritsFrom through a
 * JSON round trip and then laying this version's fields over the copy.
 */
import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Versión completa, tal como la describe su archivo JSON.
 */
public class CompleteVersion implements VersionInfo {
	private String id;
	private VersionType type;
	private Date time;
	private Date releaseTime;
	private String inheritsFrom;
	private String mainClass;
	private String assets;
	private AssetIndex assetIndex;
	private Map<DownloadType, Download> downloads;
	private List<Library> libraries = new ArrayList<Library>();
	private Arguments arguments;
	private ForgeRelease forge;
	private ForgeProfile forgeProfile;
	/**
	 * Saved with the version; GameLauncher sets it to true only after every download of the
	 * version succeeded.
	 */
	private boolean localState;

	@Override
	public String getNumber() {
		return this.id;
	}

	public String getVersionName() {
		return this.id;
	}

	@Override
	public VersionType getType() {
		return this.type;
	}

	@Override
	public Date getModified() {
		return this.time;
	}

	@Override
	public Date getCreated() {
		return this.releaseTime;
	}

	@Override
	public Date getReleased() {
		return this.releaseTime;
	}

	/**
	 * Una versión está instalada cuando sus archivos se descargaron completos.
	 */
	@Override
	public boolean isInstalled() {
		return this.localState;
	}

	public boolean getLocalState() {
		return this.localState;
	}

	public void setLocalState(boolean localState) {
		this.localState = localState;
	}

	@Override
	public List<VersionFile> getFiles() {
		// Returns an empty list when no forge release was set, otherwise the fresh list that
		// getBuilds builds.
		return this.forge == null ? Collections.<VersionFile>emptyList() : this.forge.getBuilds();
	}

	public void setForge(ForgeRelease forge) {
		this.forge = forge;
	}

	public void applyForgeProfile(ForgeProfile forgeProfile) {
		this.forgeProfile = forgeProfile;
	}

	/**
	 * Obtiene la clase principal, la del perfil de "MinecraftForge" si se pide y existe.
	 */
	public String getMainClass(boolean useForge) {
		if (useForge && this.forgeProfile != null && this.forgeProfile.getMainClass() != null) {
			return this.forgeProfile.getMainClass();
		}
		return this.mainClass;
	}

	public String getModsFolderName() {
		return this.id;
	}

	public AssetIndex getAssetIndex() {
		if (this.assetIndex == null) {
			// Created once and reused afterwards; a version with no assets name gets the "legacy"
			// index id.
			this.assetIndex = new AssetIndex(this.assets == null ? "legacy" : this.assets);
		}
		return this.assetIndex;
	}

	public Download getDownload(DownloadType type) {
		return this.downloads == null ? null : this.downloads.get(type);
	}

	/**
	 * Obtiene los argumentos de la JVM o del juego, con los del perfil de "MinecraftForge" si se pide.
	 */
	public List<ConditionalValues> getArguments(boolean jvm, boolean useForge) {
		List<ConditionalValues> result = new ArrayList<ConditionalValues>();
		if (this.arguments != null) {
			// The version's own arguments come first and the profile's are appended after them, so
			// profile values end up later on the command line.
			result.addAll(this.arguments.get(jvm));
		}
		if (useForge && this.forgeProfile != null && this.forgeProfile.getArguments() != null) {
			result.addAll(this.forgeProfile.getArguments().get(jvm));
		}
		return result;
	}

	/**
	 * Obtiene las librerías que se aplican al sistema dado.
	 */
	public List<Library> getRelevantLibraries(OperatingSystem os, boolean useForge) {
		List<Library> result = new ArrayList<Library>();
		// Works on a copy, so adding the profile's libraries does not grow this.libraries.
		List<Library> all = new ArrayList<Library>(this.libraries);
		if (useForge && this.forgeProfile != null) {
			all.addAll(this.forgeProfile.getLibraries());
		}
		for (Library library : all) {
			if (library.appliesTo(os)) {
				result.add(library);
			}
		}
		return result;
	}

	/**
	 * Obtiene las rutas, relativas a la carpeta base, de los archivos que necesita esta versión.
	 */
	public Set<String> getRequiredFiles(OperatingSystem os, String userAgent) {
		Set<String> files = new HashSet<String>();
		files.add("versions/" + this.id + "/" + this.id + ".jar");
		// Passing true counts the profile's libraries whenever a forgeProfile is applied, whatever
		// the launch setting.
		for (Library library : getRelevantLibraries(os, true)) {
			files.add("libraries/" + library.getPath(os));
		}
		return files;
	}

	public Set<Downloadable> getLibraryDownloads(OperatingSystem os, Proxy proxy, File base, boolean forceDownload, String userAgent) {
		Set<Downloadable> result = new HashSet<Downloadable>();
		for (Library library : getRelevantLibraries(os, true)) {
			Download download = library.getDownload(os);
			if (download != null) {
				// The target path under libraries/ is the same relative path that getRequiredFiles
				// and the launch classpath use, so all three agree on where a library lives.
				Downloadable downloadable = new ChecksumDownloadJob(proxy, download.getUrl(),
						new File(base, "libraries/" + library.getPath(os)), forceDownload, download.getSha1());
				downloadable.setExpectedSize(download.getSize());
				result.add(downloadable);
			}
		}
		return result;
	}

	/**
	 * Completa esta versión con la versión de la que hereda, si la tiene.
	 */
	public CompleteVersion resolve(VersionManager versionManager) throws IOException {
		if (this.inheritsFrom == null) {
			return this;
		}
		// The parent is resolved recursively, so a chain of inheritsFrom is flattened; copy()
		// means the fields set below change only the copy, not the object that resolveVersion
		// returned.
		CompleteVersion result = versionManager.resolveVersion(versionManager.getSyncInfo(this.inheritsFrom)).resolve(versionManager).copy();
		result.id = this.id;
		result.type = this.type;
		result.time = this.time;
		result.releaseTime = this.releaseTime;
		result.localState = this.localState;
		// The child's main class wins when it has one; otherwise the parent's is kept.
		result.mainClass = this.mainClass != null ? this.mainClass : result.mainClass;
		// The child's libraries are inserted before the parent's, so they come first; for example,
		// child [a] and parent [b, c] give [a, b, c].
		result.libraries.addAll(0, this.libraries);
		// Arguments are replaced as a whole, not merged; assets, assetIndex, downloads and the
		// forge fields stay as the parent had them.
		if (this.arguments != null) {
			result.arguments = this.arguments;
		}
		return result;
	}

	public CompleteVersion copy() {
		// Makes a deep copy by serializing with the shared mapper and parsing the result into a
		// new object.
		return VersionList.jsonMapper.fromJson(VersionList.jsonMapper.toJson(this), CompleteVersion.class);
	}

	@Override
	public String toString() {
		return "CompleteVersion{id='" + this.id + "', type=" + this.type + ", mainClass='" + this.mainClass + "'}";
	}

	public static class Arguments {
		private List<ConditionalValues> game = new ArrayList<ConditionalValues>();
		private List<ConditionalValues> jvm = new ArrayList<ConditionalValues>();

		List<ConditionalValues> get(boolean jvm) {
			List<ConditionalValues> values = jvm ? this.jvm : this.game;
			// A JSON file that sets either list to null yields an empty list instead of null.
			return values == null ? Collections.<ConditionalValues>emptyList() : values;
		}
	}

	/**
	 * Librería de una versión, con sus reglas y sus nativos por sistema.
	 */
	public static class Library {
		private String name;
		private LibraryDownloads downloads;
		private List<CompatibilityRule> rules;
		private Map<OperatingSystem, String> natives;
		private ExtractRules extract;

		public boolean appliesTo(OperatingSystem os) {
			// A library with a natives map applies only to the systems listed in it.
			if (this.natives != null && !this.natives.containsKey(os)) {
				return false;
			}
			// The rules are checked through ConditionalValues with no feature matcher, and
			// CompatibilityRule returns no action for a rule with features when the matcher is
			// null, so such rules never match here.
			return this.rules == null || new ConditionalValues(new String[0], this.rules).isApplicable(null);
		}

		/**
		 * Obtiene el clasificador de los nativos de este sistema, o null si no tiene nativos.
		 */
		public String getNativeClassifier(OperatingSystem os) {
			if (this.natives == null) {
				return null;
			}
			// The ${arch} marker becomes the JVM's data model, with "64" when the property is
			// absent; for example, "x-${arch}" becomes "x-32" on a 32-bit JVM.
			return this.natives.get(os).replace("${arch}", System.getProperty("sun.arch.data.model", "64"));
		}

		public String getPath(OperatingSystem os) {
			// With the limit of 3, any further colons stay in the version part. Example:
			// "org.example:lib:1.2" gives "org/example/lib/1.2/lib-1.2.jar", and with classifier
			// "natives-x" it gives "org/example/lib/1.2/lib-1.2-natives-x.jar".
			String[] parts = this.name.split(":", 3);
			String classifier = getNativeClassifier(os);
			return parts[0].replace('.', '/') + "/" + parts[1] + "/" + parts[2] + "/" + parts[1] + "-" + parts[2]
					+ (classifier == null ? "" : "-" + classifier) + ".jar";
		}

		public Download getDownload(OperatingSystem os) {
			// The download is chosen by the native classifier, which is null for a library without
			// natives.
			return this.downloads == null ? null : this.downloads.getDownload(getNativeClassifier(os));
		}

		public List<String> getExcludes() {
			return this.extract == null ? Collections.<String>emptyList() : this.extract.exclude;
		}
	}

	private static class ExtractRules {
		private List<String> exclude = new ArrayList<String>();
	}
}
