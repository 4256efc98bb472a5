/*
 * Runs WrapperGenerator on two temporary folders and checks the class files it writes: one
 * activity and one service per MIDlet index. The files are loaded through a ClassLoader to confirm
 * their class names, and their raw bytes are searched. A second test uses reflection to replace
 * the private static activity template with a class holding long and double constants. It then
 * expects the output to be a byte-for-byte copy.
 */
package com.dradabex.installer.suite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WrapperGeneratorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Exposes the protected defineClass. Passing null as the name lets the class file itself
     * supply the name the test checks.
     */
    private static class Definer extends ClassLoader {
        Definer() {
            super(WrapperGeneratorTest.class.getClassLoader());
        }

        Class<?> define(byte[] bytes) {
            return defineClass(null, bytes, 0, bytes.length);
        }
    }

    @Test
    public void generatesRenamedActivityAndServicePerMidlet() throws Exception {
        // gen(2) returns four files in this order: activity then service for index 0, then the
        // same for index 1.
        Vector<File> files = new WrapperGenerator(folder.newFolder("classes"), folder.newFolder("tmp")).gen(2);
        String[] names = {"WrapperActivity0", "WrapperService0", "WrapperActivity1", "WrapperService1"};
        assertEquals(names.length, files.size());
        // One loader defines all four classes, which works only because each generated class has a
        // distinct name.
        Definer definer = new Definer();
        for (int i = 0; i < names.length; i++) {
            byte[] bytes = Files.readAllBytes(files.get(i).toPath());
            assertEquals("com.dradabex." + names[i], definer.define(bytes).getName());
            // ISO-8859-1 maps each byte to one char, so the string search sees the class file's
            // raw constant-pool bytes.
            String text = new String(bytes, StandardCharsets.ISO_8859_1);
            assertTrue(text.contains(names[i] + ".java"));
            assertFalse(text.contains("midp"));
        }
    }

    /** Its constant pool holds a long and a double, which take two slots each. */
    static class WideConstants {
        static final long LONG = 1234567890123L;
        static final double DOUBLE = 0.125;
    }

    @Test
    public void templateWithLongAndDoubleConstantsIsCopiedWhole() throws Exception {
        WrapperGenerator generator = new WrapperGenerator(folder.newFolder("classes"), folder.newFolder("tmp"));
        File template = folder.newFile("WideConstants.class");
        try (InputStream in = getClass().getResourceAsStream("WrapperGeneratorTest$WideConstants.class")) {
            Files.copy(in, template.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The field is static, hence the null target in set, and the new template stays in place
        // after this test.
        Field activityTemplate = WrapperGenerator.class.getDeclaredField("templateActivity");
        activityTemplate.setAccessible(true);
        activityTemplate.set(null, template);
        File out = generator.gen(1).get(0);
        // Equal bytes show that walking a constant pool with two-slot long and double entries
        // leaves no entry misread or changed.
        assertArrayEquals(Files.readAllBytes(template.toPath()), Files.readAllBytes(out.toPath()));
    }
}
