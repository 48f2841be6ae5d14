/*
 * Tests AppcMojo against an empty app.war created fresh for each test, reading back through
 * received the arguments the appc tool got. It covers the argument list built from the options
 * set, skipping when the output is newer than the source, and the checks for a missing manifest,
 * library or source.
 */
package weblogic.tools.maven.plugins.compile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.maven.plugin.MojoExecutionException;
import org.junit.Before;
import org.junit.Test;

import weblogic.tools.maven.plugins.MojoTestSupport;

public class AppcMojoTest extends MojoTestSupport {

    private AppcMojo mojo;

    @Before
    public void newAppc() throws Exception {
        mojo = newMojo(AppcMojo.class);
        mojo.source = tmp.newFile("app.war");
    }

    @Test
    public void compilesSourceThroughAppc() throws Exception {
        mojo.keepgenerated = true;
        // With maxfiles at 0, no maxfiles option appears in the expected arguments.
        mojo.maxfiles = 0;
        mojo.libraries = tmp.newFile("lib.jar").getPath();
        mojo.runtimeFlags = "-J-Xmx512m";
        // Expected order: -source with this JVM's specification version, -runtimeFlags,
        // -keepgenerated, -noexit, -library, and the absolute source path last.
        assertEquals("-source " + System.getProperty("java.specification.version") + " -runtimeFlags -J-Xmx512m -keepgenerated -noexit -library "
                + mojo.libraries + " " + mojo.source.getAbsolutePath(), received(execute(mojo), "weblogic.appc"));
    }

    @Test
    public void skipsOutputNewerThanSource() throws Exception {
        File output = tmp.newFile("app-compiled.war");
        set(mojo, "output", output);
        // Output two seconds newer than the source counts as up to date, so appc never runs and
        // received returns null; with equal times, set below, the goal compiles again and passes
        // -output.
        output.setLastModified(mojo.source.lastModified() + 2000);
        String out = execute(mojo);
        assertTrue(out.contains(output + " is up to date"));
        assertNull(received(out, "weblogic.appc"));

        output.setLastModified(mojo.source.lastModified());
        assertTrue(received(execute(mojo), "weblogic.appc").contains("-output " + output.getAbsolutePath()));
    }

    @Test
    public void failsOnMissingManifestLibraryOrSource() throws Exception {
        File missing = new File(tmp.getRoot(), "missing");
        mojo.manifest = missing;
        assertFails("Manifest does not exist: " + missing.getAbsolutePath());
        mojo.manifest = null;
        // Only the missing entries are reported, in list order, joined by ", " and given as
        // written rather than made absolute; lib.jar exists and is left out.
        mojo.libraries = tmp.newFile("lib.jar").getPath() + "," + missing + ",x.jar";
        assertFails("Library file not found: " + missing + ", x.jar");
        mojo.libraries = null;
        mojo.source = missing;
        assertFails("Source not found: " + missing.getAbsolutePath());
    }

    private void assertFails(String message) throws Exception {
        try {
            execute(mojo);
            fail(message);
        } catch (MojoExecutionException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
