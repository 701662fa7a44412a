/*
 * Shared base for version repositories. It keeps the known versions in a list, an index by id and
 * the latest version of each type, and provides a Gson mapper set up for version files. Subclasses
 * supply the reading of complete versions, refreshing and file checks, and loadVersion and
 * isVersionValid go through those hooks. A partial entry can be swapped for its complete form in
 * all three structures, and the swap carries its attached release over.
 */
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Base de los repositorios de versiones: guarda en memoria las versiones conocidas por id y por tipo.
 */
public abstract class VersionList {
	/**
	 * The adapters handle enums, dates, files and conditional values; complex map keys are written
	 * as arrays of key and value instead of strings, and the output is indented.
	 */
	protected static final Gson jsonMapper = new GsonBuilder()
			.registerTypeAdapterFactory(new EnumTypeAdapterFactory())
			.registerTypeAdapter(Date.class, new DateTypeAdapter())
			.registerTypeAdapter(File.class, new FileTypeAdapter())
			.registerTypeAdapter(ConditionalValues.class, new ConditionalValues.ConditionalValuesDeserializer())
			.enableComplexMapKeySerialization()
			.setPrettyPrinting()
			.create();

	protected final List<VersionInfo> versions = new ArrayList<VersionInfo>();
	protected final Map<String, VersionInfo> versionsById = new HashMap<String, VersionInfo>();
	/**
	 * Filled only through setLatestVersion, never by addVersion; holds one version per type, and a
	 * later call replaces the earlier one.
	 */
	protected final Map<VersionType, VersionInfo> versionsByType = new EnumMap<VersionType, VersionInfo>(VersionType.class);

	public void clearCache() {
		this.versions.clear();
		this.versionsById.clear();
		this.versionsByType.clear();
	}

	public void addVersion(VersionInfo version) {
		this.versions.add(version);
		// A second version with the same number replaces the entry in the id index, but both stay
		// in the list.
		this.versionsById.put(version.getNumber(), version);
	}

	public List<VersionInfo> getVersions() {
		return this.versions;
	}

	public VersionInfo getVersion(String id) {
		return this.versionsById.get(id);
	}

	public VersionInfo getLatestVersion(VersionType type) {
		return this.versionsByType.get(type);
	}

	public void setLatestVersion(VersionInfo version) {
		this.versionsByType.put(version.getType(), version);
	}

	/**
	 * Reemplaza una versión parcial por la completa leída de su archivo.
	 */
	protected void replacePartialWithFull(PartialVersion partial, CompleteVersion complete) {
		// The release moves over first, so the complete version keeps the files the partial one
		// exposed.
		complete.setForge(partial.getForge());
		int index = this.versions.indexOf(partial);
		if (index >= 0) {
			// Keeps the entry's place in the list; if the partial entry is missing, the list is
			// left as it is, but the id index is still updated.
			this.versions.set(index, complete);
		}
		this.versionsById.put(partial.getNumber(), complete);
		for (Map.Entry<VersionType, VersionInfo> entry : this.versionsByType.entrySet()) {
			// Compared by identity, so only the very partial object is replaced as the latest of
			// its type.
			if (entry.getValue() == partial) {
				entry.setValue(complete);
			}
		}
	}

	public String serializeVersion(CompleteVersion version) {
		return jsonMapper.toJson(version);
	}

	public void removeVersion(VersionInfo version) {
		this.versions.remove(version);
		// Removing through the values views deletes the map entries whose value equals the
		// version, without knowing their keys.
		this.versionsById.values().remove(version);
		this.versionsByType.values().remove(version);
	}

	public void removeVersionById(String id) {
		VersionInfo version = getVersion(id);
		if (version != null) {
			removeVersion(version);
		}
	}

	public void uninstallVersion(VersionInfo version) {
		removeVersion(version);
	}

	public CompleteVersion loadVersion(VersionInfo version) throws IOException {
		return getCompleteVersion(version);
	}

	/**
	 * Una versión es válida cuando existen todos los archivos que necesita.
	 */
	public boolean isVersionValid(CompleteVersion version, OperatingSystem os, String userAgent) {
		// A null version is invalid without calling hasAllFiles.
		return version != null && hasAllFiles(version, os, userAgent);
	}

	public abstract CompleteVersion getCompleteVersion(VersionInfo version) throws IOException;

	public abstract void refreshVersions() throws IOException;

	public abstract boolean hasAllFiles(CompleteVersion version, OperatingSystem os, String userAgent);
}
