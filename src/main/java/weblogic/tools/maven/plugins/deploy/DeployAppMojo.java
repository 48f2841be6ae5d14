package weblogic.tools.maven.plugins.deploy;

import java.util.ArrayList;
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
        preExecute();
        // Any configured action is overwritten here. It becomes the "-deploy" flag placed after
        // the credentials.
        action = "deploy";

        try {

            List flags = new ArrayList();
            // Always the first argument, ahead of the connection and credential flags.
            flags.add("-noexit");

            if (adminurl != null) {
                flags.add("-adminurl");
                flags.add(adminurl);
            }
            // user and password take precedence. The config and key file pair is used only when
            // either of them is missing, and both files must be given. If neither pair is
            // complete, the goal fails before the Deployer runs.
            if ((user != null) && (password != null)) {
                flags.add("-user");
                flags.add(user);
                flags.add("-password");
                flags.add(password);
            } else {
                if ((userConfigFile != null) && (userKeyFile != null)) {
                    flags.add("-userconfigfile");
                    flags.add(userConfigFile);
                    flags.add("-userkeyfile");
                    flags.add(userKeyFile);
                } else {
                    getLog().info("Need username and password.");
                    // This exception is caught below and passed to handleDeployerException, so
                    // with failOnError false it becomes only a warning.
                    throw new MojoExecutionException("Needs a username and password.");
                }
            }
            flags.add("-" + action);

            if (name != null) {
                flags.add("-name");
                flags.add(name);
            }
            // A missing source stops the deploy, with the same failOnError handling as any other
            // error.
            if (source == null) {
                getLog().info("Needs a source file for deployment.");
                throw new MojoExecutionException("Deployment source artifact needs a valid location. "
                        + "Location can be either maven repository or a local file path.");
            } else {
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
            // upload, external_stage, stage and nostage are each added on their own; conflicting
            // combinations are passed through as given.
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
            // -1 means "not set". Any other value, including 0, is passed to the Deployer.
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

            if (id != null) {
                flags.add("-id");
                flags.add(id);
            }

            if (advanced) {
                flags.add("-advanced");
            }

            if (debug) {
                flags.add("-debug");
            }

            if (examples) {
                flags.add("-examples");
            }

            if (noversion) {
                flags.add("-noversion");
            }

            if (nowait) {
                flags.add("-nowait");
            }

            if (purgetasks) {
                flags.add("-purgetasks");
            }
            if (remote) {
                flags.add("-remote");
            }

            if (verbose) {
                flags.add("-verbose");
            }
            if (version) {
                flags.add("-version");
            }
            if (timeout != -1) {
                flags.add("-timeout");
                flags.add(timeout + "");
            }

            String[] args = getArgs(flags);

            if (verbose) {
                printFlags(args);
            }
            // The Deployer is still invoked after this warning.
            if (examples) {
                printExamplesHeader();
            }

            // Runs weblogic.Deployer by class name through its mainWithExceptions entry point.
            invokeMain("weblogic.Deployer", args, "mainWithExceptions");

        } catch (Exception e) {
            // Every exception, including the validation errors thrown above, goes through
            // failOnError handling.
            handleDeployerException(e);
        }
    }


}
