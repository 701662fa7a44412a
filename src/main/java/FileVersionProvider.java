/*
 * Base class for version lists whose JSON documents are read from paths supplied by a subclass
 * through openStream. Reading a version turns a partial entry into a full one by loading
 * versions/<number>/<number>.json and passing both to replacePartialWithFull.
 */
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.apache.commons.io.IOUtils;

public abstract class FileVersionProvider extends VersionList {

	public String readText(String path) throws IOException {
		// CRLF is first turned into CR, then every CR into LF, so "a\r\nb\rc" becomes "a\nb\nc".
		return IOUtils.toString(openStream(path), StandardCharsets.UTF_8).replaceAll("\\r\\n", "\r").replaceAll("\\r", "\n");
	}

	protected abstract InputStream openStream(String path) throws FileNotFoundException;

	@Override
	public CompleteVersion getCompleteVersion(VersionInfo version) throws IOException {
		if (version instanceof CompleteVersion) {
			return (CompleteVersion) version;
		} else if (version instanceof PartialVersion) {
			PartialVersion partial = (PartialVersion) version;
			String path = "versions/" + version.getNumber() + "/" + version.getNumber() + ".json";
			String json = readText(path);
			CompleteVersion complete = this.jsonMapper.fromJson(json, CompleteVersion.class);

			replacePartialWithFull(partial, complete);

			return complete;
		} else {
			throw new IllegalArgumentException("La versión debe ser parcial");
		}
	}
}
