package prirono.sysinfo;

/**
 * Represents failure caused by authentication.
 */

public class AuthException extends Exception {

  public AuthException() {
    // empty
  }

  /**
   * Its text reaches the log, or an IOException, through toString().
   */
  public AuthException( final String message ) {
    super( message );
  }

}
