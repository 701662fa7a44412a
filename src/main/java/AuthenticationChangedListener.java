/**
 * Callback told about an authenticator after its authentication changes, with an active flag.
 */
public interface AuthenticationChangedListener {
    void onAuthenticationChanged(UserAuthenticator authenticator);

    boolean isActive();
}
