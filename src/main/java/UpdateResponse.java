/**
 * Respuesta del servicio de skins al guardar; errorMessage es nulo si se guardó.
 */
public class UpdateResponse {
	/**
	 * Filled by Gson from the reply and read directly.
	 */
	String errorMessage;
}
