/**
 * Cuerpo de la petición que guarda los cambios del perfil en el servicio de skins; los campos
 * nulos no se envían.
 */
public class ProfileUpdateRequest {
	/**
	 * Gson writes each field under its own name, so renaming a field changes the JSON key; null
	 * fields are omitted.
	 */
	private String accessToken;
	private String clientToken;
	private String model;
	private String name;
	private String skin;
	private String cape;

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setClientToken(String clientToken) {
		this.clientToken = clientToken;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}

	public void setCape(String cape) {
		this.cape = cape;
	}
}
