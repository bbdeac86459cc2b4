/*
 * Adapts a ChannelConnection to an InputStream. A bulk read waits on the connection's selector
 * when needed, decodes data into the caller's buffer through the connection's config, and returns
 * the count its transport reports. A connection already in a terminal state fails at once, and any
 * IOException stops the connection before it is rethrown.
 */
package prirono;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

class ChannelInputStream extends InputStream {

    final ChannelConnection channel;
    /**
     * Count from the previous read; zero makes the next read wait on the selector first.
     */
    private int lastRead;

    ChannelInputStream(ChannelConnection channel) {
        this.channel = channel;
        lastRead = 0;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        boolean assertLoc0 = ChannelConnection.counter != 0;
        // A zero-length request returns 0 at once without checking the connection.
        if (len == 0) return 0;

        if (ChannelConnection.getState(channel).isTerminal()) {
            throw new TransferException();
        }

        try {
            int errors = 0;
            boolean localLoop = !assertLoc0;

            while (true) {
                // give up after 1000 reads that produced nothing
                if (localLoop) {
                    if (errors >= 1000) {
                        Assert.ensure(false, "{%]BN6");
                        return 0;
                    }
                }
                localLoop = true;

                // The selector is waited on only before the first read or after a read that produced
                // nothing. No ready key within the timeout ends the read with InterruptedIOException.
                if (lastRead == 0 && ChannelConnection.getReadChannel(channel).select(ChannelConnection.getTimeout(channel)).size() == 0) {
                    throw new InterruptedIOException();
                }

                lastRead = ChannelConnection.getTransport(channel).skip(ChannelConnection.getConfig(channel).decode(b, off, len));
                if (lastRead != 0) {
                    return lastRead;
                }

                errors++;
            }
        } catch (IOException ioex) {
            // Timeouts are included here, since InterruptedIOException is an IOException, so a
            // timed-out read also stops the connection.
            channel.stop();
            throw ioex;
        }
    }


    /**
     * Reads one byte through the bulk read. A -1 passes through as end of stream, any count other
     * than 1 fails an ensure, and the byte is masked to 0..255, so a stored byte of -1 comes back
     * as 255.
     */
    public int read() throws IOException {
        byte[] buf = new byte[1];
        int len = read(buf);
        if (len == -1)
            return -1;
        if (len != 1)
            Assert.ensure(false, new StringBuffer()
                                .append("{%]Zmg")
                                .append(len).append("{%]URz").toString());

        return (((int)buf[0] + 256) & 0xFF);
    }

}
