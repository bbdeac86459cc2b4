/*
 * FilenameFilter that accepts names starting with a given prefix, compared case-sensitively;
 * FileLogger uses it to find its own log files.
 */
package prirono;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixFilter implements FilenameFilter {
    final FileLogger owner;
    private final String prefix;

    PrefixFilter(FileLogger owner, String prefix) {
        this.owner = owner;
        this.prefix = prefix;
    }

    public boolean accept(File dir, String name) {
        return name.startsWith(prefix);
    }
}
