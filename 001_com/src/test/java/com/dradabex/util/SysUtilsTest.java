/*
 * Tests SysUtils.exec by running a shell command and comparing its exit code and copied output
 * lines. Tests the jar helpers by compiling a class at run time, packing it into a jar with a
 * Main-Class manifest, and reading that class back. It then runs main and looks for a system
 * property that main sets.
 */
package com.dradabex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SysUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void execCopiesOutputAndReturnsExitCode() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // The command needs a POSIX sh. It writes one line to each stream and exits with 3, which
        // exec must return as the code.
        int code = SysUtils.exec(new String[] {"sh", "-c", "echo out-line; echo err-line >&2; exit 3"},
            new PrintStream(out, true), new PrintStream(err, true));
        assertEquals(3, code);
        // The printer threads are not joined, so their lines may arrive after exec returns.
        for (int i = 0; i < 100 && (out.size() == 0 || err.size() == 0); i++) {
            Thread.sleep(50);
        }
        // trim drops the line terminator that echo adds.
        assertEquals("out-line", out.toString().trim());
        assertEquals("err-line", err.toString().trim());
    }

    @Test
    public void readsMainClassAndRunsMainFromJar() throws Exception {
        File src = folder.newFolder("src");
        // main records its argument as a system property, so the later check can pass only if main
        // ran inside this JVM.
        Files.write(new File(src, "Hello.java").toPath(), ("public class Hello { public static void main(String[] a)"
            + " { System.setProperty(\"sysutils.hello\", a[0]); } }").getBytes("UTF-8"));
        // The system compiler is found only on a JDK. With null streams it uses the standard ones,
        // returns 0 on success, and writes Hello.class beside the source.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, new File(src, "Hello.java").getPath()));
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "Hello");
        File jar = folder.newFile("hello.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
            // Hello is in the default package, so its entry sits at the jar root.
            out.putNextEntry(new JarEntry("Hello.class"));
            out.write(Files.readAllBytes(new File(src, "Hello.class").toPath()));
        }
        String mainClass = SysUtils.getMainClassFromJarManifest(jar);
        assertEquals("Hello", mainClass);
        SysUtils.runJar(jar, mainClass, new String[] {"from-jar"}, null);
        assertTrue("from-jar".equals(System.getProperty("sysutils.hello")));
    }
}
