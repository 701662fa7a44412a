import java.io.File;
import java.net.Proxy;

/**
 * Descarga de un objeto de recursos, guardado y comprobado por su hash.
 */
public class AssetDownload extends ChecksumDownloadJob {
	public AssetDownload(Proxy proxy, String name, AssetIndexData.AssetObject object, String baseUrl, File objectsDir) {
		super(proxy, HttpUtil.toUrl(baseUrl + getPath(object)), new File(objectsDir, getPath(object)), false, object.getHash());
	}

	/**
	 * Objects are stored under a folder named by the first two characters of the hash, so hash
	 * "abcd" maps to "ab/abcd". The same relative path is used for the URL and the local file. A
	 * hash shorter than two characters throws here.
	 */
	private static String getPath(AssetIndexData.AssetObject object) {
		return object.getHash().substring(0, 2) + "/" + object.getHash();
	}
}
