/*
 * Writes text as UTF-8 into a new temporary file and parses it with PropsParser, where isJad
 * selects the JAD or the JAR-manifest rules. Tests check the values for mixed line endings and
 * continuation lines, and check that malformed keys or lines throw PropsParserException.
 */
package com.dradabex.installer.suite;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropsParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call writes its own new file, so no two parses share input.
     */
    private Hashtable<String, String> parse(String text, boolean isJad) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return new PropsParser().parse(file, isJad);
    }

    @Test
    public void readsBomCrlfAndContinuationLines() throws Exception {
        // The input mixes a byte order mark, CRLF, a lone LF, a blank line and a lone CR. It also
        // has a key with no space after its colon, and a continuation line that starts with two
        // spaces. Dropping the first space and joining gives "a long" + " description".
        Hashtable<String, String> props = parse("\uFEFFMIDlet-Name: Demo\r\n"
            + "MIDlet-Description: a long\r\n  description\r\nMIDlet-Vendor:Jbed\n\nMIDlet-Version: 1.0\r", true);
        assertEquals("Demo", props.get("MIDlet-Name"));
        assertEquals("a long description", props.get("MIDlet-Description"));
        assertEquals("Jbed", props.get("MIDlet-Vendor"));
        assertEquals("1.0", props.get("MIDlet-Version"));
        // Four entries means the blank line added nothing. The BOM also stayed out of the first
        // key, or the MIDlet-Name lookup would have failed.
        assertEquals(4, props.size());
    }

    /**
     * A space in a key is refused under the JAD rules, and a dot under the JAR rules.
     */
    @Test(expected = PropsParserException.class)
    public void jadKeyWithSpaceIsInvalid() throws Exception {
        parse("MIDlet Name: Demo\n", true);
    }

    @Test(expected = PropsParserException.class)
    public void jarKeyWithDotIsInvalid() throws Exception {
        parse("MIDlet.Name: Demo\n", false);
    }

    @Test(expected = PropsParserException.class)
    public void lineWithoutColonIsInvalid() throws Exception {
        parse("MIDlet-Name Demo\n", true);
    }
}
