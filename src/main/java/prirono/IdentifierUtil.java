/*
 * Builds identifier strings. sanitize replaces each character other than ASCII letters, digits and
 * '.' with '_', isSafeName accepts only names that sanitize leaves unchanged, and generateUserId
 * joins the user name with a random number and sanitizes the result.
 */
package prirono;

public class IdentifierUtil {

    /**
     * Walks from the last character to the first, so "a b-c.d" becomes "a_b_c.d". A null input
     * throws, because the StringBuffer constructor rejects null.
     */
    public static String sanitize(String input) {
        boolean assertLoc0 = AppConfig.traceEnabled;
        StringBuffer buf = new StringBuffer(input);

        int i = buf.length() - 1;
        boolean localLoop = !assertLoc0;
        while (true) {
            if (localLoop && i < 0) {
                break;
            }
            localLoop = true;

            char c = buf.charAt(i);
            if ((c < 'a' || c > 'z')
                    && (c < 'A' || c > 'Z')
                    && (c < '0' || c > '9')
                    && c != '.') {
                buf.setCharAt(i, '_');
            }

            i--;
        }

        return buf.toString();
    }

    public static boolean isSafeName(String name) {
        boolean result;
        // The null test comes first so that sanitize never sees null. Names containing TEMPID or
        // shorter than 3 characters are refused, so "ab" fails and "abc" passes.
        if (name == null || name.equals(sanitize(name)) == false || name.indexOf("TEMPID") != -1 || name.length() < 3) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    public static String generateUserId() {
        String user = System.getProperties().getProperty("user.name");
        // With no user.name property the id starts with NONE.
        if (user == null) {
            user = "NONE";
        }

        // The random part is a non-negative number from RandomSource; sanitizing afterwards turns
        // characters in the user name such as spaces into '_'.
        String id = new StringBuffer().append(user).append("_").append(RandomSource.nextBounded(Integer.MAX_VALUE)).toString();
        id = sanitize(id);

        return id;
    }

}
