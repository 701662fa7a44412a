/*
 * Gson type adapter that writes a version type as its name string and reads one back through the
 * registry's name lookup.
 */
import java.io.IOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

public class EnumTypeAdapter<T extends VersionType> extends TypeAdapter<T> {
    
    private final TypeRegistry registry;
    
    public EnumTypeAdapter(TypeRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        out.value(value.getName());
    }

    @Override
    public T read(JsonReader in) throws IOException {
        // The registry returns a VersionType, so the cast to T is unchecked.
        return (T) this.registry.fromName(in.nextString());
    }
    
}
