/*
 * Goal list-apps: runs the deployer with the listapps action and contributes no action flags of
 * its own; the parameters its help shows are those named in includeParameters.
 */
package weblogic.tools.maven.plugins.deploy;

import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

import weblogic.tools.maven.plugins.annotations.Mojo;

/**
 * This will run the weblogic.Deployer -listapps action
 *
 */
@Mojo(goal = "list-apps", description = "To list the applications deployed to weblogic server",
        includeParameters = {
        "adminurl", "user", "password", "userConfigFile", "userKeyFile",
        "id", "advanced", "debug", "examples", "noversion", "nowait", "purgetasks", "remote", "timeout",
        "verbose", "version", "serverClasspath", "middlewareHome", "weblogicHome", "failOnError"
})
public class ListAppsMojo extends DeployerMojo {
    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        runDeployer("listapps");
    }

    // Overridden with an empty body, so this class adds no flags to the listapps command.
    @Override
    protected void addActionFlags(List flags) {
        // listapps has no options of its own.
    }
}
