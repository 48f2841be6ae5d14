package weblogic.tools.maven.plugins.deploy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

import weblogic.tools.maven.plugins.ClasspathMojo;
import weblogic.tools.maven.plugins.annotations.Mojo;
import weblogic.tools.maven.plugins.annotations.Parameter;

/**
 * Abstract base holding the weblogic.Deployer options. Subclasses set action and build the flag
 * list from these fields.
 */
@Mojo(goal = "deployer",
        description = "To deploy a weblogic server application (supports all formats WAR,JAR etc..)")
public abstract class DeployerMojo extends ClasspathMojo {

    /**
     * The list of flags/arguments to be passed to the Deployer.
     */
    List flags = null;

    /**
     * Only one level of cause is examined. When a cause exists, its text is used and the outer
     * message is ignored, even if the cause's message is blank. A null or whitespace-only message
     * falls back to toString(). For example, a bare NullPointerException cause yields
     * "java.lang.NullPointerException".
     */
    protected String getExceptionMsg(Exception e) {

        Throwable t = e.getCause();
        String msg = null;
        if (t != null) {
            msg = t.getMessage();
            if (msg == null || msg.trim().length() == 0) {
                msg = t.toString();
            }
        } else {
            msg = e.getMessage();
            if (msg == null || msg.trim().length() == 0) {
                msg = e.toString();
            }
        }
        return msg;
    }


    /**
     * Boolean value to force the Mojo to fail the build upon encountering  an error if it would otherwise just log the error
     */
    @Parameter(expression = "${failOnError}", required = false, defaultValue = "true", description = "Boolean value to force the Mojo to fail the build upon encountering  an error if it would otherwise just log the error")
    protected boolean failOnError;

    /**
     * The -adminurl value must specify the listen address and listen port of the Administration Server.
     */
    @Parameter(expression = "${adminurl}", description = "The -adminurl value must specify the listen address and listen port of the Administration Server.")
    protected String adminurl;

    /**
     * Administrator username
     */
    @Parameter(expression = "${user}", description = "Administrator username")
    protected String user;

    /**
     * Password of the Administrator user.
     */
    @Parameter(expression = "${password}", description = "Password of the Administrator user.")
    protected String password;


    /**
     * Location of a user configuration file to use for the administrative username and password. Instead of using user and password directly.
     */
    @Parameter(expression = "${userconfigfile}", description = "Location of a user configuration file to use for the administrative username and password. Instead of using user and password directly.")
    protected String userConfigFile;


    /**
     * Specifies the location of a user key file to use for encrypting and decrypting the username and password stored in a user configuration file.
     */
    @Parameter(expression = "${userkeyfile}", description = "Specifies the location of a user key file to use for encrypting and decrypting the username and password stored in a user configuration file.")
    protected String userKeyFile;

    /**
     * The address of the artifact. This can be one of the following -  1.) A file or directory on the local system, can be an exploded archive 2.) A ':' separated maven coordinates of the form (groupId:artifactId:packaging:classifier:version)
     */
    @Parameter(expression = "${source}", defaultValue="${project.build.directory}/${project.build.finalName}.${project.packaging}", description = "The address of the artifact. This can be one of the following - " +
            "1.) A file or directory on the local system, can be an exploded archive " +
            "2.) A ':' separated maven coordinates of the form (groupId:artifactId:packaging:classifier:version)")
    protected String source;

    /**
     * Specifies the deployment name to assign to a newly-deployed application or stand-alone module.
     */
    @Parameter(expression = "${name}", description = "Specifies the deployment name to assign to a newly-deployed application or stand-alone module.")
    protected String name;

    /**
     * Print advanced usage options.
     */
    @Parameter(expression = "${advanced}", description = "Print advanced usage options.")
    protected boolean advanced;

    /**
     * Display debug level messages to the standard output.
     */
    @Parameter(expression = "${debug}", defaultValue = "false", description = " Display debug level messages to the standard output.")
    protected boolean debug;

    /**
     * Displays example usage of this tool.
     */
    @Parameter(expression = "${examples}", description = "Displays example usage of this tool.")
    protected boolean examples;

