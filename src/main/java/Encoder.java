/**
 * Encodes an arbitrary value, signaling failure with a checked EncodeException.
 */
public interface Encoder {
    
    Object encode(Object value) throws EncodeException;
    
}
