/**
 * Respuesta del servicio de skins con el perfil y sus texturas.
 */
public class ProfileResponse {
	private TextureInfo textures;

	public TextureInfo getTextures() {
		return this.textures;
	}

	public static class TextureInfo {
		/**
		 * Null when the profile has no skin; capeUrl works the same way.
		 */
		private String skinUrl;
		private String capeUrl;
		/**
		 * Left false when the JSON has no slim field.
		 */
		private boolean slim;

		public String getSkinUrl() {
			return this.skinUrl;
		}

		public String getCapeUrl() {
			return this.capeUrl;
		}

		public boolean isSlim() {
			return this.slim;
		}
	}
}
