package prirono.updater;

import java.net.MalformedURLException;

import prirono.LogFacade;
import prirono.Url;

/**
 * One update line: 8 leading characters, then product, version, size and URL, separated by single
 * spaces.
 */
class UpdateEntry {

    String product;
    String version;
    long size;
    Url urlList[];
    final UpdateChecker owner;

    UpdateEntry(UpdateChecker owner, String line) {
        this.owner = owner;
        try {
            // Search starts at 8; a line shorter than 8 makes indexOf return -1 and is rejected
            // below.
            int z1 = line.indexOf(' ', 8);
            int z2 = line.indexOf(' ', z1 + 1);
            int z3 = line.indexOf(' ', z2 + 1);
            if (z1 == -1 || z2 == -1 || z3 == -1)
                throw new NumberFormatException();
            product = line.substring(8, z1);
            version = line.substring(z1 + 1, z2);
            size = Long.parseLong(line.substring(z2 + 1, z3));
            // Zero or negative sizes are rejected like unparsable ones. On any rejection fields
            // stay null/0 and status 40104 is reported.
            if (size <= 0) throw new NumberFormatException();
            urlList = new Url[] {
                new Url(line.substring(z3 + 1))
            };

        } catch (NumberFormatException e) {
            LogFacade.logString(new StringBuffer().append("{%]UZf").append(line).append("{%]ZAC").append(e).toString());
            UpdateChecker.reportStatus(owner, 40104);
        } catch (MalformedURLException e) {
            LogFacade.logString(new StringBuffer().append("{%]UZf").append(line).append("{%]ZAC").append(e).toString());
            UpdateChecker.reportStatus(owner, 40104);
        }
    }
}
