package prirono.p.cjava.noobfs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import prirono.p.unix.cjava.UnixSetup;

/**
 * The rules of ClientVersion2 through the real libprirono. The install tree's root is the working
 * directory, so the trees of these tests are products with unique names there, removed afterwards.
 */
class ClientVersion2Test {

    static final String CLIENT = "prirono-1_native-2.0_updater-3.1_client-4.5.2-beta";
    /**
     * The f and d suffixes keep the two names apart even if both nanoTime values were equal.
     */
    static final String FIND = "cvtest" + System.nanoTime() + "f", DELETE = "cvtest" + System.nanoTime() + "d";

    @BeforeAll
    static void load() {
        // The library must be loaded before UnixSetup.init and before any ClientVersion2 call.
        System.loadLibrary("prirono");
        UnixSetup.init();
    }

    @AfterAll
    static void removeTrees() throws IOException {
        for (String product : new String[] { FIND, DELETE })
            if (Files.exists(Paths.get(product)))
                try (Stream<Path> s = Files.walk(Paths.get(product))) {
                    // Reverse order deletes the children before their directory, because
                    // File.delete cannot remove a directory that still has entries. Failed deletes
                    // are ignored.
                    s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
    }

    static ClientVersion2 version(String text) {
        ClientVersion2 v = new ClientVersion2();
        // init returns false for text it rejects; the text is the failure message.
        assertTrue(v.init(text), text);
        return v;
    }

    /** Creates an installed program directory, with an executable "launcher" in it if asked. */
    static void install(String dir, boolean executable) throws IOException {
        Path p = Files.createDirectories(Paths.get(dir));
        if (executable)
            Files.writeString(p.resolve("launcher"), "#!/bin/sh\n").toFile().setExecutable(true);
    }

    @Test
    void textRoundTrips() {
        // Covers a lone name, an empty first name, an empty trailing field, and an empty version
        // followed by a tag.
        for (String text : new String[] { CLIENT, "a", "a-1-t_b", "_b-2", "a-1_", "a--t_b-2" })
            assertEquals(text, version(text).toString());
        assertEquals(4, version(CLIENT).length());
        // A trailing "_" still counts as a field.
        assertEquals(2, version("a-1_").length());
    }

    @Test
    void badTextIsRejected() {
        ClientVersion2 v = version("a-1");
        // The rejected texts include more than four fields, a name starting with a digit, a
        // non-numeric version, and the characters space, ':' and '/'.
        for (String text : new String[] { "", "1a", "a_b_c_d_e", "a-1-2-3", "a-x", "a-1-t:u", "a b", "a-1/b" })
            assertFalse(v.init(text), text);
        // A rejected text leaves the earlier value in place.
        assertEquals("a-1", v.toString());
    }

    @Test
    void selectKeepsMaskedFieldsAndClearsTheRest() {
        // The masks read as three bits a field (name, version, tag), from bit 0. 0x49 | 1536 =
        // 0x649 keeps all four names and the client's version, but drops its -beta tag.
        assertEquals("prirono_native_updater_client-4.5.2", version(CLIENT).select(0x49 | 1536).toString());
        assertEquals("prirono_native_updater-3.1", version(CLIENT).setLength(3).select(0x49 | 128).toString());
        // selectProgram keeps every name plus the last field's version and tag, as the toDir path
        // below shows.
        assertEquals("prirono_native-2.0", version(CLIENT).setLength(2).selectProgram().toString());
        // toDir turns the names and the last version into nested directories under the working
        // directory, as an absolute path.
        assertEquals(new File("prirono/native/updater/client/4.5.2-beta").getAbsolutePath(),
                version(CLIENT).selectProgram().toDir());
    }

    @Test
    void copyFromCopiesMaskedFields() {
        // 0xe00 (bits 9 to 11) copies all of field 3 into the empty fourth field that setLength
        // added.
        assertEquals(CLIENT, version("prirono-1_native-2.0_updater-3.1").setLength(4).copyFrom(version(CLIENT), 0xe00).toString());
        // 0x38 copies name, version and tag of field 1. Field 0's version "1" survives because
        // select(3) kept it.
        assertEquals("prirono-1_native-2.2-x",
                version("prirono-1_native-2.0_updater-3.1").setLength(2).select(3).copyFrom(version("p_native-2.2-x"), 0x38).toString());
    }

    @Test
    void setLengthTruncatesOrExtends() {
        ClientVersion2 v = version(CLIENT);
        assertEquals("prirono-1_native-2.0", v.setLength(2).toString());
        // Extending adds empty fields; the fields dropped by setLength(2) do not come back.
        assertEquals("prirono-1_native-2.0__", v.setLength(4).toString());
        // Four fields is the maximum.
        assertThrows(NativeError.class, () -> v.setLength(5));
    }

    @Test
    void isProgramNeedsEveryNameAndVersion() {
        assertTrue(version(CLIENT).isProgram(false));
        assertFalse(version("prirono-1_native").isProgram(false));
        // true accepts a last field without a version.
        assertTrue(version("prirono-1_native").isProgram(true));
        assertFalse(version(CLIENT).select(0x49).isProgram(false));
    }

    @Test
    void findLatestReturnsTheNewestMatchingProgram() throws IOException {
        install(FIND + "/native/2.9", true);
        install(FIND + "/native/2.10", true);
        install(FIND + "/bare/9.0", true);    // no updater below it
        install(FIND + "/native/updater/3.1", false);
        install(FIND + "/native/updater/client/4.5", false);
        install(FIND + "/native/updater/client/4.10", false);
        String updater = FIND + "-1_native-2.0_updater-3.1";
        String[] exe = new String[1];

        // the newest native launcher with an updater, as installComponents asks for it
        assertEquals(FIND + "_native-2.10", version(updater).setLength(1).select(1).findLatest(2, 3, exe).toString());
        assertEquals("launcher", exe[0]);
        // With a second argument of 2 no level-3 directory is needed, so bare-9.0 is found.
        assertEquals(FIND + "_bare-9.0", version(updater).setLength(1).select(1).findLatest(2, 2, null).toString());
        // the newest client of any launcher and updater version
        assertEquals(FIND + "_native_updater_client-4.10", version(updater).select(73).findLatest(4, 4, null).toString());
        // a fully specified version matches only itself
        assertNotNull(version(updater + "_client-4.5").findLatest(4, 4, null));
        // Only the installed 4.5 and 4.10 exist, so 4.6 matches nothing.
        assertNull(version(updater + "_client-4.6").findLatest(4, 4, null));
        assertNull(version("nosuchproduct-1").select(1).findLatest(2, 3, null));
    }

    @Test
    void deleteOtherProgramsKeepsThisVersionAndOtherGroups() throws IOException {
        for (String v : new String[] { "4.5", "4.10", "4.7-beta", "4.6-beta" })
            install(DELETE + "/native/updater/client/" + v, false);
        // An empty tag removes the other untagged versions (here 4.5) and keeps the tagged ones.
        // The "beta" call below removes the other beta versions and keeps 4.10.
        version(DELETE + "-1_native-2.0_updater-3.1_client-4.10").deleteOtherPrograms("");
        try (Stream<Path> s = Files.list(Paths.get(DELETE, "native/updater/client"))) {
            assertArrayEquals(new String[] { "4.10", "4.6-beta", "4.7-beta" },
                    s.map(p -> p.getFileName().toString()).sorted().toArray());
        }
        version(DELETE + "-1_native-2.0_updater-3.1_client-4.7-beta").deleteOtherPrograms("beta");
        assertFalse(Files.exists(Paths.get(DELETE, "native/updater/client/4.6-beta")));
        assertTrue(Files.exists(Paths.get(DELETE, "native/updater/client/4.10")));
    }
}
