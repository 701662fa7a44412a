/**
 * Authentication exception for a bad username or password. It adds nothing to its parent beyond
 * the four usual constructors.
 */
public class InvalidCredentialsException extends AuthException {
   public InvalidCredentialsException() {
   }

   public InvalidCredentialsException(String message) {
      super(message);
   }

   public InvalidCredentialsException(String message, Throwable cause) {
      super(message, cause);
   }

   public InvalidCredentialsException(Throwable cause) {
      super(cause);
   }
}
