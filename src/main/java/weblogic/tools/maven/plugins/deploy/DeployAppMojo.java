/*
 * Deploys an application through weblogic.Deployer. execute hands "deploy" to runDeployer, which
 * writes -noexit, the connection and credential flags and -deploy, then calls addActionFlags here
 * for the deployment options. After that it appends the general options such as -id and -timeout
 * before invoking the Deployer.
 */
package weblogic.tools.maven.plugins.deploy;

import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

import weblogic.tools.maven.plugins.annotations.Mojo;

/**
 * This will deploy the application to weblogic server
 *
 *
 */
@Mojo(goal = "deploy", description = "To deploy a weblogic server application (supports all formats WAR,JAR etc..)",
        includeParameters = {
        "adminurl",
        "user",
        "password",
        "userConfigFile",
        "userKeyFile",
        "plan",
        "targets",
        "submoduletargets",
        "upload",
        "stage",
        "source",
        "name",
        "nostage",
        "external_stage",
        "retiretimeout",
        "library",
        "libspecver",
        "libimplver",
        "altappdd",
        "altwlsappdd" ,
        "securityModel",
        "enableSecurityValidation",
        "id",
        "advanced",
        "debug",
        "examples",
        "noversion",
        "nowait",
        "purgetasks",
        "remote",
        "timeout",
        "verbose",
        "version",
        "serverClasspath",
        "middlewareHome",
        "weblogicHome",
        "failOnError"
},
phase="pre-integration-test")
public class DeployAppMojo extends DeployerMojo {
    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        // It becomes the "-deploy" flag placed after the credentials.
        runDeployer("deploy");
    }

    @Override
    protected void addActionFlags(List flags) throws MojoExecutionException {
        if (name != null) {
            flags.add("-name");
            flags.add(name);
        }
        // A missing source stops the goal before the Deployer runs; the info log comes before the
        // exception.
        if (source == null) {
            getLog().info("Needs a source file for deployment.");
            throw new MojoExecutionException("Deployment source artifact needs a valid location. "
                    + "Location can be either maven repository or a local file path.");
        } else {
            // Adds -source with either a repository artifact, when source has at least three
            // colon-separated parts, or an existing local path. A leading ~ in the path is
            // replaced by the user's home directory.
            getSourceParameter(flags);
        }
        if (plan != null) {
            flags.add("-plan");
            flags.add(plan);
        }
        if (targets != null) {
            flags.add("-targets");
            flags.add(targets);
        }
        if (submoduletargets != null) {
            flags.add("-submoduletargets");
            flags.add(submoduletargets);
        }
        // Each boolean option adds only its bare flag when true, in the order written here.
        if (upload) {
            flags.add("-upload");
        }
        if (external_stage) {
            flags.add("-external_stage");
        }
        if (stage) {
            flags.add("-stage");
        }

        if (nostage) {
            flags.add("-nostage");
        }
        if (isLibrary) {
            flags.add("-library");
        }
        if (enableSecurityValidation) {
            flags.add("-enableSecurityValidation");
        }
        // -1 is the default meaning not set. For example, 30 adds -retiretimeout and "30", with
        // the Integer turned into text by concatenation.
        if (retiretimeout != -1) {
            flags.add("-retiretimeout");
            flags.add(retiretimeout + "");
        }
        if (libSpecVer != null) {
            flags.add("-libspecver");
            flags.add(libSpecVer);
        }
        if (libImplVer != null) {
            flags.add("-libimplver");
            flags.add(libImplVer);
        }

        if (securityModel != null) {
            flags.add("-securityModel");
            flags.add(securityModel);
        }
    }


}