    /**
     * Indicates that weblogic.Deployer should ignore all version related code paths on the Administration Server.
     */
    @Parameter(expression = "${noversion}", defaultValue = "false", description = "Indicates that weblogic.Deployer should ignore all version related code paths on the Administration Server.")
    protected boolean noversion;

    /**
     * This option is used to initiate multiple tasks and then monitor them later with the -list action.
     */
    @Parameter(expression = "${nowait}", description = "This option is used to initiate multiple tasks and then monitor them later with the -list action.")
    protected boolean nowait;

    /**
     * Flush out deploymenttasks that are retired java weblogic.Deployer -adminurl url -username username -password password -purgetasks
     */
    @Parameter(expression = "${purgetasks}", description = "Flush out deploymenttasks that are retired java " +
            "weblogic.Deployer -adminurl url -username username -password password -purgetasks")
    protected boolean purgetasks;

    /**
     * Indicates that the tool is not running on the same machine as the admin server and the "-source" path is the actual path on the server. By default, this tool assumes any "-source" path to be valid on the local machine. In that case, the "-upload" option must be used if the tool needs to copy the application over to the admin server.
     */
    @Parameter(expression = "${remote}", description = "Indicates that the tool is not running on the same machine as " +
            "the admin server and the \"-source\" path is the actual path on the server. By default, " +
            "this tool assumes any \"-source\" path to be valid on the " +
            "local machine. In that case, the \"-upload\" option must be used if the tool needs to copy the application over to the admin server.")
    protected boolean remote;

    /**
     * Maximum time, in seconds, to wait for the deployment task to complete.
     */
    @Parameter(expression = "${timeout}", defaultValue = "-1", description = "Maximum time, in seconds, to wait for the deployment task to complete.")
    protected Integer timeout;

    /**
     * Displays additional status during the deployment process.
     */
    @Parameter(expression = "${verbose}", defaultValue = "false", description = "Displays additional status during the deployment process.")
    protected boolean verbose;

    /**
     * Prints version information.
     */
    @Parameter(expression = "${version}", description = "Prints version information.")
    protected boolean version;

    /**
     * Indicates that the user wants to copy the application in the server staging area externally or using a third-party tool.When specified, WebLogic Server looks for the application under "StagingDirectoryName (of target server)/applicationName." 
     */
    @Parameter(expression = "${external_stage}", defaultValue = "false", description = "Indicates that the user wants to copy the application in the server " +
            "staging area externally or using a third-party tool.When specified, WebLogic Server looks for the application under \"StagingDirectoryName " +
            "(of target server)/applicationName.\" ")
    boolean external_stage;


    /**
     * Indicates that the application needs to be copied into the target server staging area before deployment. Default: "nostage" for admin server and "stage" for managed server targets.
     */
    @Parameter(expression = "${stage}", description = "Indicates that the application needs to be copied into the " +
            "target server staging area before deployment. Default: \"nostage\" for admin server and \"stage\" " +
            "for managed server targets.")
    protected boolean stage;


    /**
     * Optional client supplied unique identifier for the deployment task.
     */
    @Parameter(expression = "${id}", description = "Optional client supplied unique identifier for the deployment task.")
    protected String id;


    /**
     * This application will not be staged and deployed from the source location. When specified, the application must be available at the location provided in the "-source" option on all target servers. Default: "nostage" for admin server and "stage" for managed server targets.
     */
    @Parameter(expression = "${nostage}", description = "This application will not be staged and deployed from the source " +
            "location. When specified, the application must be available at the location provided in " +
            "the \"-source\" option on all target servers. Default: \"nostage\" for admin server and " +
            "\"stage\" for managed server targets.")
    protected boolean nostage;

    /**
     * A comma separated list of targets for the current operation. If not specified, all configured targets are used. For a new application, the default target is the administration server.
     */
    @Parameter(expression = "${targets}", description = "A comma separated list of targets for "
            + "the current operation. If not specified, all configured targets are used. "
            + "For a new application, the default target is the administration server.")
    protected String targets;

