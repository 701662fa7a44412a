import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Contenido de un índice de recursos: cada objeto con su nombre.
 */
public class AssetIndexData {
	private Map<String, AssetObject> objects = new LinkedHashMap<String, AssetObject>();

	/**
	 * Obtiene los objetos del índice, cada uno con el nombre con el que figura.
	 * @return Los objetos y sus nombres.
	 */
	public Map<AssetObject, String> getObjects() {
		// AssetObject has no equals or hashCode, so keys compare by identity. Entries with equal
		// hashes stay separate, and LinkedHashMap keeps the index order.
		Map<AssetObject, String> result = new LinkedHashMap<AssetObject, String>();
		for (Map.Entry<String, AssetObject> entry : this.objects.entrySet()) {
			result.put(entry.getValue(), entry.getKey());
		}
		return result;
	}

	public static class AssetObject {
		private String hash;
		private long size;

		public String getHash() {
			return this.hash;
		}

		public long getSize() {
			return this.size;
		}
	}
}
