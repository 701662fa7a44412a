/*
 * Builds the version list from a remote game version manifest and adds loader data to release
 * entries from a separate loader manifest. refreshVersions must run first to fill the inherited
 * lists and maps. getCompleteVersion then downloads a partial entry's full JSON and, for entries
 * marked with loader data, downloads and applies the matching loader profile. Failures involving
 * the loader manifest or a profile are logged in red and the plain game data is used instead;
 * failures of the main manifest propagate.
 */
import java.awt.Color;
import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.google.gson.JsonParseException;

/**
 * Soporte para el módulo "MinecraftForge".
 */
public class ForgeVersionLoader extends VersionList {
	/**
	 * Main manifest; any failure to fetch or parse it ends refreshVersions.
	 */
	private final URL versionManifestUrl;
	/**
	 * Prefix for the loader manifest and for per-version profiles, which live at
	 * <prefix><number>/<number>.json.
	 */
	private final String forgeBaseUrl = "https://repo.example/modsloader/mcforge/";
	private final URL forgeManifestUrl;
	private final Proxy proxy;
	
	/**
	 * Crea un lector de versiones dados unos archivos remotos.
	 * @param proxy El proxy a utilizar.
	 */
	public ForgeVersionLoader(Proxy proxy) {
		this.versionManifestUrl = HttpUtil.toUrl("https://launchermeta.mojang.com/mc/game/version_manifest.json");
		this.forgeManifestUrl = HttpUtil.toUrl(forgeBaseUrl + "version_manifest.json");
		this.proxy = proxy;
	}
	
	@Override
	public CompleteVersion getCompleteVersion(VersionInfo version) throws IOException {
		if (version instanceof CompleteVersion) {
			return (CompleteVersion) version;
		} else if (version instanceof PartialVersion) {
			PartialVersion partial = (PartialVersion) version;
			
			// The partial entry's own URL provides the complete version JSON; errors here
			// propagate to the caller.
			CompleteVersion complete = this.jsonMapper.fromJson(HttpUtil.performGet(partial.getUrl(), this.proxy), CompleteVersion.class);

			if (partial.hasForge()) {
				// Download or parse errors for the profile are logged and swallowed, so complete
				// is still returned, just without the profile.
				try {
					URL forgeUrl = HttpUtil.toUrl(forgeBaseUrl + partial.getNumber() + "/" + partial.getNumber() + ".json");
					ForgeProfile forgeVersion = this.jsonMapper.fromJson(HttpUtil.performGet(forgeUrl, this.proxy), ForgeProfile.class);
					complete.applyForgeProfile(forgeVersion);
				} catch (JsonParseException | IOException ex) {
					Launcher.getInstance().log("Error inesperado al intentar sincronizar con el modulo 'MinecraftForge' remoto", Color.RED);
				}
			}
			
			replacePartialWithFull(partial, complete);

			return complete;
		} else {
			throw new IllegalArgumentException("La versión debe ser parcial");
		}
	}
	
	@Override
	public void refreshVersions() throws IOException {
		// Previous results are discarded first, so a failed main manifest fetch leaves the lists
		// empty.
		clearCache();
		
		VersionManifest versionManifest = this.jsonMapper.fromJson(fetchText(this.versionManifestUrl), VersionManifest.class);
		ForgeVersionIndex forgeManifest = null;
		
		try {
			// The loader manifest is optional: on failure it stays null and versions are listed
			// without loader data.
			forgeManifest = this.jsonMapper.fromJson(fetchText(this.forgeManifestUrl), ForgeVersionIndex.class);
		} catch (JsonParseException | IOException ex) {
			Launcher.getInstance().log("Excepción inesperada mientras se actualizaba la lista de versiones del 'MinecraftForge'", Color.RED);
		}
		
		for (PartialVersion version : versionManifest.getVersions()) {
			// Only RELEASE entries are looked up in the loader manifest, by their version number.
			ForgeRelease forgeVersion = version.getType() == VersionType.RELEASE && forgeManifest != null ? forgeManifest.getVersion(version.getNumber()) : null;
			
			if (forgeVersion != null) {
				version.setForge(forgeVersion);
			}
			
			this.versions.add(version);
			this.versionsById.put(version.getNumber(), version);
		}
		
		for (VersionType type : VersionType.values()) {
			// Latest entries are resolved by id through versionsById, so they are the same objects
			// that were added to the list.
			this.versionsByType.put(type, this.versionsById.get(versionManifest.getLatest().get(type)));
		}
	}
	
	@Override
	public boolean hasAllFiles(CompleteVersion version, OperatingSystem os, String userAgent) {
		// Reports every file as present, for any version.
		return true;
	}
	
	/**
	 * Obtiene el contenido de un archivo de acuerdo a la URL proporcionada.
	 * @param url La dirección URL.
	 * @return El contenido en forma de String.
	 */
	public String fetchText(URL url) throws IOException {
		return HttpUtil.performGet(url, this.proxy);
	}
	
	public Proxy getProxy() {
		return proxy;
	}
	
	/**
	 * Gson target for the main manifest; the constructor defaults keep the fields non-null when
	 * the JSON omits them.
	 */
	private static class VersionManifest {
		private List<PartialVersion> versions;
		private Map<VersionType, String> latest;
		
		public VersionManifest() {
			this.versions = new ArrayList<PartialVersion>();
			this.latest = new EnumMap<VersionType, String>(VersionType.class);
		}
		
		public List<PartialVersion> getVersions() {
			return this.versions;
		}
		
		public Map<VersionType, String> getLatest() {
			return this.latest;
		}
	}
	
	/**
	 * Gson target for the loader manifest, keyed by game version number.
	 */
	private static class ForgeVersionIndex {
		private Map<String, ForgeRelease> versions;
		
		public ForgeVersionIndex() {
			this.versions = new HashMap<String, ForgeRelease>();
		}
		
		public Map<String, ForgeRelease> getVersions() {
			return this.versions;
		}
		
		public ForgeRelease getVersion(String gameVersion) {
			return this.versions.get(gameVersion);
		}
	}
}
