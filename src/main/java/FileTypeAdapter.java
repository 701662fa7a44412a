/*
 * Gson adapter that stores a File as its absolute path string and reads such a string back into a
 * File.
 */
import java.io.File;
import java.io.IOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public class FileTypeAdapter extends TypeAdapter<File> {

	@Override
	public void write(JsonWriter out, File value)
			throws IOException {
		if (value == null) {
			out.nullValue();
		} else {
			// Relative files are stored resolved against the current working directory, so the
			// JSON path does not depend on where it is later read.
			out.value(value.getAbsolutePath());
		}
	}

	@Override
	public File read(JsonReader in)
			throws IOException {
		// A null written by write() is read back as null.
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		if (in.hasNext()) {
			String path = in.nextString();
			return path != null ? new File(path) : null;
		}

		return null;
	}
}
