/*
 * Tests RunScriptMojo by running /bin/sh -c commands in the temporary folder, so the tests need a
 * POSIX shell. They check the working directory and environment, sending output to a file,
 * returning without waiting, ending the wait at a timeout, and rejecting an empty argument array.
 */
package weblogic.tools.maven.plugins.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.apache.maven.plugin.MojoExecutionException;
import org.junit.Test;

import weblogic.tools.maven.plugins.MojoTestSupport;

public class RunScriptMojoTest extends MojoTestSupport {

    private RunScriptMojo script(String command) throws Exception {
        RunScriptMojo mojo = newMojo(RunScriptMojo.class);
        mojo.workingDir = tmp.getRoot().getPath();
        mojo.arguments = new String[] {"/bin/sh", "-c", command};
        return mojo;
    }

    @Test
    public void runsInWorkingDirWithEnvironmentSetAndKept() throws Exception {
        RunScriptMojo mojo = script("pwd; echo $GREETING $HOME");
        mojo.environment.put("GREETING", "hello");
        String out = execute(mojo);
        // The canonical path is compared because pwd reports the resolved folder, which can differ
        // from the temporary folder's path when that sits under a linked directory; HOME still
        // printing shows that the added variable joins the inherited environment instead of
        // replacing it.
        assertTrue(out, out.contains("[info] " + tmp.getRoot().getCanonicalPath() + "\n"));
        assertTrue(out, out.contains("[info] hello " + System.getenv("HOME") + "\n"));
    }

    @Test
    public void outputGoesToOutputLog() throws Exception {
        RunScriptMojo mojo = script("echo to-the-file");
        File log = new File(tmp.getRoot(), "script.log");
        mojo.outputLog = log.getPath();
        // With outputLog set, the line reaches only the file and not the Maven log.
        assertFalse(execute(mojo).contains("to-the-file"));
        assertEquals("to-the-file\n", new String(Files.readAllBytes(log.toPath()), "UTF-8"));
    }

    @Test
    public void returnsAtOnceWithoutWaitForExitWhileCommandGoesOn() throws Exception {
        File marker = new File(tmp.getRoot(), "done");
        RunScriptMojo mojo = script("sleep 2; touch done");
        mojo.waitForExit = false;
        long start = System.currentTimeMillis();
        execute(mojo);
        // Returning within 1.5 s while sleep 2 is still running shows the goal did not wait; the
        // marker is then polled up to 100 times at 100 ms, about ten seconds, to show the command
        // finished on its own.
        assertTrue(System.currentTimeMillis() - start < 1500);
        assertFalse(marker.exists());
        for (int i = 0; i < 100 && !marker.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(marker.exists());
    }

    @Test
    public void stopsWaitingAtTimeout() throws Exception {
        RunScriptMojo mojo = script("sleep 20");
        mojo.timeoutSecs = 1;
        long start = System.currentTimeMillis();
        execute(mojo);
        long elapsed = System.currentTimeMillis() - start;
        // The 1 to 5 second window allows for the once-a-second polling around the timeout; sleep
        // 20 itself is never waited out.
        assertTrue(elapsed + " ms", elapsed >= 1000 && elapsed < 5000);
    }

    @Test
    public void emptyArgumentsAsMavenInjectsThemAreMissing() throws Exception {
        RunScriptMojo mojo = script("echo never");
        mojo.arguments = new String[0];
        try {
            execute(mojo);
            fail("empty arguments");
        } catch (MojoExecutionException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("The following parameters are manditory for RunScriptMojo's execution"));
        }
    }
}
