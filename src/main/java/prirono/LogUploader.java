package prirono;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

/** Transmits log data to a target over the session's sink. */
public class LogUploader {

    private final Url target;
    private final String version;
    private final AbstractSession session;

    public LogUploader(AbstractSession session, Url target) {
        if (target == null) {
            // A null target fails the assertion here instead of at send time.
            Assert.ensure(false, "{%]0+v");
        }
        this.target = target;
        this.version = session.getVersion();
        this.session = session;
    }

    /** Posts the log data and returns the data of the reply. */
    public GrowableByteBuffer transmit(ClientInfo info, GrowableByteBuffer data)
    throws SocketException, CodedException, ProtocolException, UnknownHostException, TransferException, IOException {
        HttpTunnelConnector connection = null;
        try {
            HttpRequestLine request = new HttpRequestLine();
            request.setMethod("POST");
            request.setHeader("Prirono-ProgramType", info.type);
            request.setHeader("Prirono-Version", version);
            request.setContentType("application/x-octolog");
            request.setBodyFrom(data);
            // The connection is opened against this single target only.
            connection = session.getSink().getSession().resolve(session, new Url[]{target});
            connection.connect(request, 10000, true);
            connection.close();
            HttpResponse response = connection.getConnection();
            // Any status other than 200 is thrown as a CodedException that carries the status
            // code.
            if (response.getStatusCode() != 200) {
                throw new CodedException("Got response: " + response.getStatusCode()
                        + " on transmitting log data to " + target, response.getStatusCode());
            }
            return new GrowableByteBuffer(response.getBody());
        } finally {
            if (connection != null) {
                // Also runs after a successful return, so close is called a second time on that
                // path.
                connection.close();
            }
        }
    }
}
