import java.io.IOException;

/**
 * Writes a VersionType as its name string and reads it back through the registry's name lookup.
 */
public class EnumTypeAdapter<T extends VersionType> extends ValueAdapter<T> {
    
    private final TypeRegistry registry;
    
    public EnumTypeAdapter(TypeRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void write(JsonOutput out, T value) throws IOException {
        out.writeString(value.getName());
    }

    @Override
    public T read(JsonInput in) throws IOException {
        return (T) this.registry.fromName(in.readString());
    }
    
}
