/*
 * Tests the install and uninstall goals against a middleware home under the temp folder. The
 * installers are a prepared zip in target, a zip built by the test, a plain file run through an
 * install command, or a URL served by a local HTTP server. Each install call resets the mw field,
 * which uninstallMojo then reads, so install must run before uninstallMojo. Failures are checked
 * on the exception's cause message when the exception has a cause.
 */
package weblogic.tools.maven.plugins.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.maven.plugin.MojoExecutionException;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import weblogic.tools.maven.plugins.MojoTestSupport;

public class InstallGoalsTest extends MojoTestSupport {

    /**
     * Resolved against the working directory once, when the class loads, so later path checks do
     * not depend on where the goal runs.
     */
    private static final File STUB_ZIP = new File("target/stub-install.zip").getAbsoluteFile();

    private File mw;

    private String install(String artifactLocation) throws Exception {
        return install(artifactLocation, null);
    }

    private String install(String artifactLocation, String installCommand) throws Exception {
        // Setting mw here lets uninstallMojo and the assertions find the same folder.
        mw = new File(tmp.getRoot(), "mw");
        InstallMojo mojo = newMojo(InstallMojo.class);
        mojo.middlewareHome = mw.getPath();
        mojo.artifactLocation = artifactLocation;
        mojo.installCommand = installCommand;
        return execute(mojo);
    }

    private UninstallMojo uninstallMojo() throws Exception {
        UninstallMojo mojo = newMojo(UninstallMojo.class);
        mojo.middlewareHome = mw.getPath();
        return mojo;
    }

    /** A zip of the entries given as name and content pairs. */
    private File zip(String... entries) throws IOException {
        // The zip always has the same name, so a second call in one test overwrites the first zip.
        File zip = new File(tmp.getRoot(), "installer.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // Entries come in name and content pairs; an odd count makes the missing content index
        // throw.
        for (int i = 0; i < entries.length; i += 2) {
            out.putNextEntry(new ZipEntry(entries[i]));
            out.write(entries[i + 1].getBytes("UTF-8"));
        }
        out.close();
        return zip;
    }

    private void assertInstallFails(String artifactLocation, String message) throws Exception {
        try {
            install(artifactLocation);
            fail(message);
        } catch (MojoExecutionException e) {
            // Wrapped failures are compared on their cause's message, others on their own message.
            assertEquals(message, e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
        }
    }

    @Test
    public void installsZipAndRunsConfigureScript() throws Exception {
        String out = install(STUB_ZIP.getPath());
        // The expected home follows the JAVA_HOME variable when it is set, and otherwise the
        // running JVM's java.home.
        String javaHome = System.getenv("JAVA_HOME") != null ? System.getenv("JAVA_HOME") : System.getProperty("java.home");
        assertTrue(out.contains("[info] Configured the server in " + mw + " with JAVA_HOME " + javaHome + "\n"));
        assertTrue(new File(mw, "wlserver/server/lib/weblogic.jar").isFile());
    }

    @Test
    public void installsOtherFilesWithInstallCommand() throws Exception {
        File installer = tmp.newFile("server.bin");
        // The placeholders must be replaced before the command runs, so echo's output has to show
        // java.home and the installer's absolute path.
        String out = install(installer.getPath(), "/bin/echo @JAVA_HOME@ @INSTALLER_FILE@");
        assertTrue(out.contains("[info] " + System.getProperty("java.home") + " " + installer.getAbsolutePath() + "\n"));
        assertTrue(out.contains("Installer exited with code: 0"));
        try {
            // /bin/false exits with 1, which must surface as the cause of the goal's failure.
            install(installer.getPath(), "/bin/false @INSTALLER_FILE@");
            fail("the installer exits with 1");
        } catch (MojoExecutionException e) {
            assertEquals("Installer exited with value: 1", e.getCause().getMessage());
        }
    }

    @Test
    public void findsInstallerAtUrlOrNotAtAll() throws Exception {
        // Port 0 on the loopback address lets the system pick a free port, and every path is
        // answered with the prepared zip.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The length is sent before the body, so the client receives a fixed-length
                // response.
                exchange.sendResponseHeaders(200, STUB_ZIP.length());
                Files.copy(STUB_ZIP.toPath(), exchange.getResponseBody());
                exchange.close();
            }
        });
        server.start();
        try {
            install("http://localhost:" + server.getAddress().getPort() + "/repo/stub-install.zip");
        } finally {
            server.stop(0);
        }
        assertTrue(new File(mw, "wlserver/server/lib/weblogic.jar").isFile());

        // Recreating the temp folder gives the next install an empty middleware home; install
        // skips a middleware home that is not empty.
        tmp.delete();
        tmp.create();
        assertInstallFails("no-such-installer.zip", "Attempt to download artifact failed - no-such-installer.zip");
    }

    @Test
    public void skipsNonEmptyMiddlewareHome() throws Exception {
        // Any entry inside mw makes it non-empty, which is enough for the install to be skipped.
        new File(tmp.getRoot(), "mw/previous").mkdirs();
        assertTrue(install(STUB_ZIP.getPath()).contains("Skipping install, previous installation found at " + mw));
        assertFalse(new File(mw, "wlserver").exists());
    }

    @Test
    public void refusesZipEntryOutsideTargetAndFailedConfigureScript() throws Exception {
        // The second entry climbs out with ../ and must be refused, and the final check confirms
        // that nothing was written outside the target.
        assertInstallFails(zip("modules/a.txt", "a", "../outside.txt", "b").getPath(),
                "Zip entry is outside of the target directory: ../outside.txt");
        assertFalse(new File(tmp.getRoot(), "outside.txt").exists());

        tmp.delete();
        tmp.create();
        // A zip whose only entry is configure.sh makes the configure step run a script that exits
        // with 3.
        assertInstallFails(zip("configure.sh", "echo $MW_HOME; exit 3").getPath(), "Configure script exited with value: 3");
    }

    @Test
    public void uninstallRemovesZipInstallOnly() throws Exception {
        install(STUB_ZIP.getPath());
        assertTrue(execute(uninstallMojo()).contains("Uninstalling: " + mw));
        assertFalse(mw.exists());

        // Recreating mw with only a modules folder must make uninstall warn and leave the folder
        // in place.
        new File(mw, "modules").mkdirs();
        assertTrue(execute(uninstallMojo()).contains("[warn] The plugin cannot uninstall a binary installed installation"));
        assertTrue(mw.exists());
    }
}
