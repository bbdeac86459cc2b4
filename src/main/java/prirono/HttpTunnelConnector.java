/*
 * Opens one HTTP connection to a target URL, either directly or through a proxy described by
 * ProxyConfig, and returns the parsed response. connect picks the route, rewrites the request
 * path, optionally opens a CONNECT tunnel, then sends the request through sendRequest. A 407 reply
 * switches NTLM on and makes connect retry from scratch. The socket and response stay in fields,
 * so getConnection and getInputStream read the state left by the last connect.
 */
package prirono;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.UnknownHostException;

import prirono.sysinfo.NtlmAuthenticator;

public class HttpTunnelConnector extends ManagedResource {
    /**
     * Response from the last connect; distinct from the inherited connection field used to bind
     * the socket.
     */
    private HttpResponse connection;
    private HttpRequestLine request;
    /**
     * Copied from doConfiguration; when true the body has already been read and getInputStream
     * refuses to hand out the stream.
     */
    private boolean useTunnel;
    private Url target;
    private SocketEndpoint  endpoint;
    private boolean secure;
    private SocketProvider socketFactory;
    private StreamChannel socket;

    public HttpTunnelConnector(SocketEndpoint endpoint, Url target, boolean secure, SocketProvider factory) {
        this.endpoint = endpoint;
        this.secure = secure;
        this.target = target;
        this.socketFactory = factory;
    }

    public HttpTunnelConnector(SocketEndpoint endpoint, Url target, boolean secure, AbstractSession session) {
		this(endpoint, target, secure, session.getTransport());
    }

    public HttpResponse connect(HttpRequestLine request, int timeout, boolean doConfiguration, IpAddress serverAddr)
        throws SocketException, TransferException, UnknownHostException, ProtocolException, IOException {
        int flowFlag =HttpMessage.flowFlag;
       
        try {
            // A null address is resolved from the target host; the retry below passes the resolved
            // address on so it is not resolved again.
            if (serverAddr == null)
                serverAddr = new IpAddress(target.getHost());
            // ProxyConfig receives 2 for secure or 1 for plain, the proxy endpoint and the target
            // endpoint; its type picks the route: 0 opens straight to the target, anything else
            // opens to the proxy.
            ProxyConfig pc = new ProxyConfig(secure ? 2 : 1, endpoint, new SocketEndpoint(serverAddr, target.getPort()));
            socket = socketFactory.openSocket();
            // Binds the new socket through the inherited connection field, not the HttpResponse
            // field of the same name.
            super.connection.bind(socket);
            socket.setTimeout(timeout);
           if(pc.type == 0) {
              socket.open(pc.target);
                if((flowFlag != 0)) {
                    socket.open(pc.proxyAddress);
                }
            } else{
                socket.open(pc.proxyAddress);
           }

            // A plain HTTP proxy gets the full URL as request path.
            if (pc.isHttpProxy()) {
                Url url = new Url(target);
                // The proxy-bound URL carries the resolved address as host, while the Host header
                // below keeps the target's host name.
                url.setHost(serverAddr.toString());
                request.setPath(url.toString());
                if(flowFlag != 0) {
                    request.setPath(target.getPath().toString());
                }
            } else {
                request.setPath(target.getPath().toString());
            }

            request.appendHeader("Host", target.getHost());
            OutputStream out = socket.output();
            this.request = request;
            this.useTunnel = doConfiguration;
            // Type 2 tunnels through the proxy with CONNECT to the target's port before sending the
            // real request.
            if (pc.type == 2) {
                LogFacade.logString("{%]iOf" + new SocketEndpoint(serverAddr, target.getPort()).toString() + request.getPath());

                // First ask the proxy to open a tunnel; a refusal ends the attempt.
                HttpRequestLine tunnelRequest = ConnectRequests.createConnectRequest(serverAddr.toString() + ":" + target.getPort());
                // sendRequest throws WrappedError on a 407 from the proxy, which the catch below
                // turns into a full retry.
                HttpResponse tunnel = sendRequest(tunnelRequest);
                if (!tunnel.inRange(200, 300))
                    throw new ProtocolException(tunnel.getStatusText());

                // Then send the request through the tunnel.
                request.writeTo(out);
                out.flush();
                // The tunneled response is read straight from the socket without going through
                // sendRequest, so a 407 here is not retried.
                connection = new HttpResponse(socket.input());
                if((flowFlag != 0)) {
                    connection = sendRequest(request);
                }
            } else {
                connection = sendRequest(request);
            }

            // Reads the body now and sets state 40001; useTunnel is true in this case, so a later
            // getInputStream trips its assertion.
            if (doConfiguration) {
                connection.readBody(socket.input());
                setState(40001);
            }

            return connection;
        } catch (IOException e) {
            // Any I/O failure stops this resource before the exception is rethrown.
            stop();
            throw e;
		} catch (WrappedError e) {
            // A 407 turned NTLM on before WrappedError was thrown, so this recursive attempt opens
            // a fresh socket and takes the NTLM branch of sendRequest.
            return connect(request, timeout, doConfiguration, serverAddr);
        }
    }

    /**
     * Writes the request to the current socket and reads one response. With NTLM on, that response
     * and the socket go to NtlmAuthenticator.resendWithAuth, whose result is returned; otherwise a
     * 407 enables NTLM and raises WrappedError for connect to retry.
     */
    private HttpResponse sendRequest(HttpRequestLine hrl) throws IOException, WrappedError {
        if (NtlmAuthenticator.isEnabled()) {
            NtlmAuthenticator auth = NtlmAuthenticator.forRequest(hrl);

            OutputStream out = socket.output();
            hrl.writeTo(out);
            out.flush();
            return NtlmAuthenticator.resendWithAuth(hrl, new HttpResponse(socket.input()), auth, socket);
        } else {
            OutputStream out = socket.output();
            hrl.writeTo(out);
            out.flush();
            HttpResponse res = new HttpResponse(socket.input());
            if (res.getStatusCode() == 407 /* Proxy Authentication Required */) {
                NtlmAuthenticator.enable();
                throw new WrappedError(this);
            }
            return res;
        }
    }

    /**
     * Same as the four-argument connect, with the server address resolved from the target host.
     */
    public HttpResponse connect(HttpRequestLine request, int timeout, boolean doConfiguration)
        throws SocketException, TransferException, UnknownHostException, ProtocolException, IOException {
        return connect(request, timeout, doConfiguration, null);
    }

    public HttpResponse getConnection() { return connection; }

    /**
     * Valid only after a connect that ran with doConfiguration false; before any connect the
     * socket field is null.
     */
    public InputStream getInputStream() {
        Assert.ensure(!useTunnel);
        return socket.input();
    }

}
