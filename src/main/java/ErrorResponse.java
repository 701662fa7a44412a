/**
 * Base holder for an error code and message returned by a reply.
 */
public class ErrorResponse {
   private String error;
   private String errorMessage;

   public String getError() {
      return this.error;
   }

   public String getErrorMessage() {
      return this.errorMessage;
   }
}
