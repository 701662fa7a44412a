/**
 * Encodes byte arrays to byte arrays, failing with EncodeException.
 */
public interface ByteEncoder extends Encoder {
    
    byte[] encodeBytes(byte[] bytes) throws EncodeException;
    
}
