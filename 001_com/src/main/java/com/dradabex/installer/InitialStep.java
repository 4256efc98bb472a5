package com.dradabex.installer;

import com.dradabex.installer.suite.FileDownloader;
import com.dradabex.installer.suite.HttpAuthException;
import com.dradabex.installer.suite.PropsParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

/**
 * Turns a local or remote .jad/.jar into local files and reads both property sets. Cancel stops a
 * running download.
 */
public class InitialStep implements InstallStep, Cancelable {
  
  private static final String MANIFEST_NAME = "META-INF/MANIFEST.MF";
  private static final String HTTP_PREFIX = "http";
  private static final String JAR_URL = "MIDlet-Jar-URL";
  
  private InstallInfo info;
  private FileDownloader downloader;
  private PropsParser parser;
  private ExternalHandler handler;
  
  public InitialStep(InstallInfo info) {
    this(info, null);
  }

  /**
   * The handler is asked for credentials when a server requires HTTP authentication.
   */
  public InitialStep(InstallInfo info, ExternalHandler handler) {
    this.info = info;
    this.downloader = new FileDownloader();
    this.parser = new PropsParser();
    this.handler = handler;
  }

  public void execute() throws InstallException {
    JadInfo jad = info.getJadInfo();
    JarInfo jar = info.getJarInfo();
    
    try {
      // At this point we have only 4 possible variations of the information
      // source so we should just brute force trough all of them
      if (jar.getFile() != null) {
        if (jad.getFile() != null) {
          // We have .jad/.jar local files
          // Extract additional props from jad
          jad.setProps(parser.parse(jad.getFile(), true));
        }
      } else {
        if (jad.getFile() != null) {
          // Parse .jad and download corresponding .jar
          jad.setProps(parser.parse(jad.getFile(), true));
          // Clearing the URL makes getJarFile resolve a bare jar name against the local .jad
          // folder.
          jad.setUrl(null);
          jar.setFile(getJarFile(jad));
        } else {
          if (jad.getUrl() != null) {
            // Download .jad.
            File downloaded = doDownload(jad.getUrl());
            // Name matching here is case-sensitive, unlike the direct .jar branch below.
            if (downloaded.getName().endsWith(".jad")) {
              // Parse .jad and download .jar
              jad.setFile(downloaded);
              jad.setProps(parser.parse(downloaded, true));
              jar.setFile(getJarFile(jad));
            } else if (downloaded.getName().endsWith(".jar")) {
              // It was a .jar after all
              jar.setFile(downloaded);
            } else {
              // Unknown file type
              throw new InstallException();
            }
          } else if (jar.getUrl() != null) {
            // Download .jar directly
            File downloaded = doDownload(jar.getUrl());
            if (!downloaded.getName().toLowerCase().endsWith(".jar")) {
              throw new InstallException();
            }
            jar.setFile(downloaded);
          }
        }
      }
      
      // All the information is probably extracted in combination of
      // .jad or .jar. There should be .jad aquired and .jar downloaded
      // But you never know...
      if (jar.getFile() != null) {
        // The manifest is copied out of the archive first because the parser takes a File.
        jar.setProps(parser.parse(getManifest(jar.getFile()), false));
      }
    } catch (InstallException e) {
      // Already the type callers expect; a cancel keeps its InstallCanceledException.
      throw e;
    } catch (Exception e) {
      // Download, zip and parse failures are all wrapped, so callers only see InstallException. If
      // neither a file nor a URL is set, the jar file stays null.
      throw new InstallException(e);
    }
  }
  
  public void cancel() {
    downloader.cancel();
  }
  
  /**
   * Copies META-INF/MANIFEST.MF to a temp file inside the tmp folder, which is deleted along with
   * that folder.
   */
  private File getManifest(File jarFile) throws IOException {
    InputStream is = null;
    FileOutputStream fout = null;
    File manFile = null;
    ZipFile zip = null;
    try {
      zip = new ZipFile(jarFile);
      // Extract .manifest file
      is = zip.getInputStream(zip.getEntry(MANIFEST_NAME));
      // Write .manifest to temporary file
      manFile = File.createTempFile("MANIFEST", ".MF", info.getTmpFolder());
      fout = new FileOutputStream(manFile);
      // Copies in 1024-byte chunks until read returns -1.
      byte[] buf = new byte[1024];
      int len = is.read(buf);
      while (len != -1) {
        fout.write(buf, 0, len);
        len = is.read(buf);
      }
    } finally {
      if (is != null) {
        is.close();
      }
      if (fout != null) {
        fout.close();
      }
      if (zip != null) {
        zip.close();
      }
    }
    return manFile;
  }
  
  /**
   * Resolves MIDlet-Jar-URL. A full URL is downloaded directly. A bare name is resolved against
   * the .jad folder or the .jad URL, e.g. .../dir/app.jad plus game.jar gives .../dir/game.jar.
   */
  private File getJarFile(JadInfo jad) throws InstallException {
    // Create URL for download
    String url = jad.getProps().get(JAR_URL);
    if (url == null) {
      throw new InstallException();
    }
    
    File f = null;
    
    // Case-sensitive prefix test; it also matches https URLs.
    if (!url.startsWith(HTTP_PREFIX)) {
      // We have only the name of the file
      if (!url.endsWith(".jar")) {
        throw new InstallException();
      }
      if (jad.getUrl() == null) {
        // Search in the local .jad directory
        f = new File(jad.getFile().getParent(), url);
        if (f == null || !f.exists() || !f.getName().endsWith(".jar")) {
          throw new InstallException();
        }
      } else {
        // Make full download url by using .jad url as prefix
        String jarUrl = jad.getUrl().substring(0, jad.getUrl().lastIndexOf('/') + 1) + url;
        f = doDownload(jarUrl);
      }
    }else{
      // We have full url return downloaded jar
      f = doDownload(url);
    }
    // Applies to every branch, including downloads whose file name comes from the downloader.
    if (f != null && !f.getName().endsWith(".jar")) {
      throw new InstallException();
    }
    return f;
  }
  
  /**
   * Tries once without credentials; on HttpAuthException it asks the handler for credentials and
   * retries exactly once with them. Without a handler or credentials the HttpAuthException is
   * wrapped, as are other IO failures.
   */
  private File doDownload(String url) throws InstallException {
    File file = null;
    try {
      file = downloader.download(url, info.getTmpFolder());
    } catch (HttpAuthException e) {
      HttpAuth auth = handler == null ? null : handler.requestHttpAuth();
      if (auth == null) {
        throw new InstallException(e);
      }
      // Retry with credentials
      try {
        file = downloader.download(url, info.getTmpFolder(), auth.getUserName(), auth.getPassword());
      } catch (Exception e1) {
        throw new InstallException(e1);
      }
    } catch (IOException ie) {
      throw new InstallException(ie);
    }
    // The downloader gives null once it has been canceled.
    if (file == null) {
      throw new InstallCanceledException();
    }
    return file;
  }
  
}
