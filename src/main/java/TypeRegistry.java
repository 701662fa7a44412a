/*
 * Wraps the VersionType type in instance methods for name lookup, the value array, its class
 * object and iteration over those values; getInstance hands out one shared instance.
 */
import java.util.Iterator;
import java.util.Arrays;

public class TypeRegistry<T> implements Iterable {
    
    private static final TypeRegistry instance = new TypeRegistry();
    
    public VersionType fromName(String name) {
        return VersionType.byName(name);
    }
    
    public VersionType[] values() {
        return VersionType.values();
    }
    
    public Class<VersionType> getEnumClass() {
        return VersionType.class;
    }
    
    @Override
    public Iterator<VersionType> iterator() {
        return Arrays.asList(VersionType.values()).iterator();
    }
    
    public static TypeRegistry getInstance() {
        return instance;
    }
    
}
