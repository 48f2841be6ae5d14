/*
 * Removes the installation under middlewareHome as a Maven goal bound to post-integration-test. It
 * rejects a missing location and returns quietly when the directory is empty. Otherwise it picks
 * the ZIP installer when configure.sh is present, or BIN if not, and calls uninstall. The BIN
 * uninstall only logs a warning and deletes nothing.
 */
package weblogic.tools.maven.plugins.install;

import java.io.File;
import java.io.IOException;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

import weblogic.tools.maven.plugins.BaseMojo;
import weblogic.tools.maven.plugins.annotations.Mojo;

/**
 * Uninstall the binary install archive.
 *
 */
@Mojo(goal = "uninstall",
      description = "Uninstall a WLS install",
      includeParameters = {"middlewareHome"},
      phase = "post-integration-test"
)
public class UninstallMojo extends BaseMojo {

    /**
     * Construct a new instance.
     */
    public UninstallMojo() {
        super();
    }

    /**
     * Execute the Mojo.
     */
    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {

        // This class extends BaseMojo, so the tilde expansion in InstallMojo.preExecute does not
        // apply here.
        preExecute();

        // Only null is rejected here; an empty string gives a File that does not exist and fails
        // the directory check below.
        if (middlewareHome == null) {
            throw new MojoExecutionException("The installerHome configuration parameter is not set");
        }
        File mwHome = new File(middlewareHome);

        if (!mwHome.exists() || !mwHome.isDirectory()) {
            throw new MojoExecutionException("Uninstall operation failed, Install location not valid - " +
                    middlewareHome);
        } else if (mwHome.list().length == 0) {
            getLog().info("Installer home is empty. Skipping uninstall.");
            return;
        }

        /*
         * A configure script marks a zip install; otherwise assume a
         * binary install.
         */
        Installer.Type type = Installer.Type.BIN;
        File configureScript = new File(mwHome, "configure.sh");
        
        if (configureScript.exists()) {
            type = Installer.Type.ZIP;
        }

        // ZipInstaller.uninstall still demands a modules directory before it deletes anything.
        Installer installer = Installer.getInstaller(mwHome, type, getLog());

        try {
            getLog().info("Uninstalling: " + middlewareHome);
            installer.uninstall();
        } catch (IOException e) {
            throw new MojoExecutionException("Uninstall operation failed", e);
        }
    }
}
