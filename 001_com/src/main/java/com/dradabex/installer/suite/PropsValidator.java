package com.dradabex.installer.suite;

import com.dradabex.installer.Cancelable;
import com.dradabex.util.Base64;
import com.dradabex.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks the JAR manifest properties and the optional JAD properties of a suite and merges them
 * into one table. If the JAD carries MIDlet-Jar-RSA-SHA1, it also verifies the JAR signature
 * against the certificate chains given in the JAD.
 */
public class PropsValidator implements Cancelable {
    static final String MICROEDITION_PREFIX = "MicroEdition-";
    static final String MIDLET_PREFIX = "MIDlet-";
    public static final String CERT_PREFIX = "MIDlet-Certificate-";
    static final String MIDLET_1 = "MIDlet-1";
    static final String JAR_URL = "MIDlet-Jar-URL";
    static final String JAR_SIZE = "MIDlet-Jar-Size";
    static final String NAME = "MIDlet-Name";
    static final String VERSION = "MIDlet-Version";
    static final String VENDOR = "MIDlet-Vendor";
    static final String PUSH_PREFIX = "MIDlet-Push-";
    static final String INFO_URL = "MIDlet-Info-URL";
    static final String DATA_SIZE = "MIDlet-Data-Size";
    static final String PROFILE = "MicroEdition-Profile";
    static final String CONFIGURATION = "MicroEdition-Configuration";
    static final String DESCRIPTION = "MIDlet-Description";
    static final String MIDLET_ICON = "MIDlet-Icon";
    static final String PERMISSIONS = "MIDlet-Permissions";
    static final String PERMISSIONS_OPT = "MIDlet-Permissions-Opt";
    static final String INSTALL_NOTIFY = "MIDlet-Install-Notify";
    static final String DELETE_NOTIFY = "MIDlet-Delete-Notify";
    static final String DELETE_CONFIRM = "MIDlet-Delete-Confirm";
    static final String SIG = "MIDlet-Jar-RSA-SHA1";
    static final String PROFILE_MIDP1 = "MIDP-1.0";
    static final String PROFILE_MIDP2 = "MIDP-2.0";
    static final String PROFILE_MIDP21 = "MIDP-2.1";
    static final String RUNTIME_EXECUTION_ENVIRONMENT = "Runtime-Execution-Environment";
    private static final String TCK_CERT_PATH = "/res/certs/esm_public_tck1.cer";
    private static final String[] allPreDefinedProps = {NAME,
                                                        VERSION,
                                                        VENDOR,
                                                        CONFIGURATION,
                                                        PROFILE,
                                                        JAR_SIZE,
                                                        JAR_URL,
                                                        DESCRIPTION,
                                                        MIDLET_ICON,
                                                        INFO_URL,
                                                        DATA_SIZE,
                                                        PERMISSIONS,
                                                        PERMISSIONS_OPT,
                                                        INSTALL_NOTIFY,
                                                        DELETE_NOTIFY,
                                                        DELETE_CONFIRM,
                                                        SIG};

    private static final String[] jadMandatoryProps = {NAME, VERSION, VENDOR, JAR_URL, JAR_SIZE};
    private static final String[] jarMandatoryProps = {NAME, VERSION, VENDOR};
    private static final String[] mandatoryProps = {MIDLET_1, PROFILE, CONFIGURATION};
    private static final String[] duplicateProps = {NAME, VERSION, VENDOR};

    /**
     * Built lazily by getAllProps and shared by all instances.
     */
    private static Set<String> allPropsSet = null;

    /**
     * Built once by getPKIXParameters and then reused for every later authentication, across
     * instances.
     */
    private static PKIXParameters authParams = null;

    /**
     * Once set, this is never reset, so every later check point on this instance stops validation.
     */
    private volatile boolean canceled = false;
    
