/*
 * Turns log levels and record types into names, tags and server paths. It combines these with a
 * session's group to build the log server URLs, falling back to a default pair of hosts when the
 * config names none. It also formats a system description and prefixes a record with a bracketed
 * level and tag.
 */
package prirono;

public final class FormatUtil implements Marker9 {

    public static String levelName(int level) {
        // Only the low 7 bits pick the name, so 133 (128 + 5) also gives ERROR, while the
        // undefined text shows the full value.
        switch (level & 0x7f) {
        case 5:
            return "ERROR";
        case 10:
            return "WARNING";
        case 15:
            return "INFO";
        case 20:
            return "DEBUG";
        case 12:
            return "PROBLEM";
        case 100:
            return "UNIMPORTANT";
        default:
            return new StringBuffer().append("UNDEFINED(").append(level).append(")").toString();
        }
    }

    public static String typeName(short type) {
        switch (type) {
        case 3:
            return "STATISTIC";
        case 1:
            return "NORMAL";
        default:
            return new StringBuffer().append("UNDEFINED(").append(type).append(")").toString();
        }
    }

    public static String typeTag(short type) {
        switch (type) {
        case 3:
            return "stat";
        case 1:
            return "";
        default:
            return "undef";
        }
    }

    /**
     * Statistics records post to the server or the plain stats path depending on the flag; every
     * other type, undefined ones included, posts to the normal log path.
     */
    public static String pathFor(short type, boolean path) {
        switch (type) {
        case 3:
            if (path == true) {
                return "/server/stats/post/";
            }
            else {
                return "/stats/post/";
            }
        default:
            return "/log/normal/";
        }
    }

    /**
     * The config key is the type tag followed by "logservers", and the fallback names two hosts
     * built from tag, "log" and group on port 80, followed by the type's path. For type 3, group G
     * and client false, the key is statlogservers and each default host starts with statlogG and
     * ends in :80/stats/post/.
     */
    public static Url[] getLogServers(short type, boolean client, AbstractSession app) {
        ConfigNode program = app.getProgram();
        String group = app.getGroup();
        String tag = typeTag(type);
        String path = pathFor(type, client);

        String defaultlist = new StringBuffer()
                             .append(tag).append("log").append(group).append(".prirono.net:80").append(path).append(",")
                             .append(tag).append("log").append(group).append(".prirono.org:80").append(path).toString();

        DelimitedArrayCodec codec = new DelimitedArrayCodec(new UrlHandler(), ',' , 1);
        String list = program.decode(new StringBuffer().append(tag).append("logservers").toString(), defaultlist);
        Url[] result;

        try {
            // A list that fails to parse is logged at level 5 and gives an empty array, never
            // null.
            result = (Url[]) codec.decode(list);
        } catch (ParseException2 pe) {
            LogFacade.log(pe, "{%]eE0", 5, "{%]s1+");
            result = new Url[0];
        }

        return result;
    }

    public static String describeSystem() {
        boolean assertLoc0 = LogFacade.debugEnabled;
        StringBuffer result = new StringBuffer();

        result.append("System properties:\n");
        result.append(TextUtil.propertiesToString(System.getProperties(), true));
        result.append("JDK build: ").append(JvmInfo.getJvmVersion()).append('\n');
        result.append("JVM args: ").append(JvmInfo.getJvmArguments());

        String buf = result.toString();
        if (Waiter.debugFlag) {
            LogFacade.debugEnabled = !assertLoc0;
        }

        return buf;
    }

    /**
     * Builds a prefix of an opening bracket, the level padded to 10 and the tag padded to 5,
     * followed by a closing bracket and two spaces. It inserts the prefix at the front of the
     * record and passes it to the record's replace for the newline character. A null level or tag
     * counts as empty.
     */
    public static String formatRecord(CharBuilder record, String level, String tag) {
        boolean assertLoc0;
        CharBuilder buf;

        assertLoc0 = LogFacade.debugEnabled;
        if (level == null) level = "";
        if (tag == null) tag = "";
        buf = new CharBuilder(25);
        buf.append('[').padTo(level, 10);
        buf.padTo(tag, 5).append("]  ");

        record.insert(0, buf);
        record.replace('\n', buf);

        String result = record.toString();
        if (assertLoc0) {
            Waiter.debugFlag = !Waiter.debugFlag;
        }

        return result;
    }
}
