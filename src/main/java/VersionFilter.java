/*
 * Chooses which version types to show and how many of each: it starts with every type the registry
 * returns and a limit of five, and the fluent setters change both in place.
 */
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Filtro de versiones por tipo y cantidad máxima de versiones de cada tipo.
 */
public class VersionFilter<T extends VersionType> {
	private final Set<VersionType> types = new HashSet<VersionType>();
	private int maxCount = 5;

	public VersionFilter(TypeRegistry registry) {
		this.types.addAll(Arrays.asList(registry.values()));
	}

	public Set<VersionType> getTypes() {
		return this.types;
	}

	/**
	 * Replaces the whole set; a call with no arguments leaves it empty.
	 */
	public VersionFilter<T> onlyForTypes(VersionType... types) {
		this.types.clear();
		this.types.addAll(Arrays.asList(types));
		return this;
	}

	public int getLimit() {
		return this.maxCount;
	}

	public VersionFilter<T> setMaxCount(int maxCount) {
		this.maxCount = maxCount;
		return this;
	}
}