    /**
     * Validate all the properties and return the overall properties
     *
     * @param jar,      the jar file.
     * @param jadProps, All the properties go with JAD file, this can be null if no jad file is provided
     * @param jarProps, All the properties go with JAR file
     * @return Overall properties, or null if the validation was canceled
     */
    public Hashtable<String, String> validate(File jar, Hashtable<String, String> jadProps,
            Hashtable<String, String> jarProps) throws PropsValidatorException {
        // mandatory properties should be present in the properties from JAR manifest
        commonCheck(jarMandatoryProps, jarProps);

        // copy all the properties from JAR manifest to allProps
        Hashtable<String, String> allProps = new Hashtable<>(jarProps);

        // overall check if jad properties is provided
        try {
            // Without a JAD, only the JAR properties are used and no authentication takes place.
            if (jadProps != null) {
                // mandatory properties should be present in the properties from JAD file
                commonCheck(jadMandatoryProps, jadProps);
    
                // check if the same set of properties have the same value between jad and jar properties
                for (int i = 0; i < duplicateProps.length; i++) {
                    final String key = duplicateProps[i];
                    // Neither side can be null here, because both mandatory checks above already
                    // required these keys with non-empty values.
                    if (!allProps.get(key).equals(jadProps.get(key))) {
                        throw new PropsValidatorException(PropsValidatorException.ATTRIBUTE_MISMATCH, "Miss-matching attribute: " + key);
                    }
                }
    
                // The JAD signature attribute decides the merge rule. If it is present, any key in
                // both sources must match exactly. If it is absent, JAD values silently override
                // JAR values.
                boolean authNeeded = jadProps.containsKey(SIG);
                if (authNeeded) {
                    // properties present in both JAD and JAR file must have the same value, otherwise throws
                    // ATTRIBUTE_MISMATCH exception; all JAD properties are added to the overall properties
                    for (Iterator<String> it = jadProps.keySet().iterator(); it.hasNext();) {
                        String key = it.next();
                        String jadValue = jadProps.get(key);
                        // Keys only in the JAD are added, and equal values leave the table
                        // unchanged.
                        if (allProps.containsKey(key) && !jadValue.equals(allProps.get(key))) {
                            throw new PropsValidatorException(PropsValidatorException.ATTRIBUTE_MISMATCH, "Miss-matching attribute: " + key);
                        } else {
                            allProps.put(key, jadValue);
                        }
                    }

                    // authenticate the jar file using the JAD properties
                    if (canceled) return null;
                    // The JAR is read only when a signature is present. An unsigned JAD is
                    // accepted without any certificate check.
                    authenticate(jadProps, jar);
                    if (canceled) return null;
                } else {
                    // add all the properties in JAD into overall properties
                    for (Iterator<String> it = jadProps.keySet().iterator(); it.hasNext();) {
                        String key = it.next();
                        allProps.put(key, jadProps.get(key));
                    }
                }
            }

            // check if there are some mandatory properties missing
            checkMandatoryProps(mandatoryProps, allProps);

            // check for the property values
            checkValues(allProps);

            // if MIDlet-Jar-Size is defined, check if the value matches with the actual one
            if (allProps.get(JAR_SIZE) != null) {
                // checkValues has already parsed this value as an int, so this parse cannot fail.
                long jarSize = Long.parseLong(allProps.get(JAR_SIZE));
                // File.length() returns 0 for a missing file, so a missing JAR shows up here as a
                // size mismatch.
                if (jar.length() != jarSize) {
                    throw new PropsValidatorException(PropsValidatorException.SIZE_MISMATCH, "The jar size is not match the property MIDlet-Jar-Size");
                }
            }
        } catch (FileNotFoundException e) {
            // Only authenticate opens the JAR, so this covers a JAR missing at signature time.
            throw new PropsValidatorException(PropsValidatorException.AUTH_FAILED, "The jar file can not be found");
        }

        return allProps;
    }

    @Override
    public void cancel() {
        // Only takes effect at the check points around authentication. Those return null from
        // validate, or return early from authenticate.
        canceled = true;
    }