    /**
     * <The retirement timeout in seconds> The retirement timeout in seconds for timeout retirement policy. If not specified, graceful retirement policy is assumed.
     */
    @Parameter(expression = "${retiretimeout}", defaultValue = "-1", description = "<The retirement timeout in seconds> The retirement timeout in seconds for timeout retirement policy. If not specified, graceful retirement policy is assumed.")
    protected Integer retiretimeout;

    /**
     * <The RMI grace period in seconds> Grace period for RMI requests during graceful shutdown. Can be used with -graceful option only. Default is no grace period.
     */
    @Parameter(expression = "${rmiGracePeriod}", defaultValue = "-1", description = "<The RMI grace period in seconds> Grace period for RMI requests during graceful shutdown. Can be used with -graceful option only. Default is no grace period.")
    protected Integer rmiGracePeriod;

    /**
     * The deployer action, passed to the Deployer as "-" + action
     */
    @Parameter(expression = "${action}")
    protected String action;


    /**
     * Causes the specified source file(s)  to be transferred to the administration  server. This is used when the Deployer tools  is not being used on the same machine as the  administration server or the user does not  otherwise have access to place the targeted  files on the administration server.
     */
    @Parameter(expression = "${upload}", defaultValue = "false", description = "Causes the specified source file(s)  " +
            "to be transferred to the administration  " +
            "server. This is used when the Deployer tools  " +
            "is not being used on the same machine as the  " +
            "administration server or the user does not  " +
            "otherwise have access to place the targeted  " +
            "files on the administration server.")
    protected boolean upload;

    /**
     * <Deployment plan path> Specifies location of deployment plan.
     */
    @Parameter(expression = "${plan}", description = "<Deployment plan path> Specifies location of deployment plan.")
    protected String plan;

    /**
     * <deployment plan version> The version identifier of the deployment plan. If not specified, the currently active version of the applications deployment plan is assumed.
     */
    @Parameter(expression = "${planversion}", description = " <deployment plan version> The version identifier of the deployment plan. If not specified, the currently active version of the applications deployment plan is assumed.")
    protected String planversion;

    /**
     * The administration mode. If not specified, production mode is assumed.
     */
    @Parameter(expression = "${adminmode}", defaultValue = "false", description = " The administration mode. If not specified, production mode is assumed.")
    protected boolean adminmode;

    /**
     * <application version> The version identifier of the application. If not specified, the currently active version of the application is assumed.
     */
    @Parameter(expression = "${appversion}", description = "<application version> The version identifier of the application. If not specified, the currently active version of the application is assumed.")
    protected String appversion;

    /**
     * Graceful shutdown. If not specified, force shutdown is assumed.
     */
    @Parameter(expression = "${graceful}", description = " Graceful shutdown. If not specified, force shutdown is assumed.")
    protected boolean graceful;

    /**
     * Ignore pending HTTP sessions during graceful shutdown. Can be used with -graceful option only. Default is false.
     */
    @Parameter(expression = "${ignoresessions}", description = " Ignore pending HTTP sessions during graceful shutdown. Can be used with -graceful option only. Default is false.")
    protected boolean ignoresessions;


    /**
     * <DDOnly|CustomRoles|CustomRolesAndPolicies|Advanced> Security model to be used for this deployment.
     */
    @Parameter(expression = "${securityModel}", description = "<DDOnly|CustomRoles|CustomRolesAndPolicies|Advanced> Security model to be used for this deployment.")
    protected String securityModel;

    /**
     * Indicates that the unit being deployed is a library. This option is required when the application is a library.
     */
    @Parameter(expression = "${library}", defaultValue = "false", description = " Indicates that the unit being deployed is a library. " +
            "This option is required when the application is a library.")
    protected boolean isLibrary;

    /**
     * <library specification version> Specifies the specification version of the library, if it is not present in the manifest. Requires the -library option.
     */
    @Parameter(expression = "${libspecver}", description = "<library specification version> Specifies the " +
            "specification version of the library, if it is not present in the manifest. " +
            "Requires the -library option.")
    protected String libSpecVer;

