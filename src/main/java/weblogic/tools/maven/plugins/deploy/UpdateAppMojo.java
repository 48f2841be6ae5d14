/*
 * Goal update-app: runs the deployer's update action, naming each flag itself instead of calling
 * addAppFlags, and adding -plan and -usenonexclusivelock.
 */
package weblogic.tools.maven.plugins.deploy;

import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

import weblogic.tools.maven.plugins.annotations.Mojo;

/**
 * This will run the weblogic.Deployer -update action
 *
 */
@Mojo(goal = "update-app", description = "To update a weblogic server application's deployment plan",
        includeParameters = {
        "adminurl", "user", "password", "userConfigFile", "userKeyFile",
        "name", "plan", "appversion", "planversion", "targets", "submoduletargets", "usenonexclusivelock",
        "id", "advanced", "debug", "examples", "noversion", "nowait", "purgetasks", "remote", "timeout",
        "verbose", "version", "serverClasspath", "middlewareHome", "weblogicHome", "failOnError"
})
public class UpdateAppMojo extends DeployerMojo {
    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        runDeployer("update");
    }

    @Override
    protected void addActionFlags(List flags) {
        // Unlike start-app and stop-app, this does not call addAppFlags; name, appversion,
        // planversion, targets and submoduletargets are added one by one, with -plan placed
        // between -name and -appversion.
        addFlag(flags, "-name", name);
        addFlag(flags, "-plan", plan);
        addFlag(flags, "-appversion", appversion);
        addFlag(flags, "-planversion", planversion);
        addFlag(flags, "-targets", targets);
        addFlag(flags, "-submoduletargets", submoduletargets);
        // -usenonexclusivelock is shared with redeploy and undeploy.
        addFlag(flags, "-usenonexclusivelock", usenonexclusivelock);
    }
}
