/*
 * Gson factory that reads and writes any enum as the lower-cased (US locale) text of each
 * constant's toString. For non-enum types it returns null, so Gson falls back to its other
 * adapters.
 */
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public class EnumTypeAdapterFactory implements TypeAdapterFactory {

	@Override
	public <T> TypeAdapter<T> create(Gson context, TypeToken<T> type) {
		Class<? super T> rawType = type.getRawType();
		if (!rawType.isEnum()) {
			return null;
		} else {
			final Map<String, T> nameToConstant = new HashMap<>();
			// The name table is built once per enum type. If two constants lower-case to the same
			// name, the later one in declaration order wins.
			T[] constants = (T[]) rawType.getEnumConstants();

			for (T constant : constants) {
				nameToConstant.put(toName(constant), constant);
			}

			return new TypeAdapter<T>() {
				@Override
				public void write(JsonWriter out, T value) throws IOException {
					if (value == null) {
						out.nullValue();
					} else {
						out.value(toName(value));
					}
				}

				@Override
				public T read(JsonReader in) throws IOException {
					if (in.peek() == JsonToken.NULL) {
						in.nextNull();
						return null;
					} else {
						// Unknown names read as null instead of failing, including upper-case
						// spellings of names the table holds in lower case.
						return nameToConstant.get(in.nextString());
					}
				}
			};
		}
	}

	private String toName(Object o) {
		// Locale.US keeps lower-casing stable under locales with special case rules.
		return o.toString().toLowerCase(Locale.US);
	}
}
