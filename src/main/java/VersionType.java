/**
 * Tipos de versiones del juego.
 */
public enum VersionType {
	RELEASE("Release"), SNAPSHOT("Snapshot"), OLD_BETA("Beta"), OLD_ALPHA("Alpha");

	private final String name;

	VersionType(String name) {
		this.name = name;
	}

	/**
	 * Obtiene el nombre mostrado del tipo.
	 * @return El nombre.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Busca un tipo por su nombre, sin distinguir mayúsculas, o por el nombre de su constante.
	 * @param name El nombre.
	 * @return El tipo, o null si no existe.
	 */
	public static VersionType byName(String name) {
		for (VersionType type : values()) {
			// Matches the shown name ("Beta") or the constant ("OLD_BETA"); a null name finds
			// nothing and returns null.
			if (type.name.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}
}
