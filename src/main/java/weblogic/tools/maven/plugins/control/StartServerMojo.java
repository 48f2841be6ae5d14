/*
 * Starts a WebLogic server for the integration-test phase by running the domain's start script in
 * a forked process, unless something already answers at httpPingUrl. execute fills in defaults,
 * then builds a ProcessHandler rooted at the domain directory with stdout sent to a new temporary
 * file. It registers a wait handler that polls ping, so the server counts as started as soon as
 * that URL answers.
 */
package weblogic.tools.maven.plugins.control;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

import weblogic.tools.maven.plugins.annotations.Mojo;
import weblogic.tools.maven.plugins.annotations.Parameter;
import weblogic.tools.maven.plugins.configure.RunScriptMojo;
import weblogic.tools.maven.plugins.utils.ProcessHandler;

/**
 * A Mojo to start the weblogic server. This mojo starts the WLS in a forked process by starting the startWebLogic scripts
 * The end user can configure options like the maximum time to wait for the server start, the server classpath and working directory
 * etc..
 *
 *
 */
@Mojo(description = "Start WebLogic Server", goal = "start-server", includeParameters = {
        "workdir",
        "domainHome",
        "middlewareHome",
        "weblogicHome",
        "timeoutSecs",
        "serverClasspath"
},
        phase = "pre-integration-test")
public class StartServerMojo extends RunScriptMojo {

    /**
     * The command to execute. If not specified, defaults to <code>startWebLogic.sh</code> or
     * <code>startWebLogic.cmd</code> based on platform
     */
    @Parameter(description = "The startWebLogic script to execute. Defaults to startWebLogic.sh or startWebLogic.cmd based on platform")
    public String[] command;

    // Any HTTP status from this URL, even an error status, counts as a running server.
    @Parameter(description = "The URL to ping to check if server is running",
            defaultValue = "http://localhost:7001/bea_wls_internal/index.html")
    public String httpPingUrl;

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        preExecute();

        if (workingDir == null) {
            workingDir = domainHome;
        }

        try {

            if (command == null || command.length == 0) {
                defaultArgs();
            }

            // Checking before forking keeps a second server from being launched on the same URL,
            // and the early return lets the build go on without failing.
            if (ping()) {
                getLog().info("A server process is already RUNNING, will not attempt to start");
                return;
            }

            File domain = new File(domainHome);

            // Each run gets its own file in the domain directory, named server- plus a generated
            // part and .out. It throws if the directory does not exist, which ends in the
            // MojoFailureException below.
            File stdoutFile = File.createTempFile("server-", ".out", domain);

            ProcessHandler procHandler = new ProcessHandler(command, domain.getAbsoluteFile());
            procHandler.setMavenLog(getLog());
            procHandler.setTimeoutSecs(timeoutSecs);
            procHandler.setStdoutLog(stdoutFile);
            procHandler.setEnv("MW_HOME", middlewareHome);
            procHandler.registerWaitHandler(new ProcessHandler.WaitHandler() {

                @Override
                public boolean isWaitComplete() {
                    try {
                        // ping prints a dot for each failed attempt, so the println first ends
                        // that row of dots before the success message.
                        boolean ret = ping();
                        if (ret) {
                            System.out.println();
                            getLog().info("Server started successful");
                        }
                        return ret;
                    } catch (IOException e) {
                        // ping can still throw for a malformed URL, since URL creation and
                        // openConnection sit outside its own catch. The checked exception is
                        // rethrown unchecked because this method declares none.
                        throw new IllegalStateException("Error pinging server", e);
                    }
                }

                @Override
                public boolean processTimeout(Process process) {
                    getLog().error("The server has started with the process elapsing timeout. " +
                            "Please kill the server process or use StopServerMojo to restart the process.");
                    return false;
                }

                @Override
                public void processExit(Process process) {
                    // Any exit of the start script is treated as an error carrying its exit
                    // status.
                    throw new IllegalStateException("Server process exited with status: " + process.exitValue());
                }

            });

            getLog().info("Starting server in domain: " + domainHome);
            getLog().info("Check stdout file for details: " + stdoutFile.getAbsolutePath());
            procHandler.exec();

        } catch (Exception e) {
            // Every exception caught here becomes a MojoFailureException with the original kept as
            // its cause.
            throw new MojoFailureException("Error starting server", e);
        }

    }

    // Expects at least two elements from getShellInterpretorCmd. Only the first element goes
    // through escapeBackslashes.
    private void defaultArgs() throws MojoExecutionException {

        String[] shellCmd = getShellInterpretorCmd();
        if (!OS_WIN) {
            // The script path is relative to the domain directory that execute passes to
            // ProcessHandler. Only the interpreter path gets its backslashes escaped.
            command = new String[] { escapeBackslashes(shellCmd[0]), shellCmd[1], "./bin/startWebLogic.sh" };

        } else {
            command = new String[] { escapeBackslashes(shellCmd[0]), shellCmd[1], "bin\\startWebLogic.cmd" };
        }

    }

    public boolean ping() throws IOException {

        URL url = new URL(httpPingUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.connect();
            int statusCode = conn.getResponseCode();
            getLog().debug("Ping returned: " + statusCode);
            // getResponseCode yields -1 for a reply that is not valid HTTP, so only a literal 0 is
            // read as not running. A refused connection takes the IOException path instead.
            if (statusCode == 0) {
                return false;
            } else {
                return true;
            }
        } catch (IOException ignore) {
            // Printed without a newline, each failed poll adds one dot to a progress row on
            // standard output.
            System.out.print(".");
            return false;
        } finally {
            conn.disconnect();
        }
    }

}
