/*
 * Starts external processes and runs jar main classes inside the current JVM. exec launches a
 * command, drains its standard output and error on two StreamPrinter threads into the given
 * streams, and returns the exit code, or -1 if the command cannot start or the wait is
 * interrupted. runJar builds a URLClassLoader over a jar plus the other jars in an optional folder
 * and calls the named class's static main. getMainClassFromJarManifest reads the Main-Class
 * attribute and returns null whenever it cannot.
 */
package com.dradabex.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class SysUtils {
    /**
     * Null streams fail with NullPointerException before any process starts.
     */
    public static int exec(String[] cmdArray, PrintStream outStream, PrintStream errStream) {
        if (outStream == null || errStream == null) {
            throw new NullPointerException();
        }
        int exitCode = -1;
        try {
            Process process = Runtime.getRuntime().exec(cmdArray);
            // Both pipes are read at once, because a child process can block when an output pipe
            // fills and nobody drains it.
            StreamPrinter outPrinter = new StreamPrinter(process.getInputStream(), outStream);
            StreamPrinter errPrinter = new StreamPrinter(process.getErrorStream(), errStream);
            outPrinter.start();
            errPrinter.start();
            // The printer threads are not joined, so output can still be printed after the exit
            // code is returned.
            exitCode = process.waitFor();
        } catch (IOException e) {
            if (Log.ON) {
                Log.error("Failed to execute the command due to: " + e);
            }
        } catch (InterruptedException e) {
            if (Log.ON) {
                Log.warn("Waiting for " + cmdArray[0] + " is interrupted: " + e);
            }
        }
        return exitCode;
    }

    public static int exec(String[] cmdArray) {
        return exec(cmdArray, System.out, System.err);
    }

    /**
     * Copies lines until end of stream; a read error ends the copy with a warning.
     */
    private static class StreamPrinter extends Thread {
        private BufferedReader in;
        private PrintStream out;

        public StreamPrinter(InputStream in, PrintStream out) {
            this.in = new BufferedReader(new InputStreamReader(in));
            this.out = out;
        }

        public void run() {
            try {
                String s = in.readLine();
                while (s != null) {
                    out.println(s);
                    s = in.readLine();
                }
            } catch (IOException e) {
                if (Log.ON) {
                    Log.warn("Failed to print output due to: " + e);
                }
            }
        }
    }

    public static void runJar(File jarFile, String mainClassName, String[] args, String optionalPkgPath)
            throws IOException, ClassNotFoundException, SecurityException, NoSuchMethodException,
            InvocationTargetException, IllegalArgumentException, IllegalAccessException {
        final String jarFileName = jarFile.getName();
        File[] jarLibs;
        // The filter keeps names ending in .jar, in any case, except one equal to jarFile's name
        // ignoring case; for folder lib holding app.jar, a.jar and b.txt with jarFile app.jar,
        // only lib/a.jar is kept.
        if (optionalPkgPath != null) {
            File libFolder = new File(optionalPkgPath);
            jarLibs = libFolder.listFiles(new FilenameFilter() {

                public boolean accept(File dir, String name) {
                    return name.toLowerCase().endsWith(".jar")
                            && !name.equalsIgnoreCase(jarFileName);
                }
            });
        } else {
            jarLibs = new File[0];
        }
        // A missing optional package folder lists nothing
        if (jarLibs == null) {
            jarLibs = new File[0];
        }
        // jarFile comes first in the search order, then the folder's jars in listFiles order. With
        // this constructor the loader's parent is the system class loader, which is asked first.
        URL[] jarUrlsToLoad = new URL[jarLibs.length + 1];
        jarUrlsToLoad[0] = jarFile.toURI().toURL();
        for (int i = 0; i < jarLibs.length; i++) {
            jarUrlsToLoad[i + 1] = jarLibs[i].toURI().toURL();
        }
        URLClassLoader urlClassLoader = new URLClassLoader(jarUrlsToLoad);

        Class<?> mainClass = urlClassLoader.loadClass(mainClassName);
        String[] ss = args == null ? new String[0] : args;
        // main must be public to be found by getMethod and static because invoke gets no instance;
        // an exception thrown by main arrives wrapped in InvocationTargetException.
        Method mainMethod = mainClass.getMethod("main", new Class[] { String[].class });
        // The array is wrapped so it reaches main as its one argument instead of being spread as
        // varargs.
        mainMethod.invoke(null, new Object[] { ss });
    }

    /**
     * Returns null when the jar cannot be opened, has no manifest or has no Main-Class entry;
     * try-with-resources closes the jar on every path.
     */
    public static String getMainClassFromJarManifest(File jarFile) {
        try (JarFile jf = new JarFile(jarFile)) {
            Manifest manifest = jf.getManifest();
            if (manifest != null) {
                Attributes mainAttr = manifest.getMainAttributes();
                if (mainAttr != null) {
                    return mainAttr.getValue(Attributes.Name.MAIN_CLASS);
                }
            }
        } catch (IOException ioe) {
            if (Log.ON) {
                Log.warn("Failed to get main class info from jar file due to: " + ioe);
            }
        }
        return null;
    }
}
