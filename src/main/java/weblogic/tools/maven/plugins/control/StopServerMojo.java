/*
 * Stops a WebLogic server after integration tests by running the domain's stop script in a forked
 * process, with the admin credentials and URL as arguments. execute builds default arguments when
 * no command is configured. It then runs them through a ProcessHandler rooted at the domain
 * directory, with an optional stdout log. An exit of the script is only logged, and waitForExit
 * decides whether the wait handler itself ever reports completion.
 */
package weblogic.tools.maven.plugins.control;

import java.io.File;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

import weblogic.tools.maven.plugins.annotations.Mojo;
import weblogic.tools.maven.plugins.annotations.Parameter;
import weblogic.tools.maven.plugins.configure.RunScriptMojo;
import weblogic.tools.maven.plugins.utils.ProcessHandler;

/**
 * Stop the weblogic server
 *
 *
 */
@Mojo(goal = "stop-server", description = "Stop Weblogic Server",
        includeParameters = {
        "domainHome",
        "output",
        "middlewareHome",
        "outputLog",
        "timeoutSecs",
        "waitForExit",
        "weblogicHome",
        "workingDir"
        },
        phase = "post-integration-test")
public class StopServerMojo extends RunScriptMojo {

    /**
     * The administrator user name
     */
    @Parameter(description = "Username for administrator user", expression="${user}", required = true)
    String user;

    /**
     *  The password for the weblogic administrator user
     */
    @Parameter(description = "Password for administrator user", expression="${password}", required = true)
    String password;


    /**
     * The Administration url. This defaults to a url using
     * <code>t3://localhost:7001</code>
     */
    @Parameter(description = "URL for Admininistration Server", expression="${adminurl}", defaultValue = "t3://localhost:7001")
    String adminurl;

    /**
     * The command to execute. If not specified, defaults to <code>stopWebLogic.sh</code> or
     * <code>stopWebLogic.cmd</code> based on platform
     */
    @Parameter(description = "The startWebLogic script to execute. Defaults to stopWebLogic.sh or stopWebLogic.cmd based on platform")
    public String[] command;

    private void defaultArgs() {
        String[] shellCmd = getShellInterpretorCmd();

        // user, password and adminurl reach the script as arguments of their own, never as part
        // of the command string that the shell parses.
        if(!OS_WIN) {
            // When the interpreter runs the third element as a script, as sh -c does, the next
            // element becomes $0 and user, password and adminurl become $1 to $3. "$@" then
            // forwards them to the script with each value kept whole.
            command = new String[] { escapeBackslashes(shellCmd[0]), shellCmd[1], "bin/stopWebLogic.sh \"$@\"", "stopWebLogic.sh", user, password, adminurl };

        } else {
            // No $0 placeholder is given here; the three values follow the script name directly.
            command = new String[] { escapeBackslashes(shellCmd[0]), shellCmd[1], "bin\\stopWebLogic.cmd", user, password, adminurl };
        }

    }

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        preExecute();

        if (workingDir == null) {
            workingDir = domainHome;
        }

        try {
            if(command == null || command.length == 0) {
                defaultArgs();
            }
            File domain = new File(domainHome);
            ProcessHandler procHandler = new ProcessHandler(command, domain.getAbsoluteFile());
            // Without outputLog, no stdout file is set.
            if (outputLog != null) {
                procHandler.setStdoutLog(new File(outputLog));
            }
            procHandler.setTimeoutSecs(timeoutSecs);
            procHandler.setMavenLog(getLog());
            procHandler.setEnv("MW_HOME", middlewareHome);
            procHandler.registerWaitHandler(new ProcessHandler.WaitHandler() {
                @Override
                public boolean isWaitComplete() {
                    // With waitForExit false this reports the wait as done on the first check;
                    // with it true this handler never does.
                    return !waitForExit;
                }

                @Override
                public boolean processTimeout(Process process) {
                    getLog().error("The server has been terminated from a process which has elapsed timeout duration.");
                    return false;
                }

                @Override
                public void processExit(Process process) {
                    // A finished stop script is the expected outcome, so its exit status is only
                    // logged at debug level.
                    getLog().debug("Server shutdown process exited with status: " + process.exitValue());
                }
            });
            getLog().info("Stop server in domain: " + domainHome);
            procHandler.exec();
        } catch (Exception e) {
            // Failures surface as MojoExecutionException with the exception's text appended to the
            // message rather than attached as the cause.
            throw new MojoExecutionException("Error stopping server." + e);
        }
    }

}
