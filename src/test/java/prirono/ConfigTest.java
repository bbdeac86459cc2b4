package prirono;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The config file as ClientLauncher reads it (MacroPreprocessor over XmlParser), the XML rules it
 * rests on, the settings store, and the lexer of the translation files.
 */
class ConfigTest {
    static ConfigNode xml(String text) throws Exception {
        // Encoded as UTF-8 bytes, because the parser reads a stream.
        return new XmlParser().parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
    }

    // ---- config file ----

    @Test
    void everyPropertyAndEElementIsUnwrapped(@TempDir Path dir) throws Exception {
        // Two e wrappers and two properties; after unwrapping, only a and b remain as children.
        Path file = Files.writeString(dir.resolve("PrironoUpdater.xml"),
                "<updater><e><a/></e><e><b/></e><property name=\"p\" value=\"1\"/><property name=\"q\" value=\"2\"/></updater>");
        ConfigNode root = MacroPreprocessor.parseFile(file.toString(), new ObjectHashMap(), null, new XmlParser()).getRoot();
        assertEquals(2, root.getChildren().size(), root.toString());
        assertEquals("a", ((ConfigNode) root.getChildren().get(0)).getTag());
        assertEquals("b", ((ConfigNode) root.getChildren().get(1)).getTag());
    }

    // ---- XML ----

    @Test
    void aDoctypeMayNameOnlyTheRootOrDeclareEntities() throws Exception {
        assertEquals("a", xml("<!DOCTYPE a><a/>").getTag());
        // The internal subset holds a comment and an entity declaration; &e; must expand to "v".
        ConfigNode a = xml("<!DOCTYPE a [\n  <!-- c -->\n  <!ENTITY e \"v\">\n]><a>&e;</a>");
        assertEquals("v", ((TextNode) a.getChildren().get(0)).text);
    }

    @Test
    void textKeepsOnlyTheSpacesItHas() throws Exception {
        // The leading space is dropped, the inner one is kept, and &amp; becomes "&".
        ConfigNode a = xml("<a> x y&amp;z</a>");
        assertEquals("x y&z", ((TextNode) a.getChildren().get(0)).text);
    }

    // ---- settings ----

    @Test
    void anUnknownSettingIsStoredRawWhateverTheDepth() throws Exception {
        SettingsStore store = new SettingsStore(new ObjectHashMap(), true);
        // depth is static and shared by other tests, so it is restored in finally.
        int depth = SettingsStore.depth;
        SettingsStore.depth = 1;
        try {
            store.setValue("Idle", "1");
        } finally {
            SettingsStore.depth = depth;
        }
        assertEquals("1", store.get("Idle"));
    }

    // ---- lexer ----

    @Test
    void aBlockCommentIsNoDocCommentAndASlashAfterItsOpeningDoesNotCloseIt() throws Exception {
        ByteArrayCharReader lexer = new ByteArrayCharReader(new CodeLocation("t"), "/*/ a */ x /** d */\n".getBytes("UTF-8"));
        assertEquals("/* / a */", lexer.readNext().toString());
        assertEquals("x", lexer.readNext().message);
        assertEquals("/** d */", lexer.readNext().toString());
    }
}
