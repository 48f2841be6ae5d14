/*
 * Installs the product into middlewareHome as a Maven goal bound to pre-integration-test.
 * preExecute turns middlewareHome into an absolute path, expanding a leading tilde, and execute
 * then validates it. It creates the directory, or skips the install when the directory already has
 * entries, and picks a ZIP or BIN installer from the artifact's file extension. It then passes the
 * artifact and installCommand to that installer, and any IOException it raises becomes a
 * MojoExecutionException.
 */
package weblogic.tools.maven.plugins.install;

import java.io.File;
import java.io.IOException;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

import weblogic.tools.maven.plugins.LocatorMojo;
import weblogic.tools.maven.plugins.annotations.Mojo;
import weblogic.tools.maven.plugins.annotations.Parameter;

/**
 * Install the binary install archive.
 *
 */
@Mojo(goal = "install",
      description = "Install WebLogic Server",
      includeParameters = {"artifactFactory", "artifactLocation", "artifactResolver",
                           "domainHome", "localRepository", "middlewareHome",
                           "remoteRepository"},
      phase = "pre-integration-test"
)
public class InstallMojo extends LocatorMojo {
    // Only BinaryInstaller uses this value, because ZipInstaller ignores it; with java.home
    // "/jdk", "@JAVA_HOME@ -jar @INSTALLER_FILE@" becomes "/jdk -jar /abs/path/installer.jar"
    // before it is run.
    @Parameter(
               description = "The command to use to install the product when using "
                             + "an 'executable' installer. The following macros are supported - "
                             + "@INSTALLER_FILE@ - the path to the installer file, "
                             + "@JAVA_HOME@ - path to the java home. "
                             + "eg: @JAVA_HOME@ -Xms512m -Xmx1024m -jar @INSTALLER_FILE@ one two",
               required = false,
               expression = "${install-command}")
     public String installCommand;


    /**
     * Construct a new instance.
     */
    public InstallMojo() {
        super();
    }

    @Override
    public void preExecute() throws MojoExecutionException,
                                       MojoFailureException {
        displayMojoBanner();
        // leave an unset value for execute() to report
        if (middlewareHome == null || "".equals(middlewareHome)) {
            return;
        }
        if (middlewareHome.startsWith("~")) {
            // The tilde stands for user.home: "~/mw" becomes user.home + SEP + "mw", and "~" alone
            // user.home.
            middlewareHome = new File(System.getProperty("user.home"), middlewareHome.substring(1)).getPath();
        }
        // getAbsolutePath resolves a relative value such as "mw" against the JVM's working
        // directory before fixWindowsPath sees it.
        File mw = new File(middlewareHome);
        middlewareHome = fixWindowsPath(mw.getAbsolutePath());
    }

    /**
     * Execute the Mojo.
     */
    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {

        // execute calls preExecute itself, so the check below and every later use see the
        // normalized path.
        preExecute();

        if (middlewareHome == null || "".equals(middlewareHome)) {
            throw new MojoExecutionException("The middlewareHome parameter is not set");
        }

        getLog().debug("middlewareHome: " + middlewareHome);
        getLog().debug("artifactLocation: " + artifactLocation);
        getLog().info("Installing " + artifactLocation + " into: " + middlewareHome);

        /*
         * Basic sanity check: skip the install if the directory already
         * contains files.
         */
        File mwHome = new File(middlewareHome);
        // A plain file at this path also takes this branch, and mkdirs fails there, so it ends in
        // the error below rather than an install.
        if (!mwHome.exists() || !mwHome.isDirectory()) {
            if (!mwHome.mkdirs()) {
                throw new MojoExecutionException("Cannot create the middlewareHome directory: " + middlewareHome);
            }
        } else if (mwHome.list().length > 0) {
            // A directory that exists but is empty falls through and is installed into, so
            // rerunning the goal after a successful install leaves the existing tree untouched.
            getLog().info("Skipping install, previous installation found at " + middlewareHome);
            return;
        }

        File installerFile = getArtifactFile();
        if (installerFile == null || !installerFile.exists()) {
            throw new MojoExecutionException("Installer artifact not found at "
                    + installerFile);
        }

        getLog().debug("Installing from " + installerFile.getAbsolutePath());

        Installer.Type type;
        // The test ignores case, so "server.ZIP" selects ZIP, while a ".jar" name or a name
        // without an extension selects BIN.
        if (installerFile.getName().toLowerCase().endsWith(".zip")) {
              type = Installer.Type.ZIP;
        } else {
              type = Installer.Type.BIN;
        }

        Installer installer = Installer.getInstaller(mwHome, type, getLog());

        try {
            // For BIN, a null or empty installCommand makes install throw an IOException, which is
            // reported here like any other install failure.
            installer.install(installerFile, installCommand);
        } catch (IOException ioe) {
            // The cause's message is logged before the exception is wrapped, so it shows in the
            // build output even when the wrapped cause is not printed.
            getLog().info("Install operation failed: " + ioe.getMessage());
            throw new MojoExecutionException("Install operation failed", ioe);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("[artifactLocation:").append(artifactLocation).append("]")
        .append("[middlewareHome:").append(middlewareHome).append("]");
        return sb.toString();
    }

}
