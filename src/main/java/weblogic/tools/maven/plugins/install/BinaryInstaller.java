package weblogic.tools.maven.plugins.install;

import java.io.File;
import java.io.IOException;

import org.apache.maven.plugin.logging.Log;

import weblogic.tools.maven.plugins.utils.ProcessHandler;

/**
 * Class to automate the installation of executable installers supplied by
 * Oracle like: 'wls1211_generic.jar'.
 *
 */
public class BinaryInstaller extends Installer {
    protected static final String INSTALLER_MACRO  = "@INSTALLER_FILE@";
    protected static final String JAVA_HOME_MACRO  = "@JAVA_HOME@";

    /**
     * @param installHome the install directory
     * @param log Maven logger
     */
    public BinaryInstaller(File installHome, Log log) {
        super(installHome, log);
    }

    /**
     *
     * @param installer The installer file
     * @param installCmd The command to run the installer
     * @throws IOException
     */
    @Override
    public void install(File installer, String installCmd) throws IOException {
        ProcessHandler procHandler;

        if (installCmd == null || installCmd.length() == 0) {
            throw new IOException("Cannot install - install-command not defined ");
        }

        // Macros are replaced everywhere in the string before any file lookup, so the existence
        // checks below test the resolved paths.
        installCmd = installCmd.replace(INSTALLER_MACRO, installer.getAbsolutePath());
        installCmd = installCmd.replace(JAVA_HOME_MACRO, System.getProperty("java.home"));


        // A command that names an existing file as a whole runs as a single argument, so spaces in
        // its path stay intact.
        if (new File(installCmd).exists()) {
          procHandler = new ProcessHandler(new String[] { installCmd }, installHome);
        } else {

          //
          // If the above macro based command does not work then
          // try to split the command and run it as an executable
          int idx = findCmd(installCmd);

          if (idx == -1) {
               // No space-ended prefix names an existing file, so every whitespace-separated token
               // becomes its own argument; doubled spaces yield empty arguments.
               procHandler = new ProcessHandler(installCmd.split("\\s"),
                  installHome);
          } else {

            // this allows for two cases:
            //   "/foo/mybin.exe one two three"
            //   "/foo/my bin/mybin.exe one two three"

            String exe  = installCmd.substring(0,idx);
            // Only the text after the executable is split, so spaces inside the executable path
            // survive.
            String[] args = installCmd.substring(idx + 1).split("\\s");
            String[] cmd = new String[args.length + 1];
            cmd[0] = exe;
            System.arraycopy(args, 0, cmd, 1, args.length);

            if (log.isDebugEnabled()) {
              for (String s : cmd)
                log.debug("Exec - " + s);
            }
            procHandler = new ProcessHandler(cmd, installHome);
          }
        }
        procHandler.setMavenLog(log);
        procHandler.registerWaitHandler(new ProcessHandler.WaitHandler() {
          @Override
          public boolean isWaitComplete() {
                return false;
            }

          @Override
          public boolean processTimeout(Process process) {
                return false;
            }

          @Override
          public void processExit(Process process) {
          }
        });

        if (log.isInfoEnabled()) {
            log.info("Executing:  " + procHandler);
        }

        procHandler.exec();

        // A non-zero exit fails the install, while what the installer wrote stays in place.
        int exit = procHandler.getStatusCode();

        if (log.isInfoEnabled())
            log.info("Installer exited with code: " + exit);

        if (exit != 0)
            throw new IOException("Installer exited with value: " + exit);
    }

    /**
     *
     * For input strings like:
     *
     *   "/foo/mybin.exe one two three"
     *
     * find the index of the space that ends the executable:
     *
     *   "/foo/mybin.exe"
     *
     * Each space-separated prefix is tried in turn until one names an
     * existing file, so paths containing spaces are supported. Returns -1
     * if no prefix names an existing file.
     */
    public static int findCmd(String installCmd) {
       // Example: for "/foo/my bin/mybin.exe one", the prefix "/foo/my" does not exist, then
       // "/foo/my bin/mybin.exe" does, so 21 is returned. A command with no space always gives -1.
       int beginIdx = 0;
       do {
          int idx = installCmd.indexOf(' ', beginIdx);
          if (idx == -1)
             return -1;
          String executable = installCmd.substring(0, idx);
          if (new File(executable).exists())
             return idx;
          // Resume after this space so the next, longer prefix is tried.
          beginIdx = idx + 1;
       } while (beginIdx < installCmd.length());
       return -1;
    }

    @Override
    public void uninstall() throws IOException {
          // Nothing is deleted; the goal only warns.
          log.warn("The plugin cannot uninstall a binary installed installation");
    }
}
