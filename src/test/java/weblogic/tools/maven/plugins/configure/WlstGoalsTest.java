/*
 * Tests the wlst and create-domain goals by setting mojo fields directly, running each goal
 * through the shared execute helper and checking the text that run returns. For wlst, the output
 * is expected to echo the arguments, each setting passed to the interpreter, and the script lines
 * in the order they run. For create-domain, the checks cover the generated domain script and
 * whether an existing domain folder is skipped or treated as a failure.
 */
package weblogic.tools.maven.plugins.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.junit.Test;

import weblogic.tools.maven.plugins.MojoTestSupport;

/**
 * wlst and create-domain, through the stand-in's WLST interpreter.
 */
public class WlstGoalsTest extends MojoTestSupport {

    @Test
    public void wlstRunsFileThenScript() throws Exception {
        WLSTMojo mojo = newMojo(WLSTMojo.class);
        File file = tmp.newFile("connect.py");
        Files.write(file.toPath(), "connect('weblogic')\n".getBytes("UTF-8"));
        File properties = tmp.newFile("domain.properties");
        mojo.fileName = file.getPath();
        mojo.propertiesFile = properties.getPath();
        mojo.script = "print 'one'";
        mojo.args = "a b";
        // With false, the file's lines must come before the inline script's, which the final check
        // on the joined text relies on.
        mojo.executeScriptBeforeFile = false;
        String out = execute(mojo);
        assertTrue(out.contains("wls-maven-plugin: wlst"));
        assertTrue(out.contains("WLST args: a b\n"));
        assertTrue(out.contains("propertiesFile=" + properties.getPath() + "\n"));
        // One contains check over both lines proves the order: the file's line must be followed
        // directly by the inline script's line.
        assertTrue(out.contains("connect('weblogic')\nprint 'one'\n"));
        // No debug setting was given, so none may be passed on to the interpreter.
        assertFalse(out.contains("debug="));
    }

    @Test
    public void wlstRefusesMissingPropertiesFileOrMiddlewareHome() throws Exception {
        WLSTMojo mojo = newMojo(WLSTMojo.class);
        mojo.script = "print 1";
        mojo.propertiesFile = "missing.properties";
        try {
            execute(mojo);
            fail("missing properties file");
        } catch (MojoExecutionException e) {
            assertEquals("The properties file does not exist: missing.properties", e.getMessage());
        }
        // Clearing the properties file lets the run get past that check, so the second failure can
        // only come from the middleware home.
        mojo.propertiesFile = null;
        mojo.middlewareHome = "/no/such/folder";
        // as Maven's default value always sets it
        mojo.domainHome = "Oracle/Domains/mydomain";
        try {
            execute(mojo);
            fail("missing middlewareHome");
        } catch (MojoFailureException e) {
            // Only the start of the message is compared, so any text after the folder path does
            // not matter.
            assertTrue(e.getMessage().startsWith("Cannot find MW_HOME at location...../no/such/folder."));
        }
    }

    /**
     * Builds a create-domain goal with fixed credentials but does not run it, so callers can
     * change fields before each execute.
     */
    private DomainGeneratorMojo createDomain(File domainHome) throws Exception {
        DomainGeneratorMojo mojo = newMojo(DomainGeneratorMojo.class);
        mojo.domainHome = domainHome.getPath();
        mojo.user = "weblogic";
        mojo.password = "welcome1";
        return mojo;
    }

    @Test
    public void createDomainRunsDomainScript() throws Exception {
        File domain = new File(tmp.getRoot(), "mydomain");
        String out = execute(createDomain(domain));
        // Cutting at the first WLST args marker keeps the banner and other output out of the
        // script check; if the marker is absent, indexOf gives -1 and substring throws.
        String wlst = out.substring(out.indexOf("WLST args:"));
        assertTrue(wlst, wlst.contains("readTemplate('" + MW_HOME + "/wlserver/common/templates/domains/wls.jar')\n"
                + "cd('/Security/base_domain/User/weblogic')\nset('Name', 'weblogic')\nset('Password', 'welcome1')\n"
                + "writeDomain('" + domain.getPath() + "')\n"));
        // Equal first and last positions mean the banner text appears exactly once in the output.
        assertEquals("the banner is shown once", out.indexOf("wls-maven-plugin: create-domain"),
                out.lastIndexOf("wls-maven-plugin: create-domain"));
    }

    @Test
    public void createDomainOnExistingDomainSkipsOrFails() throws Exception {
        // The temp root already exists, so it serves as an existing domain home.
        DomainGeneratorMojo mojo = createDomain(tmp.getRoot());
        String out = execute(mojo);
        assertTrue(out.contains("Skipping domain creation. Domain already exists at "));
        assertFalse(out.contains("WLST args:"));
        // The same mojo is run again with the flag set, so the existing folder must now raise a
        // failure instead of a skip message.
        mojo.failOnDomainExists = true;
        try {
            execute(mojo);
            fail("domain exists");
        } catch (MojoFailureException e) {
            // The expected message uses the canonical path, so it still matches when the temp root
            // is reached through a symbolic link.
            assertEquals("Domain already exists at " + tmp.getRoot().getCanonicalPath(), e.getMessage());
        }
    }
}
