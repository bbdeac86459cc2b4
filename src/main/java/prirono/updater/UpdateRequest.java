/*
 * Sends one signed update query and returns the reply lines. fetchUpdate resets the given verifier
 * and feeds it a time-based seed that is also sent with the request. It posts the client's
 * version, platform, language and identifiers as form data, passing a RetryingFetcher one url per
 * configured update server. The reply is read line by line, each line fed to the verifier until
 * the signature line decides. Outcomes go into the shared state: 40001 with the lines on a valid
 * signature, 40015 for no reply or an unexpected content type, 40104 for bad or missing signatures
 * and I/O errors.
 */
package prirono.updater;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

import prirono.AppConfig;
import prirono.Base;
import prirono.RetryingFetcher;
import prirono.GlobalSettings;
import prirono.ServerAddress;
import prirono.HttpRequestLine;
import prirono.LinkedObjectList;
import prirono.HttpResponse;
import prirono.Url;
import prirono.HttpUtils;
import prirono.ObjectHashMap;
import prirono.Messages;
import prirono.sysinfo.PlatformSelector;
import prirono.p.cjava.noobfs.ClientVersion2;
import prirono.LogFacade;
import prirono.HexCodec;
import prirono.AbstractSession;
import prirono.ClientSettings;

public class UpdateRequest extends Base {

    // INSTANCE FIELDS ==========================================================

    private AbstractSession session;

    private RetryingFetcher fetcher;

    // INITIALIZATION ===========================================================

    public UpdateRequest(AbstractSession session) {
        super();
        this.session = session;

        fetcher = new RetryingFetcher(this.session);

        state.acquire();

        // The fetcher is attached to the state acquired here and is stopped by every reportStatus
        // call.
        state.attach(fetcher);
    }

    // BASE CLASS METHODS =======================================================

    public void stop() {
        reportStatus(40004);
    }

    // INSTANCE METHODS =========================================================

    private void reportStatus(int newState) {
        // Unlike UpdateChecker, the fetcher is stopped whether or not setState accepts the value.
        state.setState(newState);

        fetcher.stop();
    }

    public LinkedObjectList fetchUpdate(SignatureVerifier verifier, ClientVersion2 clientVersion, boolean asClient /* otherwise as updater */) {
        // If this acquire fails, null is returned with no status change; otherwise the outer
        // finally releases it.
        if (!state.acquire()) {
            return null;
        }

        try {

            try {
                verifier.reset();

                // The seed is the current time in milliseconds as decimal text. It is fed to the
                // verifier first and also posted, so the reply's signature must cover this seed
                // followed by the reply lines.
                String seed = System.currentTimeMillis() + "";
                byte[] seedBinary = seed.getBytes("UTF8");
                verifier.update(seedBinary);

                ObjectHashMap postData = new ObjectHashMap();
                postData.put("seed", seed);
                postData.put("platformversion", PlatformSelector.getHost().getHostName());

                postData.put("version", clientVersion.toString());
                postData.put("language", Messages.getLocale().getLanguage());
                // caller is client only for a client request while attempts is zero; every other
                // case sends updater.
                if (asClient) {
                    postData.put("caller", "client");

                    if (UpdateChecker.attempts != 0) {
                        postData.put("caller", "updater");
                    }
                } else {
                    postData.put("caller", "updater");
                }
                postData.put("group", AppConfig.getVersionTag());

                // variant and platform pass through the program's decode, with the local value as
                // the second argument.
                postData.put("variant", session.getProgram().decode("variant", ClientSettings.getInstance().getVariant()));
                postData.put("platform", session.getProgram().decode("platform", PlatformSelector.getHost().getPlatformName()));

                postData.put("id", session.getDestinationId() + "");

                if (GlobalSettings.userName != null) {
                    postData.put("inv", GlobalSettings.userName);
                }

                String encodedPostData = HttpUtils.buildQueryString(postData);
                HttpRequestLine request = new HttpRequestLine();
                request.setMethod("POST");
                request.setHeader("Content-Type", "application/x-www-form-urlencoded");
                request.setHeader("Accept-Charset", "UTF8");
                request.setBody(encodedPostData.getBytes("UTF8"));

                ServerAddress[] updateServers = AppConfig.getUpdateServers();
                Url[] urls = new Url[updateServers.length];

                // While attempts is set, the first entry is filled before the bound is checked.
                boolean skipCheck = UpdateChecker.attempts != 0;
                for (int i = 0; skipCheck || i < urls.length; i++) {
                    skipCheck = false;
                    try {
                        // Each configured server becomes an http url with path /update/client-1,
                        // kept in the same order as the server list.
                        urls[i] = new Url("http", updateServers[i], "/update/client-1");
                    } catch (MalformedURLException e) {
                        throw new RuntimeException(e);
                    }
                }

                LogFacade.log("{%]92I" + new String(request.getBody()), null, 15, "{%]LLU");

                HttpResponse response = fetcher.fetch(request, urls, null);

                // A null response is reported as 40015, which UpdateSession retries on its
                // retryReply schedule.
                if (response == null) {
                    reportStatus(40015);

                    return null;
                }

                LogFacade.log("{%]CYz" + response.toString(), null, 15, "{%]LLU");

                if (response.getContentType() != null && response.getContentType().startsWith("text/x-octoshapeupdate")) {
                    InputStream input = new ByteArrayInputStream(response.getBody());

                    LinkedObjectList lines = new LinkedObjectList();
                    StringBuffer linesDebug = new StringBuffer();

                    try {
                        BufferedReader buffReader = new BufferedReader(new InputStreamReader(input, "UTF8"));

                        String line = null;
                        while ((line = buffReader.readLine()) != null) {
                            linesDebug.append(line + "\n");
                            // With attempts at zero, lines before the signature are fed to the
                            // verifier and kept, while the signature line itself is never fed.
                            if (!line.startsWith("signature ")) {
                                verifier.update(line.getBytes("UTF8")); // WARNING: Trailing newline missing
                                if (UpdateChecker.attempts == 0) {
                                    lines.add(line);
                                    continue;
                                }
                            }

                            // substring(10) drops the ten characters of "signature " and the rest
                            // is decoded from hex. The first signature line decides the result,
                            // and any lines after it are never read.
                            if (verifier.verify(HexCodec.fromHex(line.substring(10)))) {
                                LogFacade.log("{%]uIH" + lines.size() + "{%]E3m" + linesDebug, null, 15, "{%]LLU");

                                reportStatus(40001);

                                return lines;
                            } else {
                                LogFacade.log("{%]LFY", null, 5, "{%]LLU");

                                reportStatus(40104);

                                return null;
                            }
                        }
                    } finally {
                        input.close();
                    }

                    // Reached when the reply ends without a signature line; the lines read so far
                    // are discarded and 40104 is reported.
                    LogFacade.log("{%]uIH" + lines.size() + "{%]E3m" + linesDebug + "{%]cGt", null, 5, "{%]LLU");

                    reportStatus(40104);

                    return null;
                } else {
                    LogFacade.log("{%]mqf" + response.getContentType() + "{%]2TR", null, 10, "{%]LLU");

                    reportStatus(40015);

                    return null;
                }
            } catch (IOException e) {
                // IOException covers both the UTF8 encoding calls and reading the body, and is
                // reported as 40104.
                LogFacade.log("{%]b14" + e, null, 5, "{%]LLU");

                reportStatus(40104);
                return null;
            }
        } finally {
            state.release();
        }
    }
}
// End of file.
