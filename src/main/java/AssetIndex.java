/**
 * Representa un índice de archivos usados por el juego.
 */
public class AssetIndex extends Download {
	protected long totalSize;
	protected String id;
	protected boolean known = true;
	
	public AssetIndex() {
		
	}
	
	/**
	 * Builds an index known only by its id. The URL is derived from the id, and isKnown() reports
	 * false for indexes made this way.
	 */
	public AssetIndex(String id) {
		super();
		this.id = id;
		this.url = HttpUtil.toUrl("https://s3.amazonaws.com/Minecraft.Download/indexes/" + id + ".json");
		this.known = false;
	}
	
	/**
	 * Obtiene el tamaño total de los archivos contenidos en el índice.
	 * @return El tamaño total.
	 */
	public long getTotalSize() {
		return totalSize;
	}
	
	/**
	 * Obtiene el identificador de este índice.
	 * @return El identificador.
	 */
	public String getId() {
		return id;
	}
	
	public boolean isKnown() {
		return known;
	}
}
