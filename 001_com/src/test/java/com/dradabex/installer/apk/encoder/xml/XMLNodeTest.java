package com.dradabex.installer.apk.encoder.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dradabex.installer.apk.encoder.resource.ApplicationResource;
import com.dradabex.installer.apk.encoder.resource.SystemResourceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLNodeTest {

    private static final String PACKAGE = "com.dradabex.id_0123";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A generated app's manifest: two activities in the application. */
    private static XMLNode manifest() {
        XMLNode root = XMLNode.newNamespace(XMLNode.ANDROID_XML_NAMESPACE_PREFIX, XMLNode.ANDROID_XML_NAMESPACE_URI);
        XMLNode manifest = XMLNode.newElement("manifest");
        manifest.addAttribute(null, "package", PACKAGE);
        manifest.addAttribute("versionCode", "3");
        manifest.addAttribute("versionName", "1.2");
        XMLNode usesSdk = XMLNode.newElement("uses-sdk");
        usesSdk.addAttribute("minSdkVersion", "4");
        XMLNode application = XMLNode.newElement("application");
        application.addAttribute("label", "Demo");
        application.addAttribute("icon", "@drawable/icon_1");
        for (int i = 0; i < 2; i++) {
            XMLNode activity = XMLNode.newElement("activity");
            activity.addAttribute("name", "com.dradabex.WrapperActivity" + i);
            application.addChild(activity);
        }
        root.addChild(manifest);
        manifest.addChild(usesSdk);
        manifest.addChild(application);
        return root;
    }

    private static byte[] compile(XMLNode root) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        root.compile(SystemResourceInfo.getInstance(), new ApplicationResource(PACKAGE), out);
        return out.toByteArray();
    }

    @Test
    public void aaptReadsTheEncodedManifestBack() throws Exception {
        File apk = folder.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(compile(manifest()));
        }
        Process aapt = new ProcessBuilder("aapt", "dump", "xmltree", apk.getPath(), "AndroidManifest.xml")
            .redirectErrorStream(true).start();
        String dump = new String(readAll(aapt), StandardCharsets.UTF_8).replaceAll(" \\(line=\\d+\\)", "");
        assertEquals(0, aapt.waitFor());
        assertEquals("N: android=http://schemas.android.com/apk/res/android\n"
            + "  E: manifest\n"
            + "    A: android:versionCode(0x0101021b)=(type 0x10)0x3\n"
            + "    A: android:versionName(0x0101021c)=\"1.2\" (Raw: \"1.2\")\n"
            + "    A: package=\"" + PACKAGE + "\" (Raw: \"" + PACKAGE + "\")\n"
            + "    E: uses-sdk\n"
            + "      A: android:minSdkVersion(0x0101020c)=(type 0x10)0x4\n"
            + "    E: application\n"
            + "      A: android:label(0x01010001)=\"Demo\" (Raw: \"Demo\")\n"
            + "      A: android:icon(0x01010002)=@0x"
            + Integer.toHexString(com.altevan.android.jbed.R.drawable.ams_certificate_lists) + "\n"
            + "      E: activity\n"
            + "        A: android:name(0x01010003)=\"com.dradabex.WrapperActivity0\" (Raw: \"com.dradabex.WrapperActivity0\")\n"
            + "      E: activity\n"
            + "        A: android:name(0x01010003)=\"com.dradabex.WrapperActivity1\" (Raw: \"com.dradabex.WrapperActivity1\")\n",
            dump);
    }

    private static byte[] readAll(Process process) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = process.getInputStream().read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void toStringPrintsEveryElementOnce() {
        assertEquals("xmlns:android=\"" + XMLNode.ANDROID_XML_NAMESPACE_URI + "\"\n"
            + "<manifest package=\"" + PACKAGE + "\" android:versionCode=\"3\" android:versionName=\"1.2\">\n"
            + "  <uses-sdk android:minSdkVersion=\"4\" />\n"
            + "  <application android:label=\"Demo\" android:icon=\"@drawable/icon_1\">\n"
            + "    <activity android:name=\"com.dradabex.WrapperActivity0\" />\n"
            + "    <activity android:name=\"com.dradabex.WrapperActivity1\" />\n"
            + "  </application>\n"
            + "</manifest>\n", manifest().toString());
    }

    @Test(expected = IOException.class)
    public void failedWriteReachesTheCaller() throws IOException {
        manifest().compile(SystemResourceInfo.getInstance(), new ApplicationResource(PACKAGE), new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        });
    }

    @Test
    public void unknownSystemAttributeAndUnknownReferenceFail() throws IOException {
        XMLNode root = manifest();
        root.getChildren().get(0).addAttribute("colour", "red");
        try {
            compile(root);
            fail();
        } catch (AssertionError expected) {
        }
        root = manifest();
        root.getChildren().get(0).getChildren().get(1).addAttribute("logo", "@drawable/logo");
        try {
            compile(root);
            fail();
        } catch (RuntimeException expected) {
            assertEquals(true, expected.getMessage().contains("@drawable/logo"));
        }
    }
}
