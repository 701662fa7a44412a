import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A class representing the settings for the launch of the game.
 */
public class LaunchSettings {

	/**
	 * Default window size of 854 by 480. A new instance still leaves resolution null until
	 * setResolution is called.
	 */
	public static final Resolution DEFAULT_RESOLUTION = new Resolution(854,
			480);

	/**
	 * Used by createVersionFilter whenever allowedReleaseTypes is null. The set is public and
	 * mutable, so a change affects every later version list.
	 */
	public static final Set<VersionType> DEFAULT_RELEASE_TYPES = new HashSet<VersionType>(
			Arrays.asList(VersionType.RELEASE));

	private UserAuthenticator authentication;

	private String name;

	private File gameDir;

	private String lastVersionId;

	private String javaDir;
	private String javaArgs;
	private Resolution resolution;
	private Set<VersionType> allowedReleaseTypes;

	private String typo;

	/**
	 * Boxed, so setUseForge can store null, but getForgeLastVersionId unboxes it and needs it
	 * non-null.
	 */
	private Boolean useForge = false;
	private String forgeLastVersionId;

	{
		// Runs before any constructor body, so every instance starts with its own LoginSession.
		// The copy constructor then replaces it with the source's object, so copies share one
		// authenticator.
		this.authentication = new LoginSession();
	}

// ----- Constructors -----
	public LaunchSettings() {
	}

	/**
	 * Resolution and release types are copied deeply and the other fields by reference. A null
	 * typo becomes "NoPremium" and a null useForge becomes false.
	 */
	public LaunchSettings(LaunchSettings clone) {
		this.typo = clone.typo != null ? clone.typo : "NoPremium";
		this.name = clone.name;
		this.gameDir = clone.gameDir;
		this.authentication = clone.authentication;
		this.lastVersionId = clone.lastVersionId;
		this.javaDir = clone.javaDir;
		this.javaArgs = clone.javaArgs;
		this.resolution = (clone.resolution == null) ? null
				: new Resolution(clone.resolution);
		this.allowedReleaseTypes = (clone.allowedReleaseTypes == null) ? null
				: new HashSet<VersionType>(clone.allowedReleaseTypes);
		this.useForge = (clone.useForge != null) ? clone.useForge : false;
		this.forgeLastVersionId = clone.forgeLastVersionId;
	}

	public LaunchSettings(String name) {
		this.name = name;
	}

// ----- Convenience methods -----
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public File getGameDir() {
		return gameDir;
	}

	public void setGameDir(File gameDir) {
		this.gameDir = gameDir;
	}

	public void setLastVersionId(String lastVersionId) {
		this.lastVersionId = lastVersionId;

	}

	public void setJavaDir(String javaDir) {
		this.javaDir = javaDir;
	}

	public void setJavaArgs(String javaArgs) {
		this.javaArgs = javaArgs;
	}

// ----- Getters and setters -----
	public String getLastVersionId() {
		return lastVersionId;
	}

	public String getJavaArgs() {
		return javaArgs;
	}

	public String getJavaDir() {
		return javaDir;
	}

	public Resolution getResolution() {
		return resolution;
	}

	public void setResolution(Resolution resolution) {
		this.resolution = resolution;
	}

	public UserAuthenticator getAuthentication() {
		return authentication;
	}

	public Set<VersionType> getAllowedReleaseTypes() {
		return allowedReleaseTypes;
	}

	public void setAllowedReleaseTypes(Set<VersionType> allowedReleaseTypes) {
		this.allowedReleaseTypes = allowedReleaseTypes;
	}

	public String getAccountType() {
		return typo;
	}

	public void setAccountType(String typo) {
		this.typo = typo;
	}

	public Boolean getUseForge() {
		return useForge;
	}

	public void setUseForge(Boolean useForge) {
		this.useForge = useForge;
	}

	public String getForgeLastVersionId() {
		// Returns null when Forge is off, and an empty string when Forge is on but no id is set.
		if (getUseForge()) {
			if (this.forgeLastVersionId != null)
				return this.forgeLastVersionId;
			else
				return "";
		} else
			return null;
	}

	public void setForgeLastVersionId(String forgeLastVersionId) {
		this.forgeLastVersionId = forgeLastVersionId;
	}

	/**
	 * Creates a version filter limited to the allowed release types, or to the
	 * default release types when none are set.
	 * 
	 * @return The version filter
	 */
	public VersionFilter createVersionFilter() {
		VersionFilter vl = new VersionFilter(TypeRegistry.getInstance())
				.setMaxCount(Integer.MAX_VALUE);
		// Only a null set falls back to the defaults. An empty set is passed on as an empty type
		// array.
		if (allowedReleaseTypes == null)
			vl.onlyForTypes(DEFAULT_RELEASE_TYPES
					.toArray(new VersionType[DEFAULT_RELEASE_TYPES.size()]));
		else
			vl.onlyForTypes(allowedReleaseTypes
					.toArray(new VersionType[allowedReleaseTypes.size()]));
		return vl;
	}

	/**
	 * A class which provides a resolution in terms of a width and a height.
	 * 
	 * There are no constraints to the width or height.
	 * 
	 */
	public static class Resolution {

		private int width;
		private int height;

		public Resolution() {
		}

		/**
		 * Copies width and height into a new object, so later changes to either object do not
		 * reach the other.
		 */
		public Resolution(Resolution clone) {
			this(clone.getWidth(), clone.getHeight());
		}

		public Resolution(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}
}
