package com.dradabex.installer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/** Test helper: MIDlet suites made with java.util.jar and a loopback HTTP server. */
public class Suites {

    public static final String JAD_TYPE = "text/vnd.sun.j2me.app-descriptor";

    /** The Authorization header of user "midp" with password "secret". */
    public static final String MIDP_LOGIN = "Basic " + java.util.Base64.getEncoder().encodeToString(
        "midp:secret".getBytes(StandardCharsets.UTF_8));

    /** A JAR whose manifest holds the suite's mandatory attributes, MIDlet-1, -2 and -4, and more. */
    public static byte[] jar(String... extraProps) throws IOException {
        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        String[] props = {"MIDlet-Name", "Demo", "MIDlet-Vendor", "Jbed", "MIDlet-Version", "1.0.2",
            "MIDlet-1", "First, /first.png, demo.First", "MIDlet-2", "Second, , demo.Second",
            "MIDlet-4", "Fourth, , demo.Fourth", "MicroEdition-Profile", "MIDP-2.0",
            "MicroEdition-Configuration", "CLDC-1.1"};
        for (String[] p : new String[][] {props, extraProps}) {
            for (int i = 0; i < p.length; i += 2) {
                main.putValue(p[i], p[i + 1]);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarOutputStream out = new JarOutputStream(bytes, manifest);
        out.putNextEntry(new JarEntry("demo/First.class"));
        out.write(new byte[] {(byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE});
        out.close();
        return bytes.toByteArray();
    }

    /** A JAD for a JAR of jarSize bytes at jarUrl, each line ending in CRLF. */
    public static byte[] jad(String jarUrl, long jarSize, String... extraLines) {
        StringBuilder sb = new StringBuilder("MIDlet-Name: Demo\r\nMIDlet-Vendor: Jbed\r\n"
            + "MIDlet-Version: 1.0.2\r\nMIDlet-Jar-URL: " + jarUrl + "\r\nMIDlet-Jar-Size: " + jarSize + "\r\n");
        for (String line : extraLines) {
            sb.append(line).append("\r\n");
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static File write(File folder, String name, byte[] content) throws IOException {
        File file = new File(folder, name);
        Files.write(file.toPath(), content);
        return file;
    }

    /** An HTTP server on the loopback address whose handlers run on their own threads. */
    public static HttpServer server() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public static void respond(HttpExchange exchange, int status, Map<String, String> headers, byte[] body)
            throws IOException {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
