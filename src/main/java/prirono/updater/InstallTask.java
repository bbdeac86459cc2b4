package prirono.updater;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import prirono.AbstractSession;
import prirono.Base;
import prirono.HttpRequestLine;
import prirono.HttpResponse;
import prirono.LogFacade;
import prirono.RetryingFetcher;
import prirono.TimeListener;
import prirono.Url;
import prirono.p.cjava.noobfs.ClientVersion2;

/**
 * Downloads one update package (a zip) from its mirrors, checks its size and signature, and unpacks
 * it into the program directory of its version. The directory is filled under a temporary sibling
 * name and renamed into place at the end, so findLatest never sees a half-written install.
 */
public class InstallTask extends Base {

    // INSTANCE FIELDS ==========================================================

    private AbstractSession session;

    private RetryingFetcher fetcher;

    // INITIALIZATION ===========================================================

    public InstallTask(AbstractSession session) {
        super();
        this.session = session;

        fetcher = new RetryingFetcher(this.session);

        state.acquire();

        state.attach(fetcher);
    }

    // BASE CLASS METHODS =======================================================

    public void stop() {
        reportStatus(40004);
    }

    // INSTANCE METHODS =========================================================

    private void reportStatus(int newState) {
        state.setState(newState);

        fetcher.stop();
    }

    /**
     * Installs the package; the result is the status (getLevel): 40001 installed, 40015 no mirror
     * answered, 40008 the package was not found, 40016 wrong size or signature, 40104 not a
     * package, 40014 it could not be written, 40004 stopped.
     */
    public void install(SignatureVerifier verifier, Url[] mirrors, ClientVersion2 product, byte[] signature, long size,
            TimeListener progress) {
        // When acquire fails, nothing is fetched and no status is reported.
        if (!state.acquire()) {
            return;
        }

        try {
            // A one-element array lets fetch report, next to a null response, whether a mirror
            // answered "not found".
            boolean[] notFound = new boolean[1];
            HttpResponse response = fetcher.fetch(new HttpRequestLine(), mirrors, notFound);
            if (response == null) {
                reportStatus(notFound[0] ? 40008 : 40015);
                return;
            }

            byte[] data = response.getBody();
            // progress gets the whole body's length once, after the download ends.
            progress.onTime(data.length);

            // reset comes first so bytes from an earlier check do not enter this one.
            verifier.reset();
            verifier.update(data);
            // A body of 1000 bytes against a size of 1024 is rejected before verify runs; both
            // checks must pass.
            if (data.length != size || !verifier.verify(signature)) {
                LogFacade.log("Invalid update package " + product + " (" + data.length + " of " + size + " bytes)", null, 5, "{%]KaE");

                reportStatus(40016);
                return;
            }

            File dir = new File(product.toDir());
            // temp is in dir's parent; for dir "launcher-2" it is ".launcher-2.part".
            File temp = new File(dir.getParentFile(), "." + dir.getName() + ".part");
            try {
                // Clears what an earlier failed attempt left behind, so no stale files get into
                // the install.
                delete(temp);
                temp.mkdirs();
                // A zip with no entries counts as an invalid package (40104), not an empty
                // install.
                if (unpack(data, temp) == 0) {
                    throw new ZipException("no entries");
                }
                // A failed rename, for example when dir already exists, is reported as a write
                // failure and temp is removed.
                if (!temp.renameTo(dir)) {
                    throw new IOException("cannot rename " + temp + " to " + dir);
                }
            } catch (ZipException e) {
                LogFacade.log("Invalid update package " + product + ": " + e, null, 5, "{%]KaE");
                delete(temp);

                reportStatus(40104);
                return;
            } catch (IOException e) {
                LogFacade.log("Could not install " + product + ": " + e, null, 5, "{%]KaE");
                delete(temp);

                reportStatus(40014);
                return;
            }

            reportStatus(40001);
        } finally {
            // The acquire above is released on every path, including the early returns.
            state.release();
        }
    }

    /**
     * Unpacks the zip into dir, making every file executable (the launcher must be able to run
     * the program in it), and returns the number of entries.
     */
    private static int unpack(byte[] data, File dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
        byte[] buffer = new byte[8192];
        int entries = 0;
        // Directory entries are counted too.
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; entries++) {
            File file = new File(dir, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            // Parents are created even without a directory entry, since a zip need not list its
            // directories.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                // read returns -1 at the end of the current entry, which ends this copy.
                for (int n; (n = zip.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            file.setExecutable(true);
        }
        return entries;
    }

    /**
     * Children are removed before their directory, because File.delete fails on a non-empty
     * directory. A missing path is a no-op: listFiles gives null and delete returns false.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
// End of file.
