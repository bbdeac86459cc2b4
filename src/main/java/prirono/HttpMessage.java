package prirono;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public abstract class HttpMessage {
    private static String logTag = "{%]71t";
    protected ObjectHashMap headers = new ObjectHashMap();
    /**
     * Null until a body is set or read; getBody and getBodyLength treat null as empty.
     */
    protected byte[] body = null;
    private ObjectHashMap headerValues = new ObjectHashMap();
    /**
     * A nonzero value changes control flow in several methods here; the other comments describe
     * behavior while it is zero.
     */
    public static int flowFlag;

    public void addHeaderName(String name) {
        this.headers.put(name.trim(), null);
    }

    public void addHeader(String name, String value) {
        if (name == null || value == null) {
            Assert.ensure(false, "{%]F17");
        }
        this.headers.put(name.trim(), value.trim());
    }

    public void parseHeaders(String headers) {
        boolean debugEnabled = flowFlag != 0;
        int offset = 0;
        boolean looping = debugEnabled;
        while (looping || offset < headers.length()) {
            looping = false;
            int end = headers.indexOf(44, offset);
            if (end < 0) {
                end = headers.length();
            }
            int eqIdx = headers.indexOf(61, offset);
            if (eqIdx < 0 || end < eqIdx) {
                this.addHeaderName(headers.substring(offset, end));
                offset = end + 1;
                if (!debugEnabled) continue;
            }
            // a quoted value may contain commas
            int quoteIdx = headers.indexOf(34, eqIdx);
            // Only a double quote (34) inside the current item counts. When its closing quote
            // exists, the item ends at the first comma after that quote, or at the string end; an
            // unclosed quote leaves the end at the first comma.
            if (quoteIdx >= 0 && quoteIdx < end) {
                int closeIdx = headers.indexOf(34, quoteIdx + 1);
                if (closeIdx >= 0) {
                    end = headers.indexOf(44, closeIdx + 1);
                    if (end < 0) {
                        end = headers.length();
                    }
                }
            }
            String value = headers.substring(eqIdx + 1, end);
            this.addHeader(headers.substring(offset, eqIdx), value);
            offset = end + 1;
        }
    }

    public String headerString() {
        boolean debugEnabled = flowFlag != 0;
        CharBuilder buff = new CharBuilder(this.headers.size() * 15);
        ExtendedIterator it = this.headers.getHeader();
        boolean looping = debugEnabled;
        while (looping || it.hasNext()) {
            looping = false;
            String name = (String)it.next();
            String value = (String)it.nextValue();
            if (value != null) {
                buff.append(name).append('=').append(value);
                if (debugEnabled) {
                    buff.append(name);
                }
            } else {
                buff.append(name);
            }
            if (it.hasNext()) {
                buff.append(", ");
            }
        }
        return buff.toString();
    }

    public String takeHeaders() {
        String res = this.headerString();
        this.headers = new ObjectHashMap();
        return res;
    }

    public String getHeader(String name) {
        String cleanName = name.trim();
        if (cleanName.equalsIgnoreCase("Pragma")) {
            return this.headerString();
        }
        return (String)this.headerValues.get(new CaseInsensitiveKey(this, cleanName));
    }

    public String removeHeader(String headerName) {
        String cleanName = headerName.trim();
        if (cleanName.equalsIgnoreCase("Pragma")) {
            return this.takeHeaders();
        }
        return (String)this.headerValues.remove(new CaseInsensitiveKey(this, cleanName));
    }

    public void setHeader(String headerName, String headerValue) {
        headerName = headerName.trim();
        if (headerName.equalsIgnoreCase("Pragma")) {
            this.parseHeaders(headerValue);
            return;
        }
        this.headerValues.put(new CaseInsensitiveKey(this, headerName), headerValue.trim());
    }

    /**
     * readHeaders calls this for every received header. Host always replaces the earlier value,
     * while a repeated header is joined with a bare comma, so Accept-Encoding gzip followed by br
     * gives gzip,br.
     */
    public void appendHeader(String headerName, String headerValue) {
        headerName = headerName.trim();
        if (headerName.equalsIgnoreCase("Pragma")) {
            this.parseHeaders(headerValue);
            return;
        }
        if (headerName.equalsIgnoreCase("Host")) {
            this.setHost(headerValue);
            return;
        }
        String current = (String)this.headerValues.get(new CaseInsensitiveKey(this, headerName));
        if (current == null) {
            this.headerValues.put(new CaseInsensitiveKey(this, headerName), headerValue.trim());
        } else {
            this.headerValues.put(new CaseInsensitiveKey(this, headerName), new StringBuffer(String.valueOf(current)).append(",").append(headerValue.trim()).toString());
        }
    }

    /**
     * Returns -1 both when Content-Length is absent and when it fails to parse as a long; the
     * parse failure is logged.
     */
    public long getContentLength() {
        long len = -1;
        String clstr = this.getHeader("Content-Length");
        if (clstr == null) {
            return -1;
        }
        try {
            len = Long.parseLong(clstr);
        }
        catch (NumberFormatException nfe) {
            LogFacade.logTagged("{%]emq", 5, logTag);
        }
        return len;
    }

    /**
     * Builds the Content-Length output line from the header when it parses as a non-negative int,
     * or from the body length when there is no header but a body exists; otherwise it returns an
     * empty string. A negative value or one above Integer.MAX_VALUE is logged and dropped.
     */
    protected String contentLengthLine() {
        String clstr = this.getHeader("Content-Length");
        if (clstr == null && this.body == null) {
            return "";
        }
        if (clstr == null) {
            return new StringBuffer("Content-Length: ").append(this.body.length).append("\r\n").toString();
        }
        int i = -1;
        try {
            i = Integer.parseInt(clstr);
        }
        catch (NumberFormatException nfe) {
            LogFacade.logTagged("{%]Zqg", 12, logTag);
        }
        if (i < 0) {
            LogFacade.logTagged("{%]8Yp", 15, logTag);
            return "";
        }
        // The stored header text is written, not the parsed number.
        return new StringBuffer("Content-Length: ").append(clstr).append("\r\n").toString();
    }

    /**
     * appendHeader calls this, so a received Host replaces the earlier value rather than being
     * joined to it.
     */
    public void setHost(String host) {
        this.headerValues.put(new CaseInsensitiveKey(this, "Host"), host.trim());
    }

    /**
     * A negative length removes Content-Length; any other value is stored as its decimal text.
     */
    public void setContentLength(long length) {
        boolean debugEnabled = flowFlag != 0;
        if (length < 0) {
            this.removeHeader("Content-Length");
            if (!debugEnabled) return;
        }
        this.setHeader("Content-Length", String.valueOf(length));
    }

    /**
     * Null removes Content-Type instead of storing it.
     */
    public void setContentType(String type) {
        boolean debugEnabled = flowFlag != 0;
        if (type == null) {
            this.removeHeader("Content-Type");
            if (!debugEnabled) return;
        }
        this.setHeader("Content-Type", type);
    }

    public String getContentType() {
        return this.getHeader("Content-Type");
    }

    public void setDateNow() {
        this.setHeader("Date", HttpUtils.currentHttpDate());
    }

    /**
     * Returns null both when Date is absent and when HttpUtils.parseHttpDate rejects it, so
     * callers cannot tell the two apart.
     */
    public Date getDate() {
        String hdr = this.getHeader("Date");
        if (hdr == null) {
            return null;
        }
        try {
            return HttpUtils.parseHttpDate(hdr);
        }
        catch (ParseException2 pe) {
            return null;
        }
    }

    /**
     * Never returns null; a set body is returned as the same array, so changes to it change this
     * message.
     */
    public byte[] getBody() {
        if (this.body == null) {
            return new byte[0];
        }
        return this.body;
    }

    /**
     * body must be non-null, since its length is read; Content-Length is rewritten to match.
     */
    public void setBody(byte[] body) {
        this.body = body;
        this.setContentLength(body.length);
    }

    public void setBodyFrom(GrowableByteBuffer gbb) {
        this.body = gbb.toByteArray();
        this.setContentLength(this.body.length);
    }

    /**
     * With no Content-Length and isReadUntilClose false, the stream is read through
     * IoUtil.readFully with maxLen, and the header is set from what arrived. A length of 0, or no
     * length while isReadUntilClose is true, reads nothing. Otherwise exactly len bytes are
     * expected, and a shorter read throws EOFException.
     */
    public void readBody(InputStream in, int maxLen) throws IOException {
        long len = this.getContentLength();
        if (len == -1 && !this.isReadUntilClose()) {
            LogFacade.log("{%]90a", null, 15, logTag);
            this.body = IoUtil.readFully(in, maxLen);
            this.setContentLength(this.body.length);
            return;
        }
        if (len < 1) {
            return;
        }
        // A larger declared length is cut to maxLen and Content-Length is rewritten to match; with
        // the default, a declared 8000000 reads 5242880 bytes. The clamp also keeps the int cast
        // in range.
        if (len > (long)maxLen) {
            len = maxLen;
        }
        this.body = new byte[(int)len];
        long n = IoUtil.readAvailable(in, this.body, 0, (int)len);
        if (n != len) {
            throw new EOFException(new StringBuffer("Expected ").append(len).append(" found ").append(n).append(" bytes").toString());
        }
        this.setContentLength(len);
    }

    public void readBody(InputStream in) throws IOException {
        // 0x500000 is 5242880 bytes.
        this.readBody(in, 0x500000);
    }

    public int getBodyLength() {
        if (this.body == null) {
            return 0;
        }
        return this.body.length;
    }

    /**
     * start must carry its own CRLF, as a line from readLine does, because only header lines get
     * one added here. Content-Length is rewritten through contentLengthLine, so an invalid value
     * is left out. Bytes use the platform default charset of String.getBytes().
     */
    protected byte[] buildRequestBytes(String start, boolean writeBody) {
        boolean debugEnabled = flowFlag != 0;
        CharBuilder buff = new CharBuilder(this.headerValues.size() * 20);
        ExtendedIterator it = this.headerValues.getHeader();
        if (debugEnabled) {
            Waiter.debugFlag = !Waiter.debugFlag;
        }
        boolean looping = debugEnabled;
        String name = null;
        String value = null;
        while (looping || it.hasNext()) {
            looping = false;
            name = ((CaseInsensitiveKey)it.next()).name;
            if (name.equalsIgnoreCase("Content-Length")) {
                buff.append(this.contentLengthLine());
                if (!debugEnabled) continue;
            }
            value = (String)it.nextValue();
            buff.append(name).append(": ").append(value).append("\r\n");
        }
        it = this.headers.getHeader();
        looping = debugEnabled;
        while (looping || it.hasNext()) {
            looping = false;
            name = (String)it.next();
            value = (String)it.nextValue();
            if (value != null) {
                buff.append("Pragma: ").append(name).append('=').append(value).append("\r\n");
                if (!debugEnabled) continue;
            }
            buff.append("Pragma: ").append(name).append("\r\n");
        }
        buff.insert(0, start);
        // This empty line ends the header block; a written body follows it directly.
        buff.append("\r\n");
        String data = buff.toString();
        // The body is appended only when writeBody is true and the body is non-empty; readHeaders
        // passes false so that only the head is logged.
        if (this.body == null || this.body.length == 0 || !writeBody) {
            return data.getBytes();
        }
        byte[] head = data.getBytes();
        int len = head.length;
        byte[] b = new byte[len + this.body.length];
        System.arraycopy(head, 0, b, 0, len);
        System.arraycopy(this.body, 0, b, len, this.body.length);
        return b;
    }

    /**
     * Reads byte by byte until CR (13) followed by LF (10) and returns the line with its CRLF
     * kept. EOF before that throws EOFException and logs any partial bytes. The size check runs
     * after each byte, so a line may use 2049 bytes including CRLF, and one still unfinished at
     * 2049 throws ProtocolException.
     */
    protected static String readLine(InputStream in) throws ProtocolException, EOFException, IOException {
        boolean debugEnabled = flowFlag != 0;
        GrowableByteBuffer buff = new GrowableByteBuffer(32);
        int current = -1;
        do {
            int previous = current;
            current = in.read();
            if (current < 0) {
                if (buff.size() == 0) {
                    LogFacade.logTagged("{%]kv+", 12, logTag);
                }
                if (buff.size() != 0 || debugEnabled) {
                    LogFacade.logTagged(new StringBuffer("{%]hVC").append(buff.size()).append("{%]we4").append(buff.asString()).append("{%]ZGr").toString(), 10, logTag);
                }
                throw new EOFException("EOF reached: not a full http line.");
            }
            buff.writeByte(current);
            if (previous == 13 && current == 10) {
                return buff.asString();
            }
        } while (buff.size() <= 2048);
        throw new ProtocolException(new StringBuffer("Http line is longer than allowed: ").append(buff.asString()).toString());
    }

    /**
     * Returns the start line with its CRLF after passing every header through appendHeader;
     * reading stops at the first bare CRLF line.
     */
    protected String readHeaders(InputStream in) throws ProtocolException, EOFException, IOException {
        boolean debugEnabled = flowFlag != 0;
        boolean anyStringBuffer = false;
        int index = 2;
        String startLine = HttpMessage.readLine(in);
        String next = HttpMessage.readLine(in);
        do {
            String hdr = next;
            // a bare CRLF ends the header block
            if (hdr.length() == 2 && !debugEnabled) {
                break;
            }
            // fold continuation lines into the current header
            do {
                // Reading one line ahead shows whether it continues this header. A line that does
                // not start with a space or tab stays in next and is handled on the following
                // pass.
                next = HttpMessage.readLine(in);
                if (!next.startsWith(" ") && !next.startsWith("\t") && !debugEnabled) {
                    break;
                }
                // Folded text is joined with a comma, so Accept: a followed by the line ' b'
                // yields Accept: a,b.
                hdr = new StringBuffer(String.valueOf(hdr.trim())).append(",").append(next.trim()).append("\r\n").toString();
            } while (!debugEnabled);
            int colon = hdr.indexOf(":");
            // A line without a colon is logged and skipped, and the flag makes the whole head be
            // logged once reading ends.
            if (colon < 0) {
                anyStringBuffer = true;
                LogFacade.logTagged(new StringBuffer("{%]HGP").append(index).append("{%]Zce").append(hdr).toString(), 12, logTag);
                if (debugEnabled) {
                    this.appendHeader(hdr.substring(0, colon).trim(), hdr.substring(colon + 1).trim());
                }
            } else {
                this.appendHeader(hdr.substring(0, colon).trim(), hdr.substring(colon + 1).trim());
            }
            // index starts at 2, so the 128th header is appended and then raises
            // ProtocolException, letting at most 127 through; a folded header counts as one.
            if (index++ > 128) {
                throw new ProtocolException("To many lines in the http header.");
            }
        } while (!debugEnabled);
        if (anyStringBuffer) {
            LogFacade.logTagged(new StringBuffer("{%]rS3").append(new String(this.buildRequestBytes(startLine, false))).toString(), 12, logTag);
        }
        return startLine;
    }

    /**
     * When true, readBody reads nothing for a message without Content-Length; when false, it reads
     * the stream up to maxLen.
     */
    protected abstract boolean isReadUntilClose();

    protected HttpMessage() {
    }
}