    /**
     * Authentication of the jar file based on props
     *
     * @param props All the properties for the jar file, authentication intended
     */
    private void authenticate(Hashtable<String, String> props, File jarFile) throws PropsValidatorException, FileNotFoundException {
        InputStream inputStream = null;
        try {
            // retrieve the certificate chains
            inputStream = new FileInputStream(jarFile);
            CertificateFactory certFactory = CertificateFactory.getInstance("X509");
            // Chain number n of MIDlet-Certificate-n-m, tried in order starting at 1.
            int index = 1;

            while (true) {
                // construct all certificate into an X509Certificate array
                ArrayList<X509Certificate> certs = new ArrayList<X509Certificate>();
                int venCertIndex = 1;
                // Collects MIDlet-Certificate-n-1, -n-2, ... and stops at the first gap in m.
                for (String venCertKey = CERT_PREFIX + index + "-" + venCertIndex; props.containsKey(venCertKey); ) {
                    X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(Base64.decode(props.get(venCertKey).getBytes())));
                    certs.add(cert);
                    venCertKey = CERT_PREFIX + index + "-" + ++venCertIndex;
                }

                // An empty chain means there are no more chains to try. It is reached either
                // because chain 1 is absent or because every earlier chain failed path validation.
                if (certs.size() <= 0) {
                    throw new PropsValidatorException(PropsValidatorException.AUTH_FAILED, "fail to authenticate the jar");
                }

                // validate the signer's public key
                try {
                    if (canceled) return;
                    // Path validation runs before the stream is read. So a chain rejected with
                    // CertPathValidatorException leaves the stream unread for the next chain.
                    PublicKey signerPK = verifySignerCertificate(certs);

                    // verify the jar signature
                    if (canceled) return;
                    // The stream is read to the end here, and this step always returns or throws.
                    // It is never retried with a consumed stream.
                    if (!verifyJARSignature(signerPK, inputStream, Base64.decode(props.get(SIG).getBytes()))) {
                        throw new PropsValidatorException(PropsValidatorException.AUTH_FAILED, "fail to authenticate the jar");
                    } else {
                        // authentication successful
                        return;
                    }
                } catch (CertPathValidatorException e) {
                    // This chain did not validate against the trust anchors, so the next chain is
                    // tried.
                    index += 1;
                } catch (PropsValidatorException e) {
                    // mismatch detected during verifying jar signatures
                    throw e;
                } catch (Exception e) {
                    // Other errors are all reported as AUTH_FAILED. These include a certificate or
                    // key problem from verifySignerCertificate and read errors.
                    throw new PropsValidatorException(PropsValidatorException.AUTH_FAILED, "fail to authenticate the jar");
                }
            }
        } catch(CertificateException cex) {
            throw new PropsValidatorException(PropsValidatorException.AUTH_FAILED, "fail to authenticate the jar");
        } finally {
            // do some cleanup
            if (inputStream != null) {
                // A close failure is reported as AUTH_FAILED, even after a successful signature
                // check.
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new PropsValidatorException(PropsValidatorException.AUTH_FAILED, "error happens during authenticating the jar");
                }
            }
        }
    }

    /**
     * Verify the credibility of the certificate of the signer
     *
     * @param certs an ArrayList of X509 certificate
     * @return PublicKey The public key of the Operator, if the verification is succeeded, otherwise
     *         CertPathValidatorException will be thrown
     */
    private PublicKey verifySignerCertificate(ArrayList<X509Certificate> certs) throws CertificateException,
            NoSuchAlgorithmException,
            CertPathValidatorException,
            InvalidAlgorithmParameterException,
            KeyStoreException {
        // generate certificate path from the certificate chains
        CertificateFactory certFactory = CertificateFactory.getInstance("X509");
        // The list order is the path order, so the first certificate must be the signer's and the
        // last must be the one issued by a trust anchor.
        final CertPath certPath = certFactory.generateCertPath(certs);

        // obtain the PKIX parameter
        final CertPathValidator validator = CertPathValidator.getInstance("PKIX");
        final PKIXCertPathValidatorResult res = (PKIXCertPathValidatorResult) validator.validate(certPath, getPKIXParameters());

        // This is the subject public key of the first certificate in the path, and it is used to
        // check the JAR signature.
        return res.getPublicKey();
    }

    /**
     * Verify the signature of the jar file
     *
     * @param key The public key of the Operator
     * @param is  input stream of the jar file
     * @param sig The JAR signature from JAD property
     */
    private boolean verifyJARSignature(PublicKey key, InputStream is, byte[] sig) throws IOException, GeneralSecurityException {
        // check the signature
        final Signature sigverifier = Signature.getInstance("SHA1withRSA");
        // The signature covers every byte of the JAR file, read in 1024-byte blocks.
        sigverifier.initVerify(key);

        byte[] temp = new byte[1024];
        int len;
        while ((len = is.read(temp)) != -1) {
            sigverifier.update(temp, 0, len);
        }

        return sigverifier.verify(sig);
    }

    /**
     * The PKIXParameter for the certificate path validation
     *
     * @return PKIXParameter
     */
    private synchronized PKIXParameters getPKIXParameters() throws NoSuchAlgorithmException, KeyStoreException, InvalidAlgorithmParameterException {
        // If building fails, authParams stays null and the next call tries again.
        if (authParams == null) {
            // obtain the default root CAs from the system
            Set<TrustAnchor> trusted = new HashSet<TrustAnchor>();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            tmf.init((KeyStore) null);
            X509TrustManager tm = (X509TrustManager) tmf.getTrustManagers()[0];
            X509Certificate[] cs = tm.getAcceptedIssuers();
            for (int i = 0; i < cs.length; i++) {
                trusted.add(new TrustAnchor(cs[i], null));
            }

            // add TCK root certificate from resource
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X509");
                InputStream certInput = getClass().getResourceAsStream(TCK_CERT_PATH);
                X509Certificate tckCert = (X509Certificate) cf.generateCertificate(certInput);
                trusted.add(new TrustAnchor(tckCert, null));
            } catch (CertificateException e) {
                if (Log.ON) Log.warn("Failed to get the trusted certificate: " + e);
                // Surfaces in authenticate as AUTH_FAILED through its generic catch.
                throw new KeyStoreException();
            }

            // construct the PKIXParameter
            authParams = new PKIXParameters(trusted);
            // Certificates are not checked against revocation lists.
            authParams.setRevocationEnabled(false);
        }
        return authParams;
    }

    /**
     * Check to see if the version is in the correct format, we assume the format should look like the following:
     *   1. nn.nn.nn
     *   2. where nn is a decimal number between 0 and 99
     *
     * @param ver the version number to be validated
     */
    private void checkVersionFormat(String ver) throws PropsValidatorException {
        int count = 0;
        int len = ver.length();

        for (int start = 0; start < len; ) {
             if (count >= 3 || start == len)
                 throw new PropsValidatorException(PropsValidatorException.INVALID_VALUE, "Invalid version format: " + ver);

             int end = ver.indexOf('.', start);
             if (end == -1) end = len;
             // A part longer than two characters is rejected before parsing, so no part can exceed
             // 99.
             if (end - start > 2)
                 throw new PropsValidatorException(PropsValidatorException.INVALID_VALUE, "Invalid version format: " + ver);

             int num;
             try {
                 num = Integer.parseInt(ver.substring(start, end));
             } catch (NumberFormatException nfe) {
                 throw new PropsValidatorException(PropsValidatorException.INVALID_VALUE, "Invalid version format: " + ver);
             }
             // A part such as -1 fits the two-character limit, so it is rejected here.
             if (num < 0) throw new PropsValidatorException(PropsValidatorException.INVALID_VALUE, "Invalid version format: " + ver);
             count++;
             start = end + 1;
        }
    }

    /**
     * A collection of overall validation on the jar/jad properties, it is being called more than one time
     *
     * @param mandatoryProp A string array for mandatory properties to be validated
     * @param props         All the properties need to be validated
     */
    private void commonCheck(String[] mandatoryProp, Hashtable<String, String> props) throws PropsValidatorException {
        // Key names are checked before the consecutive-property cleanup. Keys that are later
        // dropped must therefore still have valid names.
        checkMandatoryProps(mandatoryProp, props);
        checkAppAttributes(props);
        // Modifies props, so validate copies the JAR properties only after this cleanup.
        checkConsecutiveProps(props, MIDLET_PREFIX);
        checkConsecutiveProps(props, PUSH_PREFIX);
    }

    /**
     * Check if there is any mandatory properties missing
     *
     * @param mandatory A string array for mandatory properties
     * @param props     All the properties need to be validated
     */
    private void checkMandatoryProps(String[] mandatory, Hashtable<String, String> props) throws PropsValidatorException {
        // A null array requires nothing.
        if (mandatory != null) {
            for (int i = 0, len = mandatory.length; i < len; i++) {
                final String value = props.get(mandatory[i]);
                // An empty value counts as missing.
                if (value == null || value.length() == 0) {
                    throw new PropsValidatorException(PropsValidatorException.MANDATORY_ATTRIBUTE_MISSING, "Missing mandatory attribute: " + mandatory[i]);
                }
            }
        }
    }

    /**
     * Iterate all properties to check if this is any property with wrong name. If found, throw exception.
     *
     * @param props All properties that need to be validated
     */
    private void checkAppAttributes(Hashtable<String, String> props) throws PropsValidatorException {
        final Set<String> keys = props.keySet();
        final Set<String> allProps = getAllProps();

        for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
            String key = it.next();

            // Only keys with the MIDlet- or MicroEdition- prefix are restricted, and all other
            // keys pass unchecked.
            if (key.startsWith(MIDLET_PREFIX)) {
                if (!allProps.contains(key)) {
                    if (key.startsWith(PUSH_PREFIX)) {
                        // for push properties, they should be something like MIDlet-Push-n, where n is a number and the number should be checked.
                        final String left = key.substring(PUSH_PREFIX.length());
                        try {
                            Integer.parseInt(left);
                        } catch (NumberFormatException nfe) {
                            throw new PropsValidatorException(PropsValidatorException.INVALID_KEY, "Attribute " + key + " is not allowed.");
                        }
                    } else if (key.startsWith(CERT_PREFIX)) {
                        // for certificate properties, they should be something like MIDlet-Certificate-n-m, where both n and m are numbers
                        final String n = key.substring(CERT_PREFIX.length(), key.lastIndexOf("-"));
                        final String m = key.substring(key.lastIndexOf("-"));
                        try {
                            // For example, MIDlet-Certificate-1-2 passes.
                            Integer.parseInt(n);
                            Integer.parseInt(m);
                        } catch (NumberFormatException nfe) {
                            throw new PropsValidatorException(PropsValidatorException.INVALID_KEY, "Attribute " + key + " is not allowed.");
                        }
                    } else {
                        // for MIDlet-n properties, they should be something like MIDlet-n, where n is a number and the number should be checked.
                        final String left = key.substring(MIDLET_PREFIX.length());
                        try {
                            Integer.parseInt(left);
                        } catch (NumberFormatException nfe) {
                            throw new PropsValidatorException(PropsValidatorException.INVALID_KEY, "Attribute " + key + " is not allowed.");
                        }
                    }
                }
            } else if (key.startsWith(MICROEDITION_PREFIX)) {
                // Only MicroEdition-Profile and MicroEdition-Configuration are allowed.
                if (!allProps.contains(key)) {
                    throw new PropsValidatorException(PropsValidatorException.INVALID_KEY, "Attribute " + key + " is not allowed.");
                }
            }
        }
    }

    /**
     * Get all the available key names of the application package properties
     *
     * @return A set which contains all the predefined keys
     */
    private synchronized Set<String> getAllProps() {
        // Lookups in this set are exact and case-sensitive.
        if (allPropsSet == null) allPropsSet = new HashSet<String>(Arrays.asList(allPreDefinedProps));
        return allPropsSet;
    }


    /**
     * Remove all non-consecutive property values from application package descriptor. For example, if
     * MIDlet-1, MIDlet-2, MIDlet-3, MIDlet-4, MIDlet-5, MIDlet-7
     * are present then MIDlet-7 will be ignored.
     *
     * @param manifest the properties to clean up
     * @param prefix   the prefix of the numbered properties
     */
    private void checkConsecutiveProps(Hashtable<String, String> manifest, String prefix) {
        int maxIndex = 0;
        // maxIndex is the end of the unbroken run from 1. For MIDlet-1, MIDlet-2 and MIDlet-4 it
        // is 2, so MIDlet-4 is removed.
        for (int index = 1; manifest.containsKey(prefix + index); index++) {
            maxIndex = index;
        }
        if (maxIndex == 0) {
            // We don't care if neither MIDlet-1 nor MIDlet-Push-1 is found
            return;
        }

        // Keys are collected first and removed afterwards, because removing while iterating the
        // key set would break the iteration.
        final Set<String> removedKeys = new HashSet<String>();
        final Set<String> keys = manifest.keySet();
        for (Iterator<String> it = keys.iterator(); it.hasNext();) {
            final String key = it.next();
            if (key.startsWith(prefix)) {
                // Non-numeric suffixes are skipped. Under the MIDlet- prefix these include Name
                // and Push-1.
                final String left = key.substring(prefix.length());
                try {
                    final int index = Integer.parseInt(left);
                    if (index > maxIndex) {
                        removedKeys.add(key);
                    }
                } catch (NumberFormatException nfe) {
                    // Ignore properties without a numeric suffix
                }
            }
        }
        if (removedKeys.isEmpty()) {
            return;
        }

        for (Iterator<String> it = removedKeys.iterator(); it.hasNext();) {
            final String key = it.next();
            manifest.remove(key);
        }
    }

    /**
     * Do some validation on all the value stuffs
     */
    private void checkValues(Hashtable<String, String> props) throws PropsValidatorException {
        // Both sizes are optional, but the version is not: the JAR mandatory check guarantees it
        // is present.
        checkNumberValue(props, JAR_SIZE);
        checkNumberValue(props, DATA_SIZE);
        checkVersionFormat(props.get(VERSION));
    }

    /**
     * Check for value errors of MIDlet-Jar-Size, MIDlet-Data-Size
     *
     * @param key   The attribute being checked
     */
    private void checkNumberValue(Hashtable<String, String> props, String key) throws PropsValidatorException {
        if (props.containsKey(key)) {
            try {
                // The value must parse as an int.
                Integer.parseInt(props.get(key));
            } catch(NumberFormatException nfe) {
                throw new PropsValidatorException(PropsValidatorException.INVALID_VALUE, "Invalid value for key: " + key);
            }
        }
    }
}
