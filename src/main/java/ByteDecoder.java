/**
 * Decodes byte arrays to byte arrays, failing with DecodeException.
 */
public interface ByteDecoder extends Decoder {
    
    byte[] decodeBytes(byte[] bytes) throws DecodeException;
    
}
