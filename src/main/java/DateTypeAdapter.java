/*
 * Converts dates to and from JSON strings for Gson. Reading accepts a US medium date-time text, or
 * an ISO-8601-like timestamp with or without a colon in the zone offset. Writing always produces
 * the ISO form with a colon in the offset. All format access is serialized on one monitor, because
 * DateFormat instances are not thread-safe.
 */
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class DateTypeAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
	private final DateFormat displayFormat;
	private final DateFormat isoFormat;

	public DateTypeAdapter() {
		this.displayFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
		// The Z pattern letter parses and prints offsets like +0000, without a colon; the extra
		// handling in parse and format bridges this to the +00:00 form.
		this.isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	}

	@Override
	public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context)
			throws JsonParseException {
		if (!(json instanceof JsonPrimitive)) {
			throw new JsonParseException("La fecha debe ser un valor string");
		}

		Date result = parse(json.getAsString());
		// The string is parsed before the type check, so a bad date fails with JsonParseException
		// even when the target type is wrong.
		if (type == Date.class) {
			return result;
		}

		throw new IllegalArgumentException(getClass() + " no se puede deserializar a " + type);
	}

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		synchronized (this.displayFormat) {
			return new JsonPrimitive(format(src));
		}
	}

	public Date parse(String input) {
		synchronized (this.displayFormat) {
			try {
				return this.displayFormat.parse(input);
			} catch (ParseException ignored) {
			}
			try {
				return this.isoFormat.parse(input);
			} catch (ParseException ignored) {
			}
			try {
				// Example: "2013-05-14T12:00:00Z" becomes "2013-05-14T12:00:00+00:00", and
				// dropping the character at index 22 gives "2013-05-14T12:00:00+0000", which the
				// ISO pattern accepts. Inputs shorter than 23 characters end in
				// IndexOutOfBoundsException, reported as an invalid date.
				String cleaned = input.replace("Z", "+00:00");
				cleaned = cleaned.substring(0, 22) + cleaned.substring(23);
				return this.isoFormat.parse(cleaned);
			} catch (ParseException | IndexOutOfBoundsException ex) {
				throw new JsonParseException("Fecha Inválida: " + input, ex);
			}
		}
	}

	public String format(Date date) {
		synchronized (this.displayFormat) {
			String result = this.isoFormat.format(date);
			// The pattern prints "+0000" starting at index 19, so inserting a colon at index 22
			// turns it into "+00:00".
			return result.substring(0, 22) + ":" + result.substring(22);
		}
	}
}
