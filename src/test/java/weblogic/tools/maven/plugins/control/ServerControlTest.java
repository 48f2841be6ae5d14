/*
 * Tests start-server and stop-server on a per-test domain folder that holds copies of the start
 * and stop scripts and a config file naming a free port. Setup builds that folder before each
 * test. start-server gets a ping URL on the same port, and the tests then probe that port over
 * HTTP. Teardown kills the process whose id is in server.pid, if that file exists.
 */
package weblogic.tools.maven.plugins.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.maven.plugin.MojoFailureException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import weblogic.tools.maven.plugins.MojoTestSupport;

/**
 * start-server and stop-server on a copy of the stand-in's domain, listening on a free port.
 */
public class ServerControlTest extends MojoTestSupport {

    private File domain;

    private int port;

    @Before
    public void copyDomain() throws Exception {
        domain = tmp.newFolder("domain");
        new File(domain, "bin").mkdir();
        new File(domain, "config").mkdir();
        for (String script : new String[] {"startWebLogic.sh", "stopWebLogic.sh"}) {
            // COPY_ATTRIBUTES copies file attributes such as permissions, so the copied scripts
            // can still be run.
            Files.copy(new File(DOMAIN_HOME, "bin/" + script).toPath(), new File(domain, "bin/" + script).toPath(),
                    StandardCopyOption.COPY_ATTRIBUTES);
        }
        // Port 0 makes the system pick a free port, and the socket is closed at once so the server
        // can bind that port.
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
        // The port is written as decimal text, with no newline, into config/listen-port.
        Files.write(new File(domain, "config/listen-port").toPath(), String.valueOf(port).getBytes("UTF-8"));
    }

    @After
    public void killServer() throws Exception {
        File pid = new File(domain, "server.pid");
        if (pid.exists()) {
            // The trimmed file content is passed to kill as the process id, and waitFor holds
            // teardown until kill returns.
            Runtime.getRuntime().exec(new String[] {"kill", new String(Files.readAllBytes(pid.toPath()), "UTF-8").trim()})
                    .waitFor();
        }
    }

    private String startServer(String middlewareHome) throws Exception {
        StartServerMojo mojo = newMojo(StartServerMojo.class);
        mojo.middlewareHome = middlewareHome;
        mojo.domainHome = domain.getPath();
        // Pointing the ping URL at the chosen port ties the goal's wait to this test's server.
        mojo.httpPingUrl = "http://localhost:" + port + "/bea_wls_internal/index.html";
        return execute(mojo);
    }

    private int ping() throws IOException {
        // Throws IOException when nothing listens on the port, and the stop test's polling loop
        // treats that as the sign that the server has stopped.
        return ((HttpURLConnection) new URL("http://localhost:" + port + "/").openConnection()).getResponseCode();
    }

    @Test
    public void startServerReturnsOnceServerAnswers() throws Exception {
        assertTrue(startServer(MW_HOME).contains("Server started successful"));
        assertEquals(200, ping());
    }

    @Test
    public void startServerFailsWhenStartScriptExits() throws Exception {
        try {
            // An empty middleware home gives the start script no server to run, so the goal must
            // fail and carry the exit status as its cause.
            startServer(tmp.newFolder("no-server").getPath());
            fail("the start script exits without a server");
        } catch (MojoFailureException e) {
            assertEquals("Error starting server", e.getMessage());
            assertEquals("Server process exited with status: 1", e.getCause().getMessage());
        }
    }

    @Test
    public void stopServerRunsStopScript() throws Exception {
        startServer(MW_HOME);
        StopServerMojo mojo = newMojo(StopServerMojo.class);
        mojo.domainHome = domain.getPath();
        mojo.user = "weblogic";
        // a space in a value keeps the arguments as they were given
        mojo.password = "welcome 1";
        mojo.adminurl = "t3://localhost:" + port;
        assertTrue(execute(mojo).contains("[info] Stopped the server at t3://localhost:" + port + " as weblogic"));
        // Polls up to 50 times, 100 ms apart, about five seconds in all, and returns as soon as a
        // ping throws.
        for (int i = 0; i < 50; i++) {
            try {
                ping();
                Thread.sleep(100);
            } catch (IOException stopped) {
                return;
            }
        }
        fail("the server still answers");
    }
}
