package com.dradabex.example;

import com.dradabex.installer.CleanupStep;
import com.dradabex.installer.ExternalHandler;
import com.dradabex.installer.GenerateWrapperStep;
import com.dradabex.installer.HttpAuth;
import com.dradabex.installer.InitialStep;
import com.dradabex.installer.InstallException;
import com.dradabex.installer.InstallInfo;
import com.dradabex.installer.InstallStep;
import com.dradabex.installer.InstallStepProvider;
import com.dradabex.installer.Installer;
import com.dradabex.installer.ValidateStep;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Installs a MIDlet suite with the com.dradabex library, doing the caller's part: a step provider.
 *
 * Usage: InstallExample (suite.jad | suite.jar | http://host/suite.jad | http://host/suite.jar) outFolder
 */
public class InstallExample {

  /**
   * Hands out InitialStep, ValidateStep, GenerateWrapperStep and CleanupStep in that order; its
   * cleanup empties the temporary folder as CleanupStep does. InitialStep asks the handler, if
   * any, for HTTP credentials.
   */
  public static class SuiteStepProvider implements InstallStepProvider {
    private final InstallInfo info;
    private final InstallStep[] steps;
    private int next = 0;

    public SuiteStepProvider(InstallInfo info) {
      this(info, null);
    }

    public SuiteStepProvider(InstallInfo info, ExternalHandler handler) {
      this.info = info;
      this.steps = new InstallStep[] {new InitialStep(info, handler), new ValidateStep(info),
          new GenerateWrapperStep(info), new CleanupStep(info)};
    }

    public boolean hasNextStep() {
      return next < steps.length;
    }

    public InstallStep getNextStep() {
      return steps[next++];
    }

    public void cleanup() throws InstallException {
      new CleanupStep(info).execute();
    }
  }

  /**
   * Makes the install's shared state for a .jad or .jar given as a path or an http URL; the
   * classes go to outFolder/classes, downloads to outFolder/tmp.
   */
  public static InstallInfo newInstallInfo(String source, File outFolder) {
    File tmpFolder = new File(outFolder, "tmp");
    tmpFolder.mkdirs();
    InstallInfo info = new InstallInfo(outFolder, tmpFolder);
    boolean isJar = source.toLowerCase().endsWith(".jar");
    if (source.startsWith("http")) {
      if (isJar) {
        info.getJarInfo().setUrl(source);
      } else {
        info.getJadInfo().setUrl(source);
      }
    } else if (isJar) {
      info.getJarInfo().setFile(new File(source));
    } else {
      info.getJadInfo().setFile(new File(source));
    }
    return info;
  }

  /**
   * The user side on the console: asks for a user name and password when a server wants them.
   */
  static class ConsoleHandler implements ExternalHandler {
    private final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

    public void displayWaitingScreen() {
    }

    public void updateMessage(String message) {
      System.out.println(message);
    }

    public HttpAuth requestHttpAuth() {
      try {
        System.out.print("The server asks for a login.\nUser: ");
        System.out.flush();
        String user = in.readLine();
        System.out.print("Password: ");
        System.out.flush();
        String password = in.readLine();
        return user == null || password == null ? null : new HttpAuth(user, password);
      } catch (IOException e) {
        return null;
      }
    }
  }

  public static void main(String[] args) {
    if (args.length != 2) {
      System.err.println("Usage: InstallExample <.jad or .jar, path or http URL> <output folder>");
      System.exit(2);
    }
    InstallInfo info = newInstallInfo(args[0], new File(args[1]));
    try {
      new Installer(new SuiteStepProvider(info, new ConsoleHandler())).start();
    } catch (InstallException e) {
      System.out.println("Install failed: " + e);
      if (e.getCause() != null) {
        System.out.println("Cause: " + e.getCause());
      }
      System.exit(1);
    }
    System.out.println("Package: " + info.getAppPackage());
    for (int i = 1; info.getProps().containsKey("MIDlet-" + i); i++) {
      System.out.println("MIDlet-" + i + ": " + info.getProps().get("MIDlet-" + i));
    }
    for (File wrapper : info.getWrappers()) {
      System.out.println("Wrapper: " + wrapper.getPath());
    }
  }
}
