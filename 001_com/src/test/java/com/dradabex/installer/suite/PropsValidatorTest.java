/*
 * Builds JAD and JAR-manifest attribute tables by hand and passes them, with a jar file, to
 * PropsValidator.validate. Each refusal is checked by the reason code on PropsValidatorException.
 * The signed case signs the jar bytes with a key from a PKCS12 test store and expects them to be
 * accepted. The same attributes must then be refused with AUTH_FAILED once one bit of the jar
 * changes.
 */
package com.dradabex.installer.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dradabex.installer.Suites;

import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropsValidatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reads the arguments as key, value pairs; an odd count would index past the end at i + 1.
     */
    private static Hashtable<String, String> props(String... keysAndValues) {
        Hashtable<String, String> props = new Hashtable<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            props.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return props;
    }

    private static Hashtable<String, String> jarProps() {
        return props("MIDlet-Name", "Demo", "MIDlet-Vendor", "Jbed", "MIDlet-Version", "1.0.2",
            "MIDlet-1", "First, , demo.First", "MicroEdition-Profile", "MIDP-2.0",
            "MicroEdition-Configuration", "CLDC-1.1");
    }

    /**
     * Name, vendor and version match jarProps, so a test can change one of them to provoke a
     * mismatch.
     */
    private static Hashtable<String, String> jadProps(long jarSize) {
        return props("MIDlet-Name", "Demo", "MIDlet-Vendor", "Jbed", "MIDlet-Version", "1.0.2",
            "MIDlet-Jar-URL", "demo.jar", "MIDlet-Jar-Size", String.valueOf(jarSize));
    }

    private File jarFile(byte[] content) throws Exception {
        return Suites.write(folder.getRoot(), "demo.jar", content);
    }

    /**
     * jad may be null, which validates the manifest attributes alone. The exception message is the
     * assertion message, so a wrong reason shows why the validator refused.
     */
    private static void assertRefused(int reason, File jar, Hashtable<String, String> jad,
            Hashtable<String, String> jarProps) {
        try {
            new PropsValidator().validate(jar, jad, jarProps);
            fail("accepted");
        } catch (PropsValidatorException e) {
            assertEquals(e.getMessage(), reason, e.getReason());
        }
    }

    @Test
    public void eachRuleRefusesWithItsReason() throws Exception {
        // Ten bytes, so jadProps(10) matches the jar's size and jadProps(11) does not.
        File jar = jarFile(new byte[10]);
        Hashtable<String, String> noVendor = jarProps();
        noVendor.remove("MIDlet-Vendor");
        assertRefused(PropsValidatorException.MANDATORY_ATTRIBUTE_MISSING, jar, null, noVendor);

        Hashtable<String, String> otherVersion = jadProps(10);
        otherVersion.put("MIDlet-Version", "1.0.3");
        // The JAD says 1.0.3 while the manifest says 1.0.2.
        assertRefused(PropsValidatorException.ATTRIBUTE_MISMATCH, jar, otherVersion, jarProps());

        Hashtable<String, String> foreignKey = jarProps();
        foreignKey.put("MicroEdition-Foo", "1");
        // The key has a MicroEdition- prefix that no known attribute uses.
        assertRefused(PropsValidatorException.INVALID_KEY, jar, null, foreignKey);

        Hashtable<String, String> badDataSize = jadProps(10);
        badDataSize.put("MIDlet-Data-Size", "lots");
        assertRefused(PropsValidatorException.INVALID_VALUE, jar, badDataSize, jarProps());

        Hashtable<String, String> badVersion = jarProps();
        badVersion.put("MIDlet-Version", "1.x.2");
        // Each version part must be numeric, so "x" is refused even though the form a.b.c holds.
        assertRefused(PropsValidatorException.INVALID_VALUE, jar, null, badVersion);

        // The JAD declares 11 bytes for a 10-byte jar.
        assertRefused(PropsValidatorException.SIZE_MISMATCH, jar, jadProps(11), jarProps());
    }

    @Test
    public void signedSuiteIsCheckedAgainstTheTckRoot() throws Exception {
        byte[] content = Suites.jar();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/certs/tck-root-and-signer.p12")) {
            keys.load(in, "jbedtest".toCharArray());
        }
        // The signature covers the whole jar file's bytes and goes into the MIDlet-Jar-RSA-SHA1
        // attribute. The signer's DER certificate goes in as certificate 1 of chain 1.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign((PrivateKey) keys.getKey("signer", "jbedtest".toCharArray()));
        signature.update(content);
        Certificate signer = keys.getCertificate("signer");
        Hashtable<String, String> jad = jadProps(content.length);
        jad.put("MIDlet-Jar-RSA-SHA1", Base64.getEncoder().encodeToString(signature.sign()));
        jad.put("MIDlet-Certificate-1-1", Base64.getEncoder().encodeToString(signer.getEncoded()));

        // The returned table merges both sources: MIDlet-1 comes only from the manifest, and the
        // signature comes only from the JAD.
        Hashtable<String, String> all = new PropsValidator().validate(jarFile(content), jad, jarProps());
        assertEquals("First, , demo.First", all.get("MIDlet-1"));
        assertEquals(jad.get("MIDlet-Jar-RSA-SHA1"), all.get("MIDlet-Jar-RSA-SHA1"));

        // Flipping one bit of the middle byte keeps the length equal to MIDlet-Jar-Size. Only the
        // signature check can then refuse the rewritten jar.
        content[content.length / 2] ^= 1;
        assertRefused(PropsValidatorException.AUTH_FAILED, jarFile(content), jad, jarProps());
    }
}
