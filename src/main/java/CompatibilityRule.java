import java.util.Map;
import java.util.regex.Pattern;

/**
 * Regla que permite o impide algo según el sistema operativo y las características del lanzamiento.
 */
public class CompatibilityRule {
	private Action action = Action.ALLOW;
	private OSRestriction os;
	private Map<String, Object> features;

	/**
	 * Obtiene la acción de esta regla si se aplica al sistema actual y a las características
	 * dadas, o null si no se aplica.
	 */
	public Action getAppliedAction(FeatureMatcher featureMatcher) {
		// Every condition must match. Any mismatch gives null, not the opposite action, so the
		// rule simply does not count.
		if (this.os != null && !this.os.isCurrentOperatingSystem()) {
			return null;
		}
		if (this.features != null) {
			// A rule that names features never applies without a matcher. Library.appliesTo passes
			// null.
			if (featureMatcher == null) {
				return null;
			}
			for (Map.Entry<String, Object> feature : this.features.entrySet()) {
				if (!featureMatcher.hasFeature(feature.getKey(), feature.getValue())) {
					return null;
				}
			}
		}
		return this.action;
	}

	public enum Action {
		ALLOW, DISALLOW
	}

	/**
	 * Dice si el lanzamiento tiene una característica con el valor pedido.
	 */
	public interface FeatureMatcher {
		boolean hasFeature(String name, Object value);
	}

	public static class OSRestriction {
		private OperatingSystem name;
		private String version;
		private String arch;

		public boolean isCurrentOperatingSystem() {
			if (this.name != null && this.name != OperatingSystem.getCurrentPlatform()) {
				return false;
			}
			// version and arch are regular expressions searched anywhere in the system property
			// with find, not matched whole. They are compiled on every call.
			if (this.version != null && !Pattern.compile(this.version).matcher(System.getProperty("os.version")).find()) {
				return false;
			}
			return this.arch == null || Pattern.compile(this.arch).matcher(System.getProperty("os.arch")).find();
		}
	}
}
