import java.util.ArrayList;
import java.util.List;

/**
 * Lo que un perfil de "MinecraftForge" agrega a una versión: su clase principal, librerías y argumentos.
 */
public class ForgeProfile {
	private String mainClass;
	/**
	 * Defaults to an empty list. arguments has no default and may be null, which CompleteVersion
	 * checks for.
	 */
	private List<CompleteVersion.Library> libraries = new ArrayList<CompleteVersion.Library>();
	private CompleteVersion.Arguments arguments;

	public String getMainClass() {
		return this.mainClass;
	}

	public List<CompleteVersion.Library> getLibraries() {
		return this.libraries;
	}

	public CompleteVersion.Arguments getArguments() {
		return this.arguments;
	}
}
