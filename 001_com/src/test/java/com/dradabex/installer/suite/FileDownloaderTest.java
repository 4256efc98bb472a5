/*
 * Tests FileDownloader against a local HttpServer that is built before each test and stopped after
 * it. The server has routes that demand Basic credentials, serve a JAD content type, redirect with
 * 302 or 305, or answer 410. Each test downloads into a JUnit temporary folder, then checks the
 * returned file's name and bytes or the exception thrown. A test that needs a second host starts
 * its own server and stops it in a finally block.
 */
package com.dradabex.installer.suite;

import static com.dradabex.installer.Suites.respond;
import static com.dradabex.installer.Suites.url;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dradabex.installer.Suites;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDownloaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // The server is kept in a field so stopServer can shut down the instance this test used. A
        // route that a test adds later exists only for that test, because every test gets a new
        // server.
        server = Suites.server();
        // Answers 200 only to the Basic credentials of user "midp" with password "secret".
        server.createContext("/private/app.jar", ex -> {
            boolean authorized = Suites.MIDP_LOGIN.equals(ex.getRequestHeaders().getFirst("Authorization"));
            respond(ex, authorized ? 200 : 401, Collections.<String, String>emptyMap(),
                authorized ? new byte[] {1, 2, 3} : new byte[0]);
        });
        // The Content-Type header is what the query test depends on: that download gets no file
        // name from its URL, so the saved file's .jad suffix can come only from here.
        server.createContext("/get", ex -> respond(ex, 200,
            Collections.singletonMap("Content-Type", Suites.JAD_TYPE), "MIDlet-Name: Demo".getBytes(StandardCharsets.UTF_8)));
        // The Location is a bare path on the same server, so the downloader has to resolve it
        // against the request URL before fetching /alpha.jar.
        server.createContext("/latest", ex -> respond(ex, 302,
            Collections.singletonMap("Location", "/alpha.jar"), new byte[0]));
        server.createContext("/alpha.jar", ex -> respond(ex, 200,
            Collections.<String, String>emptyMap(), new byte[] {4, 5}));
        // A 410 is neither a success nor an authentication challenge, and
        // unknownStatusThrowsIOException expects it to surface as an IOException.
        server.createContext("/gone.jad", ex -> respond(ex, 410, Collections.<String, String>emptyMap(), new byte[0]));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void unauthorizedThrowsHttpAuthExceptionAndBasicAuthIsSent() throws Exception {
        // One downloader serves both calls, so the failed unauthenticated attempt must not stop
        // the later authenticated one.
        FileDownloader downloader = new FileDownloader();
        try {
            downloader.download(url(server, "/private/app.jar"), folder.getRoot());
            // This is reached only if download returns normally; an HttpAuthException falls into
            // the empty catch and the test goes on.
            fail();
        } catch (HttpAuthException expected) {
        }
        File file = downloader.download(url(server, "/private/app.jar"), folder.getRoot(), "midp", "secret");
        assertTrue(file.getName().equals("app.jar"));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void credentialsAreNotSentToTheHostARedirectNames() throws Exception {
        // The array lets the lambda record the header. It starts as "none" so that assertNull
        // passes only if the other host was really called and its request carried no Authorization
        // header.
        final String[] sent = {"none"};
        HttpServer other = Suites.server();
        other.createContext("/app.jar", ex -> {
            sent[0] = ex.getRequestHeaders().getFirst("Authorization");
            respond(ex, 200, Collections.<String, String>emptyMap(), new byte[] {7});
        });
        // The redirect names an absolute URL on a different server and port, so the "midp"
        // credentials given for the first host must not be sent there.
        server.createContext("/private/moved.jar", ex -> respond(ex, 302,
            Collections.singletonMap("Location", url(other, "/app.jar")), new byte[0]));
        try {
            File file = new FileDownloader().download(url(server, "/private/moved.jar"), folder.getRoot(), "midp", "secret");
            assertArrayEquals(new byte[] {7}, Files.readAllBytes(file.toPath()));
            assertNull(sent[0]);
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void fileIsNamedFromTheUrlItCameFrom() throws Exception {
        // A redirect is followed by the downloader itself, which names the file from the new URL.
        File file = new FileDownloader().download(url(server, "/latest"), folder.getRoot());
        // The name comes from the redirect target, not from the requested path "latest".
        assertEquals("alpha.jar", file.getName());
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(file.toPath()));

        // A query, even one holding '/', makes a temporary file named by content type.
        file = new FileDownloader().download(url(server, "/get?suite=alpha&from=games/new"), folder.getRoot());
        // The query yields no usable file name, so the file's suffix comes from the JAD content
        // type, and the file still lands in the requested folder.
        assertTrue(file.getName().endsWith(".jad"));
        assertTrue(file.getParentFile().equals(folder.getRoot()));
    }

    @Test
    public void useProxyGoesThroughTheProxyItsLocationNames() throws Exception {
        // The absolute URL is both what the downloader is asked for and the request URI the proxy
        // expects.
        final String target = url(server, "/via-proxy/app.jar");
        // The proxy answers only a request for the whole URL, as a client sends it to a proxy.
        HttpServer proxy = Suites.server();
        // A request carrying only the path, as sent to an origin server, gets 400 here instead of
        // 200.
        proxy.createContext("/", ex -> respond(ex, target.equals(ex.getRequestURI().toString()) ? 200 : 400,
            Collections.<String, String>emptyMap(), new byte[] {6}));
        // A 305 status tells the client to repeat the request through the proxy named in Location.
        server.createContext("/via-proxy/app.jar", ex -> respond(ex, 305,
            Collections.singletonMap("Location", url(proxy, "/")), new byte[0]));
        // Java leaves 127.* out of proxying unless http.nonProxyHosts says otherwise.
        String nonProxyHosts = System.setProperty("http.nonProxyHosts", "");
        try {
            File file = new FileDownloader().download(target, folder.getRoot());
            // The file is named from the target URL, not from the proxy's "/".
            assertEquals("app.jar", file.getName());
            assertArrayEquals(new byte[] {6}, Files.readAllBytes(file.toPath()));
        } finally {
            // The earlier value may have been unset, and System.setProperty rejects a null value,
            // so the property is cleared in that case.
            if (nonProxyHosts == null) {
                System.clearProperty("http.nonProxyHosts");
            } else {
                System.setProperty("http.nonProxyHosts", nonProxyHosts);
            }
            proxy.stop(0);
        }
    }

    @Test(expected = IOException.class)
    public void unknownStatusThrowsIOException() throws Exception {
        new FileDownloader().download(url(server, "/gone.jad"), folder.getRoot());
    }
}