    /**
     * <library implementation version> Specifies the implementation version of the library, if it is not present in the manifest. Requires the -library option.
     */
    @Parameter(expression = "${libimplver}", description = "<library implementation version> Specifies the " +
            "implementation version of the library, if it is not present in the manifest. Requires the -library option.")
    protected String libImplVer;

    /**
     * <submod@mod-jms.xml@target | submoduleName@target> SubModule level targets for JMS Modules.
     */
    @Parameter(expression = "${submoduletargets}", description = "<submod@mod-jms.xml@target | submoduleName@target> " +
            "SubModule level targets for JMS Modules.")
    protected String submoduletargets;


    /**
     * Used to indicate the deployment operation will utilize an existing lock on the domain already acquired by the same user. This is useful when the user is employing multiple deployment tools simultaneously and one of them has acquired a lock on the domain configuration.
     */
    @Parameter(expression = "${usenonexclusivelock}", defaultValue = "false", description = "Used to indicate the deployment operation will utilize an existing lock on the " +
            "domain already acquired by the same user. This is useful when the user is employing multiple " +
            "deployment tools simultaneously and one of them has acquired a lock on the domain configuration.")
    protected boolean usenonexclusivelock;


    /**
     * Force undeploy all application versions irrespective of in-flight work. Can be used with -allversions option only. Default is false.
     */
    @Parameter(expression = "${allversions}", defaultValue = "false", description = "Force undeploy all application versions irrespective of in-flight work. Can be used with -allversions option only. Default is false.")
    protected boolean allversions;

    /**
     * Enables validation of security data.
     */
    @Parameter(expression = "${enableSecurityValidation}", defaultValue = "false", description = "Enables validation of security data.")
    protected boolean enableSecurityValidation;

    /**
     * Causes the server to remove the files that are specified in the file list and leave the application activated. This option is valid only for unarchived Web applications.
     */
    @Parameter(expression = "${delete_files}", description = " Causes the server to remove the files " +
            "that are specified in the file list and leave the application " +
            "activated. This option is valid only for unarchived Web applications.")
    protected String deleteFiles;


    /**
     * Each subclass decides which action it runs and which of these fields it turns into flags.
     */
    public abstract void execute() throws MojoExecutionException, MojoFailureException;

    /**
     * Appends the flags of the goal's own options, which follow "-" + action.
     */
    protected abstract void addActionFlags(List flags) throws MojoExecutionException;

