/**
 * Reemplaza las variables ${nombre} de un argumento por sus valores.
 */
public interface PlaceholderMapper {
	String map(String value);
}
