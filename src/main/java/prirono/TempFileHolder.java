/*
 * Names a temp file relative to the working directory as "tmp-", then the given name, a dash and
 * the host's uptime. Any regular file already at that path is deleted when the holder is built,
 * and removeFile deletes it on request.
 */
package prirono;

import java.io.File;
import prirono.sysinfo.PlatformSelector;

public class TempFileHolder {

    private File file;

    public TempFileHolder(String name) {
        file = new File(new StringBuffer()
                        .append("tmp-")
                        .append(name).append("-")
                        .append(PlatformSelector.getHost().getUptime())
                        .toString());
        if (file.isFile()) {
            file.delete();
        }
    }

    public File getFile() {
        return file;
    }

    public void removeFile() {
        file.delete();
    }

}
