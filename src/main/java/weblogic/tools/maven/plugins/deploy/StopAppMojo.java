/*
 * Goal stop-app: runs the deployer's stop action with the common application flags, followed by
 * the graceful, ignore-sessions and RMI grace period options.
 */
package weblogic.tools.maven.plugins.deploy;

import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

import weblogic.tools.maven.plugins.annotations.Mojo;

/**
 * This will run the weblogic.Deployer -stop action
 *
 */
@Mojo(goal = "stop-app", description = "To stop a weblogic server application",
        includeParameters = {
        "adminurl", "user", "password", "userConfigFile", "userKeyFile",
        "name", "appversion", "planversion", "targets", "submoduletargets", "graceful", "ignoresessions",
        "rmiGracePeriod",
        "id", "advanced", "debug", "examples", "noversion", "nowait", "purgetasks", "remote", "timeout",
        "verbose", "version", "serverClasspath", "middlewareHome", "weblogicHome", "failOnError"
})
public class StopAppMojo extends DeployerMojo {
    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        runDeployer("stop");
    }

    @Override
    protected void addActionFlags(List flags) {
        // Shared with start-app and undeploy.
        addAppFlags(flags);
        addFlag(flags, "-graceful", graceful);
        addFlag(flags, "-ignoresessions", ignoresessions);
        // rmiGracePeriod uses addTimeFlag, unlike the two plain flags before it; undeploy adds the
        // same three options after addAppFlags.
        addTimeFlag(flags, "-rmiGracePeriod", rmiGracePeriod);
    }
}
