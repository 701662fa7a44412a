/*
 * Holds one entry of a remote version listing as Gson reads it: id, type, listing URL,
 * modification date and release date. It serves as a VersionInfo that is never installed, and the
 * release date is used as both its created and released date. A loader release attached after
 * parsing supplies its builds as the version's files.
 */
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Entrada de la lista de versiones remotas; el archivo completo se lee desde su URL.
 */
public class PartialVersion implements VersionInfo {
	private String id;
	private VersionType type;
	private URL url;
	private Date time;
	private Date releaseTime;
	/**
	 * Transient, so Gson neither reads nor writes it; it is set only through setForge.
	 */
	private transient ForgeRelease forge;

	@Override
	public String getNumber() {
		return this.id;
	}

	@Override
	public VersionType getType() {
		return this.type;
	}

	public URL getUrl() {
		return this.url;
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

	@Override
	public boolean isInstalled() {
		return false;
	}

	@Override
	public List<VersionFile> getFiles() {
		// Gives an empty list rather than null when no release is attached.
		return this.forge == null ? Collections.<VersionFile>emptyList() : this.forge.getBuilds();
	}

	public ForgeRelease getForge() {
		return this.forge;
	}

	public void setForge(ForgeRelease forge) {
		this.forge = forge;
	}

	public boolean hasForge() {
		return this.forge != null;
	}

	@Override
	public String toString() {
		return "PartialVersion{id='" + this.id + "', type=" + this.type + ", url=" + this.url + "}";
	}
}
