/*
 * Parses one update line into product, signature, size and a one-element URL array, and reports a
 * status code to the owning UpdateChecker when the line does not fit that format.
 */
package prirono.updater;

import java.net.MalformedURLException;

import prirono.LogFacade;
import prirono.Url;

/**
 * One update line: 8 leading characters, then product, signature, size and URL, separated by single
 * spaces.
 */
class UpdateEntry {

    String product;
    String signature;
    long size;
    Url urlList[];
    final UpdateChecker owner;

    UpdateEntry(UpdateChecker owner, String line) {
        this.owner = owner;
        try {
            // The first space is searched for from index 8. Example: in "12345678app sg 42 "
            // followed by a URL, the ends are 11, 14 and 17, giving product "app", signature "sg",
            // size 42, and the URL from index 18.
            int productEnd = line.indexOf(' ', 8);
            int signatureEnd = line.indexOf(' ', productEnd + 1);
            int sizeEnd = line.indexOf(' ', signatureEnd + 1);
            if (productEnd == -1 || signatureEnd == -1 || sizeEnd == -1)
                throw new NumberFormatException();
            product = line.substring(8, productEnd);
            signature = line.substring(productEnd + 1, signatureEnd);
            size = Long.parseLong(line.substring(signatureEnd + 1, sizeEnd));
            // A size of zero or below goes down the same path as text that cannot be parsed.
            if (size <= 0) throw new NumberFormatException();
            urlList = new Url[] {
                new Url(line.substring(sizeEnd + 1))
            };

        } catch (NumberFormatException e) {
            // Both failure kinds are handled alike: the whole line is logged with the exception,
            // and 40104 is reported to the owner. Fields set before the error keep their values;
            // the rest stay null or zero.
            LogFacade.logString("{%]UZf" + line + "{%]ZAC" + e);
            UpdateChecker.reportStatus(owner, 40104);
        } catch (MalformedURLException e) {
            LogFacade.logString("{%]UZf" + line + "{%]ZAC" + e);
            UpdateChecker.reportStatus(owner, 40104);
        }
    }
}
