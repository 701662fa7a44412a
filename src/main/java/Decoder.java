/**
 * Decodes an arbitrary value, signaling failure with a checked DecodeException.
 */
public interface Decoder {
    
    Object decode(Object value) throws DecodeException;
    
}
