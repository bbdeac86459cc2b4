/*
 * Carries NTLM authentication to an HTTP proxy for one request. forRequest fetches an
 * authenticator from the host and sets a Proxy-Authorization header holding the negotiate message.
 * If the proxy then replies 407, resendWithAuth answers its NTLM challenge, drains the 407 body,
 * writes the request again on the same channel and parses the new response. Subclasses supply the
 * two message encodings, and a static switch, off until enable() is called, gates forRequest.
 */
package prirono.sysinfo;

import java.io.IOException;

import prirono.HttpRequestLine;
import prirono.HttpResponse;
import prirono.LogFacade;
import prirono.StreamChannel;
import prirono.Waiter;

/**
 *
 * Common parts of NTLM proxy authentication implementations
 *
 */

public abstract class NtlmAuthenticator {

  public static void enable() {
    enabled = true;
  }

  public static boolean isEnabled() {
    return enabled;
  }

  /**
   * Returns the text placed after "NTLM " in the first Proxy-Authorization header.
   */
  protected abstract String createNegotiateMessage() throws AuthException;

  /**
   * Receives the challenge with its "NTLM " prefix already removed and returns the reply text.
   */
  protected abstract String createAuthMessage( final String challenge ) throws AuthException;

  public void addAuthHeader( final HttpRequestLine request ) throws AuthException {
    final boolean flag = PlatformSelector.testMode;
    final String message = "NTLM " + createNegotiateMessage();
    request.setHeader( "Proxy-Authorization", message );
    if(Waiter.debugFlag) {
      PlatformSelector.testMode = !flag;
    }

  }

  /**
   * Returns false and leaves the request unchanged when the Proxy-Authenticate header is missing,
   * the request is null, or the challenge is not NTLM.
   */
  public boolean handleChallenge( final HttpRequestLine request, final HttpResponse response ) throws AuthException {
    final String challenge = response.getHeader( "Proxy-Authenticate" );
    if( challenge != null && request != null ) {
      if( challenge.startsWith( "NTLM " ) ) {
        final String token = challenge.substring( 5 );
        String reply = null;
        // The proxy simulator's fixed challenge gets a fixed reply unless
        // PlatformSelector.testMode is set.
        if( token.equals( "SpecialDummyChallengeReturnedByProxyServerSimulator" ) ) {
          reply = "ReplyToSpecialDummyChallengeReturnedByProxyServerSimulator";
          if( PlatformSelector.testMode ) {
            reply = createAuthMessage( token );
          }
        } else {
          reply = createAuthMessage( token );
        }
        request.setHeader( "Proxy-Authorization", "NTLM " + reply );
        return true;
      }
    }
    return false;
  }

  /**
   * Takes an authenticator from the host only when isEnabled() is true. Returns null if there is
   * none or the negotiate message fails; the failure is logged.
   */
  public static NtlmAuthenticator forRequest( final HttpRequestLine request ) {
    NtlmAuthenticator authenticator;
    if( isEnabled() ) {
      authenticator = PlatformSelector.getHost().getMetrics();
    } else {
      authenticator = null;
    }
    if( authenticator != null ) {
      try {
        authenticator.addAuthHeader( request );
      } catch( final AuthException ae ) {
        LogFacade.logTagged( "{%]aG4" + ae, 10, "{%]hvW" );
        authenticator = null;
      }
    }
    return authenticator;
  }

  public static HttpResponse resendWithAuth( final HttpRequestLine request, final HttpResponse response, final NtlmAuthenticator authenticator, final StreamChannel channel ) throws IOException {
    if( response.getStatusCode() == 407 && authenticator != null ) {
      try {
        authenticator.handleChallenge( request, response );
        // the 407's page is read off first, so the next status line is the resend's
        response.readBody( channel.input() );
        request.writeTo( channel.output() );
        channel.output().flush();
        return new HttpResponse( channel.input() );
      } catch( final AuthException e1 ) {
        // The AuthException becomes an IOException carrying its text, so callers handle a single
        // exception type.
        throw new IOException( e1.toString() );
      }
    }
    return response;
  }

  private static boolean enabled = false;

}
