/*
 * Goal start-app: runs the deployer's start action with the common application flags from
 * addAppFlags, plus -adminmode.
 */
package weblogic.tools.maven.plugins.deploy;

import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

import weblogic.tools.maven.plugins.annotations.Mojo;

/**
 * This will run the weblogic.Deployer -start action
 *
 */
@Mojo(goal = "start-app", description = "To start a weblogic server application",
        includeParameters = {
        "adminurl", "user", "password", "userConfigFile", "userKeyFile",
        "name", "appversion", "planversion", "targets", "submoduletargets", "adminmode",
        "id", "advanced", "debug", "examples", "noversion", "nowait", "purgetasks", "remote", "timeout",
        "verbose", "version", "serverClasspath", "middlewareHome", "weblogicHome", "failOnError"
})
public class StartAppMojo extends DeployerMojo {
    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        runDeployer("start");
    }

    @Override
    protected void addActionFlags(List flags) {
        // addAppFlags is the same helper that stop-app and undeploy call, so a change there
        // affects all three goals; only -adminmode is specific to starting.
        addAppFlags(flags);
        addFlag(flags, "-adminmode", adminmode);
    }
}
