/*
 * Goal redeploy: runs the deployer's redeploy action with the application name, the optional
 * source and plan, targets, version and lock options, and a switch for deleting files.
 */
package weblogic.tools.maven.plugins.deploy;

import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

import weblogic.tools.maven.plugins.annotations.Mojo;

/**
 * This will run the weblogic.Deployer -redeploy action
 *
 */
@Mojo(goal = "redeploy", description = "To redeploy a weblogic server application, or to delete files from an unarchived web application",
        includeParameters = {
        "adminurl", "user", "password", "userConfigFile", "userKeyFile",
        "name", "source", "plan", "targets", "submoduletargets", "upload", "retiretimeout", "appversion",
        "planversion", "usenonexclusivelock", "deleteFiles",
        "id", "advanced", "debug", "examples", "noversion", "nowait", "purgetasks", "remote", "timeout",
        "verbose", "version", "serverClasspath", "middlewareHome", "weblogicHome", "failOnError"
})
public class RedeployAppMojo extends DeployerMojo {
    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        runDeployer("redeploy");
    }

    @Override
    protected void addActionFlags(List flags) throws MojoExecutionException {
        addFlag(flags, "-name", name);
        // source is optional here; when it is set, getSourceParameter adds its own arguments to
        // flags, which is why there is no addFlag call for -source.
        if (source != null) {
            getSourceParameter(flags);
        }
        addFlag(flags, "-plan", plan);
        addFlag(flags, "-targets", targets);
        addFlag(flags, "-submoduletargets", submoduletargets);
        addFlag(flags, "-upload", upload);
        // retiretimeout goes through addTimeFlag rather than addFlag, as the timed options of
        // stop-app and undeploy do.
        addTimeFlag(flags, "-retiretimeout", retiretimeout);
        addFlag(flags, "-appversion", appversion);
        addFlag(flags, "-planversion", planversion);
        // The call after this passes a boolean, so -delete_files is switched on whenever
        // deleteFiles is set at all, whatever it holds.
        addFlag(flags, "-usenonexclusivelock", usenonexclusivelock);
        // The files themselves are appended after every other flag by getDeployerArgs.
        addFlag(flags, "-delete_files", deleteFiles != null);
    }
}
