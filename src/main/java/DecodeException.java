/**
 * Checked exception for decoding failures; its four constructors pass an optional message and
 * cause straight to Exception.
 */
public class DecodeException extends Exception {

    private static final long serialVersionUID = 1L;

    public DecodeException() {
    }

    public DecodeException(String message) {
        super(message);
    }

    public DecodeException(String message, Throwable cause) {
        super(message, cause);
    }

    public DecodeException(Throwable cause) {
        super(cause);
    }
    
}
