/*
 * Installs from a zip archive by extracting it into the install home and then running the
 * configure script found there, if any. That script runs through the shell interpreter that
 * RunScriptMojo supplies, inside the install home, with JAVA_HOME and MW_HOME in its environment.
 * Uninstall deletes the whole install home, but only when it contains a modules directory.
 */
package weblogic.tools.maven.plugins.install;

import java.io.File;
import java.io.IOException;

import org.apache.maven.plugin.logging.Log;

import weblogic.tools.maven.plugins.BaseMojo;
import weblogic.tools.maven.plugins.configure.RunScriptMojo;
import weblogic.tools.maven.plugins.utils.ProcessHandler;

public class ZipInstaller extends Installer {
    public ZipInstaller(File installHome, Log log) {
        super(installHome, log);
    }

    /**
     * The install is zip, so we just ignore a supplied installCmd
     */
    @Override
    public void install(File installer, String installCmd) throws IOException {

        log.info("Installing the product, this may take some time.");

        // Extraction must come first because the configure script is one of the extracted files.
        extractZip(installer, installHome);
        execConfigureScript();
    }

    @Override
    public void uninstall() throws IOException {
        File f = new File(installHome, "modules");

        if (!(f.exists() && f.isDirectory()))
            throw new IOException("Not a valid WLS install");

        remove(installHome);
    }

    private void execConfigureScript() throws IOException {
        String[] interpretor = RunScriptMojo.getShellInterpretorCmd();
        String[] cmd;
        File configureFile = new File(installHome, BaseMojo.OS_WIN ? "configure.cmd" : "configure.sh");

        // A missing script is logged and not treated as an error, so an archive without one still
        // installs.
        if (!configureFile.exists()) {
           log.info("configure script cannot be located - " + configureFile);
           return;
        }

        if (BaseMojo.OS_WIN) {
            cmd = new String[] {interpretor[0], interpretor[1], "configure.cmd"};
        } else {
            // Files written by extraction carry no execute bit, so chmod runs in the same shell
            // line before the script is invoked.
            cmd = new String[] {interpretor[0], interpretor[1], "chmod +x ./configure.sh; ./configure.sh"};

        }

        ProcessHandler procHandler = new ProcessHandler(cmd, installHome);

        procHandler.setMavenLog(log);
        // JAVA_HOME falls back to the running JVM's java.home, while MW_HOME is always given the
        // absolute install directory.
        procHandler.setEnvIfNotSet("JAVA_HOME", System.getProperty("java.home"));
        procHandler.setEnv("MW_HOME", installHome.getAbsolutePath());
        procHandler.registerWaitHandler(new ProcessHandler.WaitHandler() {
            @Override
            public boolean isWaitComplete() { return false; }
            @Override
            public boolean processTimeout(Process p) { return false; }
            @Override
            public void processExit(Process p) { }
        });

        log.info("Executing: " + procHandler);
        procHandler.exec();

        int exit = procHandler.getStatusCode();

        log.info("[configure script] exit code: " + exit);

        // A non-zero exit fails the install but leaves the extracted files in place.
        if (exit != 0)
            throw new IOException("Configure script exited with value: " + exit);
    }
}