    /**
     * Runs weblogic.Deployer for the action: -noexit, the connection and credential flags,
     * "-" + action, the goal's own flags, then the general options.
     */
    protected void runDeployer(String action) throws MojoExecutionException, MojoFailureException {
        preExecute();
        // Any configured action is overwritten here.
        this.action = action;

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

            addActionFlags(flags);

            addFlag(flags, "-id", id);
            addFlag(flags, "-advanced", advanced);
            addFlag(flags, "-debug", debug);
            addFlag(flags, "-examples", examples);
            addFlag(flags, "-noversion", noversion);
            addFlag(flags, "-nowait", nowait);
            addFlag(flags, "-purgetasks", purgetasks);
            addFlag(flags, "-remote", remote);
            addFlag(flags, "-verbose", verbose);
            addFlag(flags, "-version", version);
            addTimeFlag(flags, "-timeout", timeout);

            // The delete_files list is appended only for the redeploy action.
            String[] args = getDeployerArgs(flags);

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

    /**
     * Adds the flags that name the application version and its targets.
     */
    protected void addAppFlags(List flags) {
        addFlag(flags, "-name", name);
        addFlag(flags, "-appversion", appversion);
        addFlag(flags, "-planversion", planversion);
        addFlag(flags, "-targets", targets);
        addFlag(flags, "-submoduletargets", submoduletargets);
    }

    /**
     * Adds the option followed by its value where the value is set.
     */
    protected static void addFlag(List flags, String option, String value) {
        if (value != null) {
            flags.add(option);
            flags.add(value);
        }
    }

    /**
     * Adds the option where it is true.
     */
    protected static void addFlag(List flags, String option, boolean on) {
        if (on) {
            flags.add(option);
        }
    }

    /**
     * Adds the option followed by its value unless the value is -1, which means "not set".
     */
    protected static void addTimeFlag(List flags, String option, Integer seconds) {
        if (seconds != -1) {
            flags.add(option);
            flags.add(seconds + "");
        }
    }

    /**
     * Get the source argument for the deployer
     */
    protected void getSourceParameter(List flags) throws MojoExecutionException {
        // The pattern must match the whole string, and \S also matches ':', so any value with at
        // least two colons and no whitespace is treated as Maven coordinates. For example,
        // "org.example:app:war:1.0" and the five-part form both match. "C:\apps\app.war" has only
        // one colon, so it takes the file branch. A path that contains a space never matches.
        if (source.matches("\\S+:\\S+:\\S+")) {
            getLog().info("Source is a maven artifact. Downloading the external artifact to the " +
                    "local repository and using this artifact to deploy to server.");
            flags.add("-source");

            // The Deployer receives the absolute path of the resolved local file, not the
            // coordinates.
            flags.add(getArtifactFromRepo(source).getAbsolutePath());
        } else {
            // substring(2) drops the '~' and the character after it, which is assumed to be a
            // separator. For example, "~/apps/app.war" becomes user.home + SEP + "apps/app.war",
            // and "~" alone becomes user.home + SEP. The expanded path is written back into
            // source, so later reads see it.
            if (source.startsWith("~")) {
                source = System.getProperty("user.home")
                        + SEP + source.substring(Math.min(2, source.length()));
            }
            File srcFile = new File(source);
            // exists() also accepts directories, so an exploded archive passes. Coordinates are
            // never checked here, because the artifact branch above returns without reaching this
            // check.
            if (!srcFile.exists()) {
                throw new MojoExecutionException("Invalid file. Please provide an existing fully "
                        + "qualified path of the file.");
            }
            flags.add("-source");
            flags.add(source);
        }
    }

    /**
     * The arguments for the Deployer, with the delete_files list appended for redeploy
     */
    protected String[] getDeployerArgs(List flags) {

        // Copies the list so the caller's flags are left unchanged.
        List args = new ArrayList(flags);

        boolean isRedeployAction = "redeploy".equals(action);

        // delete_files is used only when action is "redeploy"; for any other action it is ignored.
        // Its tokens go after all other flags. For example, "a.jsp, b.html" adds "a.jsp" and then
        // "b.html".
        if (deleteFiles != null && isRedeployAction) {
            args.addAll(splitDeltaFiles(deleteFiles));
            return (String[]) args.toArray(new String[args.size()]);
        } else {
            return (String[]) args.toArray(new String[args.size()]);
        }
    }

    /**
     * print examples header
     */
    protected void printExamplesHeader() {
        // A warning only; it does not stop the Deployer from being invoked.
        getLog().warn("Due to \"examples\" parameter, deployer will show usage only");
    }

    /**
     * With failOnError false, the error is only logged as a warning and this returns normally, so
     * the goal succeeds. With true, the original exception is kept as the cause.
     */
    protected void handleDeployerException(Exception e) throws MojoExecutionException {

        if (failOnError) {
            throw new MojoExecutionException(getExceptionMsg(e), e);
        } else {
            getLog().warn(getExceptionMsg(e));
        }
    }

    /**
     * Split the delta files on commas and spaces and get the list
     */
    private List splitDeltaFiles(String givenDelta) {

        // StringTokenizer treats each space or comma as a delimiter and never returns empty
        // tokens. For example, "a.jsp,, b.jsp" yields ["a.jsp", "b.jsp"]. Empty input, or input
        // made only of delimiters, yields an empty list. Tabs are not delimiters.
        List allSplits = new ArrayList();
        StringTokenizer st = new StringTokenizer(givenDelta, " ,");
        while (st.hasMoreTokens()) {
            allSplits.add(st.nextToken());
        }

        return allSplits;
    }

}
