/*
 * Tests how VersionMojo finds the server home from middlewareHome and weblogicHome, using the
 * install at MW_HOME and temporary middleware folders whose server homes are symbolic links to it.
 * Successful runs are checked by the version text printed, and refusals by the message of the
 * cause wrapped in MojoExecutionException. The last test checks printCurrentClasspath against this
 * JVM's class path.
 */
package weblogic.tools.maven.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.maven.plugin.MojoExecutionException;
import org.junit.Test;

import weblogic.tools.maven.plugins.configure.VersionMojo;

/**
 * The version goal, how goals find the server home that holds weblogic.jar, and the classpath they print.
 */
public class ServerHomeTest extends MojoTestSupport {

    /**
     * The server home inside MW_HOME; every link made by middlewareHome points here.
     */
    private static final File STUB_WL_HOME = new File(MW_HOME, "wlserver");

    private String version(String middlewareHome, String weblogicHome) throws Exception {
        VersionMojo mojo = newMojo(VersionMojo.class);
        mojo.middlewareHome = middlewareHome;
        mojo.weblogicHome = weblogicHome;
        return execute(mojo);
    }

    /** A middleware home with the features folder and a link to the stand-in's server home under each name. */
    private String middlewareHome(String... serverHomes) throws Exception {
        // TemporaryFolder.newFolder fails if mw already exists, so this helper can run at most
        // once per test, and a test that needs the path again rebuilds it from tmp.getRoot().
        File mw = tmp.newFolder("mw");
        new File(mw, "modules/features").mkdirs();
        for (String name : serverHomes) {
            // Needs a file system that supports symbolic links.
            Files.createSymbolicLink(new File(mw, name).toPath(), STUB_WL_HOME.toPath());
        }
        return mw.getPath();
    }

    private void assertRefused(String middlewareHome, String weblogicHome, String message) throws Exception {
        try {
            version(middlewareHome, weblogicHome);
            fail(message);
        } catch (MojoExecutionException e) {
            // The goal wraps the underlying failure, so the message compared is the cause's.
            assertEquals(message, e.getCause().getMessage());
        }
    }

    @Test
    public void versionPrintsServerVersion() throws Exception {
        String out = version(MW_HOME, null);
        assertTrue(out.contains("wls-maven-plugin: version"));
        assertTrue(out.contains("Application server stand-in 1.0"));
    }

    @Test
    public void serverHomeGivenByWeblogicHome() throws Exception {
        String mw = middlewareHome("wlserver_12", "wlserver_14");
        assertTrue(version(mw, "wlserver_14").contains("stand-in 1.0"));
    }

    @Test
    public void serverHomeGivenAsAbsolutePath() throws Exception {
        assertTrue(version(middlewareHome(), STUB_WL_HOME.getPath()).contains("stand-in 1.0"));
    }

    /**
     * Four refusals: two server homes and no weblogicHome, a weblogicHome that does not exist, one
     * that exists but lacks server/lib/weblogic.jar, and a folder with no server home at all,
     * where the message ends in null.
     */
    @Test
    public void serverHomeRefusedWhenNoneOrTwo() throws Exception {
        assertRefused(middlewareHome("wlserver_12", "wlserver_14"), null, "Cannot automatically figure out WL_HOME as "
                + "more than one WL_HOME is present. Please define 'weblogicHome' parameter");
        String mw = new File(tmp.getRoot(), "mw").getPath();
        assertRefused(mw, "wlserver_10", "Cannot find 'weblogicHome' - wlserver_10");
        // modules exists only because middlewareHome created modules/features, so this case gets
        // as far as the weblogic.jar check; the expected path is joined with '/'.
        assertRefused(mw, "modules", "Invalid weblogicHome, cannot find: " + mw + "/modules/server/lib/weblogic.jar");
        assertRefused(tmp.newFolder("empty").getPath(), null, "Cannot find 'weblogicHome' - null");
    }

    @Test
    public void printsClasspathOfThisJava() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            newMojo(VersionMojo.class).printCurrentClasspath();
        } finally {
            System.setOut(out);
        }
        // printCurrentClasspath is called directly rather than through execute, so System.out is
        // captured by hand; the first entry of java.class.path must appear after an [info] prefix.
        assertTrue(buf.toString().contains("[info] " + System.getProperty("java.class.path").split(File.pathSeparator)[0]));
    }
}
