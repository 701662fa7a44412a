/*
 * Holds the builds listed for a release and hands them out as VersionFile entries, each with a
 * name, a date and a recommended flag.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds del módulo "MinecraftForge" disponibles para una versión del juego.
 */
public class ForgeRelease {
	private List<Build> builds = new ArrayList<Build>();

	public List<VersionFile> getBuilds() {
		// Returns a new list each time, so callers can change it without touching builds.
		return new ArrayList<VersionFile>(this.builds);
	}

	public static class Build implements VersionFile {
		private String name;
		private Date date;
		private boolean recommended;

		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public Date getDate() {
			return this.date;
		}

		@Override
		public boolean isRecommended() {
			return this.recommended;
		}
	}
}
