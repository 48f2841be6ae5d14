package weblogic.tools.maven.plugins;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.factory.ArtifactFactory;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.resolver.ArtifactNotFoundException;
import org.apache.maven.artifact.resolver.ArtifactResolutionException;
import org.apache.maven.artifact.resolver.ArtifactResolver;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

import weblogic.tools.maven.plugins.annotations.Mojo;
import weblogic.tools.maven.plugins.annotations.Parameter;
import weblogic.tools.maven.plugins.compile.AppcMojo;
import weblogic.tools.maven.plugins.configure.DomainGeneratorMojo;
import weblogic.tools.maven.plugins.configure.RunScriptMojo;
import weblogic.tools.maven.plugins.configure.VersionMojo;
import weblogic.tools.maven.plugins.configure.WLSTMojo;
import weblogic.tools.maven.plugins.control.StartServerMojo;
import weblogic.tools.maven.plugins.control.StopServerMojo;
import weblogic.tools.maven.plugins.deploy.DeployAppMojo;
import weblogic.tools.maven.plugins.deploy.ListAppsMojo;
import weblogic.tools.maven.plugins.deploy.RedeployAppMojo;
import weblogic.tools.maven.plugins.deploy.StartAppMojo;
import weblogic.tools.maven.plugins.deploy.StopAppMojo;
import weblogic.tools.maven.plugins.deploy.UndeployAppMojo;
import weblogic.tools.maven.plugins.deploy.UpdateAppMojo;
import weblogic.tools.maven.plugins.install.InstallMojo;
import weblogic.tools.maven.plugins.install.UninstallMojo;

/**
 *
 * BaseMojo is an abstract class which defines the most common maven parameters
 * plus helper methods.
 *
 */
public abstract class BaseMojo extends AbstractMojo {

    /** Constant used for new line. */
    public static final String CRLF = System.getProperty("line.separator");

    /** Constant defining whether the OS is Windows. */
    public static final boolean OS_WIN = File.separatorChar  =='\\';

    /** Constant used for file separator. */
    public static final String SEP = File.separator;

    /** Constant used for JVM path separator */
    public static final String PATH_SEP = File.pathSeparator;

    /** Prefix of wlserver folder in a WLS Installation */
    private static final String WL_HOME_PREFIX = "wlserver";

    /** Path of weblogic.jar file. This path needs to be prefixed with WLS Installation Folder. */
    protected static final String WEBLOGIC_JAR_PATH = SEP + "server" + SEP + "lib" + SEP + "weblogic.jar";

    /** The location of the features folder which contains server module jars. */
    protected static final String FEATURES_DIR = "modules" + SEP + "features";

    /** The prefix of the jar which contains server modules such as jars defined in modules/features folder.*/
    protected static final String SERVER_MODULES_JAR_PREFIX = "weblogic.server.modules_";



    /** Contains all the public mojo classes supported by the WLS Maven plugin. */
    public static final Class[] PUBLIC_MOJOS =
    {
        AppcMojo.class,
        DeployAppMojo.class,
        DomainGeneratorMojo.class,
        HelpMojo.class,
        InstallMojo.class,
        ListAppsMojo.class,
        RedeployAppMojo.class,
        RunScriptMojo.class,
        StartAppMojo.class,
        StartServerMojo.class,
        StopAppMojo.class,
        StopServerMojo.class,
        UndeployAppMojo.class,
        UninstallMojo.class,
        UpdateAppMojo.class,
        VersionMojo.class,
        WLSTMojo.class

    };

    @Parameter(description = "The home directory for Oracle WebLogic Server or Fusion Middleware installation. Required unless WLS was installed in the default location selected by the WLS Maven Plugin's install goal.",
            defaultValue = "${basedir}/Oracle/Software",
            expression = "${middlewareHome}"
    )
    public String middlewareHome;

    @Parameter(description = "Location of the WLS install. It can be an absolute path or relative to the 'middlewareHome'. This setting is optional, in the case where the defaults are used and the 'weblogicHome' is a child folder of 'middlewareHome'. If the user has more than one WebLogic Home, or if it is not a child folder of 'middlewareHome'it is mandatory to provide this value.",
                    expression="${weblogicHome}", required = false)
    public String weblogicHome;

    @Parameter(
            description = "Location of WLS domain",
            expression = "${domainHome}",
            defaultValue = "${basedir}/Oracle/Domains/mydomain"
    )
    public String domainHome;

    /** The maven local repository */
    @Parameter(description = "The absolute path of a local maven repository.",
               required = true,
               expression = "${localRepository}")
    public ArtifactRepository localRepository;

    /** The list of remote repositories available to the project which is being
     * built by WLMP. */
    @Parameter(description = "The location of a internal repository. This can be either using http protocol or a intranet location repo. The remote repositories is a list of remote repositories.",
               expression = "${project.remoteArtifactRepositories}")
    public List remoteRepositories;

    /** Artifact Factory. */
    @Parameter(description = "The artifactFactory is used to locate an artifact with a groupId:artifactId:artifactName:version in the remote Repository as provided by the remoteRepsitories parameter.",
               component = true,
               readonly = true)
    public ArtifactFactory artifactFactory;

    /** Artifact Resolver is used to download an artifact from the remote repository. */
    @Parameter(description = "Artifactresolver resolves the artifact from the remote repository. Downloads an updated version of the artifact if present in the remote repo.",
               component = true,
               readonly = true)
    public ArtifactResolver artifactResolver;

    /**
     * This method is invoked first before any WLS Mojo goal is run. This method verifies
     * that middlewareHome exists and adjusts middlewareHome and domainHome so that they work on
     * different operating systems. Also since the user might prefer to use a tilde instead of specifying
     * the full path, this method alters it to reflect that.
     * @throws org.apache.maven.plugin.MojoExecutionException Generic Exception
     * @throws org.apache.maven.plugin.MojoFailureException Generic Failure.
     */
    protected void preExecute() throws MojoExecutionException, MojoFailureException {

        // The tilde stands for user.home, so "~/Oracle/Software" becomes the user.home value +
        // SEP + "Oracle/Software", and "~" alone user.home.
        if (middlewareHome.startsWith("~")) {
            middlewareHome = new File(System.getProperty("user.home"),
                    middlewareHome.substring(1)).getPath();
        }

        // middlewareHome must exist before anything else runs, so the banner below is only shown
        // once this check has passed.
        File mw = new File(middlewareHome);
        if (!mw.exists()) {
            throw new MojoFailureException("Cannot find MW_HOME at location....." + mw.getAbsolutePath() +
                ". You must define the middlewareHome parameter for the Maven goal.");
        }
        // middlewareHome is made absolute before its slashes are converted. domainHome is only
        // converted and never checked for existence.
        middlewareHome = fixWindowsPath(mw.getAbsolutePath());
        domainHome = fixWindowsPath(domainHome);

        displayMojoBanner();

        getLog().debug("MiddlewareHome value " + middlewareHome);
        getLog().debug("DomainHome " + domainHome);
    }

    /**
     * This method which is used to change the forward slashes to backslashes in a path
     * which is developed under linux so that it works with windows.
     * @param pathIn The path which needs to be modified.
     * @return The path whose character slashes are windows-ready.
     */
    protected String fixWindowsPath(String pathIn) {

        // On non-Windows systems every input, including null, comes back unchanged.
        if (!OS_WIN) return pathIn;

        if (pathIn == null) return null;

        return pathIn.replace('/', '\\');
    }

    /**
     * The toString method of Mojo.
     * {@inheritDoc}
     */
    public String toString() {
        return "middlewareHome:" + middlewareHome + " weblogicHome:" + weblogicHome + " domainHome:" +
                domainHome;
    }

    /**
     * Get the path to WL Home. This method figures out the WL Home by using the middlewareHome if the weblogicHome
     * parameter is not defined. It also checks to make sure the path to WL Home which is returned is valid (under it
     * there exists a weblogic.jar). If this method cannot deduce the WL Home it throws an exception.
     *
     * @return A file object which points to a valid WL Home path.
     * @throws MojoFailureException
     */
    protected File getWLHomePath() throws MojoFailureException {

        // The path found here is accepted only if it exists and contains server/lib/weblogic.jar.
        // Otherwise the error is logged and a MojoFailureException is thrown, so this never
        // returns null.
        File wh = getWLHomePathNoVerification();

        if (wh != null && wh.exists()) {
            // This is a plain string join because WEBLOGIC_JAR_PATH already starts with SEP.
            String pathToWLJar = wh.toString() + WEBLOGIC_JAR_PATH;
            File wlJar = new File(pathToWLJar);
            if (!wlJar.exists()) {
                getLog().error("The location of WebLogic home is not valid. Please ensure the 'weblogicHome' is " +
                        "properly setup.");

                throw new MojoFailureException("Invalid weblogicHome, cannot find: " + pathToWLJar);
            }
            return wh;
        }
        getLog().error("The weblogicHome could not be located. Please ensure the 'weblogicHome' is properly " +
                "setup.");
        throw new MojoFailureException("Cannot find 'weblogicHome' - " + weblogicHome);
    }

    /**
     * Get the location of WLS Home and return the location without verification.
     * @return A file which points to the location of weblogicHome without validating its presence.
     * @throws MojoFailureException
     */
    protected File getWLHomePathNoVerification() throws MojoFailureException {

        File mw = new File(middlewareHome);
        File wh = null;
        // An explicit weblogicHome is tried first as given (absolute, or relative to the working
        // directory), then under middlewareHome. The second form is returned even if it does not
        // exist, and callers that need it verified use getWLHomePath.
        if (weblogicHome != null) {
            wh = new File(weblogicHome);
            if (!wh.exists()) {
                wh = new File(mw, weblogicHome);
            }
        }
        else {

            // Only direct children of middlewareHome are scanned. Exactly one name starting with
            // "wlserver" is accepted, none gives null, and a second match fails.
            String [] files = mw.list();
            for (String f : files) {
                if (f.startsWith(WL_HOME_PREFIX)) {
                    if (wh != null) {
                        throw new MojoFailureException("Cannot automatically figure out WL_HOME as more than one " +
                        "WL_HOME is present. Please define 'weblogicHome' parameter");
                    }
                    wh = new File(mw, f);
                }
            }
        }
        return wh;
    }

    /**
     * Gets the absolute path of weblogic.server.modules jar located under the modules folder
     * of the WLS installation.
     *
     * @return The full absolute path of weblogic.server.modules jar or null if it is not present.
     * @throws MojoFailureException
     */
    protected String getServerFeatureJarPath() throws MojoFailureException {

        // The features folder is looked up under middlewareHome, not under the WebLogic home.
        File featuresDir = new File(middlewareHome, FEATURES_DIR);
        if (!featuresDir.exists()) {
            throw new MojoFailureException("Cannot locate '" + FEATURES_DIR + "' folder under - " +
                    middlewareHome);
        }
        String [] files = featuresDir.list();
        // The first name with the modules-jar prefix wins. File.list gives no order, so if several
        // jars match, any one of them may be returned.
        for (String f : files) {
            if (f.startsWith(SERVER_MODULES_JAR_PREFIX)) return new File(featuresDir, f).getAbsolutePath();
        }
        return null;
    }

    public static Class getMojoClass(String goalName) {
        for (Class c : PUBLIC_MOJOS ) {
            Mojo m = (Mojo) c.getAnnotation(Mojo.class);
            if (m != null && m.goal().equals(goalName)) return c;
        }
        return null;
    }

    public static List<Mojo> getSupportedMojos() {
        List<Mojo> mojos = new ArrayList<Mojo>();
        for (Class c : PUBLIC_MOJOS) {
            mojos.add((Mojo)c.getAnnotation(Mojo.class));
        }
        return mojos;
    }

    /**
     * A null goal returns help for every public mojo in PUBLIC_MOJOS order. An unknown goal
     * returns an error text instead of throwing.
     */
    public static String getHelp(String goal, boolean detail) {
        StringBuilder sb = new StringBuilder();
        if (goal == null) {
            for (Class c: PUBLIC_MOJOS) {
                sb.append(getHelp(c, detail));
            }
        }
        else {
            Class mojoCls = getMojoClass(goal);
            if (mojoCls == null) {
                return "Error: Cannot locate mojo class for goal: " + goal;
            }
            sb.append(getHelp(mojoCls, detail));
        }
        return sb.toString();
    }

    public static String getHelp(Class mojoClass, boolean detail) {
        if (mojoClass == null) return "Cannot locate mojo";

        StringBuilder sb = new StringBuilder();
        Mojo m = (Mojo) mojoClass.getAnnotation(Mojo.class);
        sb.append(m.goal()).append(":").append(CRLF);
        appendDescription(sb, 2, m.description()).append(CRLF);

        if (!detail) return sb.toString();

        sb.append("  Available Parameters:").append(CRLF);
        String[] incs = m.includeParameters();
        Set includes = new HashSet();
        for (String x : incs) {
            includes.add(x);
        }

        // Superclass parameters are listed only when the mojo includes them explicitly
        Class clz = mojoClass;
        // The walk stops at the first superclass that is not a BaseMojo, so AbstractMojo fields
        // are never inspected. getDeclaredFields gives no fixed order, so parameter order may
        // vary.
        while (BaseMojo.class.isAssignableFrom(clz)) {
            if (!clz.equals(mojoClass)) {
                for (Field f : clz.getDeclaredFields()) {
                    if (!includes.contains(f.getName())) continue;
                    Parameter p = f.getAnnotation(Parameter.class);
                    if (p != null) {
                        sb.append(CRLF).append("    ").append(f.getName()).append(":").append(CRLF);
                        appendDescription(sb, 6, p.description());
                    }
                }
            }
            else {
                for (Field f : clz.getDeclaredFields()) {
                    Parameter p = f.getAnnotation(Parameter.class);
                    if (p != null) {
                        sb.append(CRLF).append("    ").append(f.getName()).append(":").append(CRLF);
                        appendDescription(sb, 6, p.description());
                    }
                }
            }
            clz = clz.getSuperclass();
        }
        sb.append(CRLF);

        return sb.toString();
    }

    /**
     * Wraps text so each line, including its indent, stays within 78 characters. For example,
     * indent 6 leaves a limit of 72 measured from column 0.
     */
    private static StringBuilder appendDescription(StringBuilder sb, int indent, String desc) {
        for (String s: split(indent, desc, 78 - indent, 16)) {
            sb.append(String.format("%-" + indent + "s", s)).append(CRLF);
        }
        return sb;
    }

    /**
     * Words are split on single whitespace characters, so runs of spaces produce empty tokens,
     * which are skipped below.
     */
    private static List<String> split(int indent, String s, int maxLen, int adjust) {
        List<String> lines = new ArrayList<String>();
        StringBuilder line = getLine(indent);

        String[] words = s.split("\\s");
        int wordIdx = 0;
        String word = null;
        while (wordIdx < words.length) {
            // We need to get a word if we don't have one or if the last one was consumed
            if (word == null || word.isEmpty()) {
                word = words[wordIdx++];
                if (word.isEmpty()) {
                    continue;
                }
            }

            // Word can fit
            int wordLen = word.length();
            // The comparison is strict because a trailing space is appended after each word.
            if (wordLen < maxLen - line.length()) {
                line.append(word).append(" ");
                word = null;
            } else {
                // Word needs to be hyphenated
                if (maxLen - line.length() > adjust) {
                    // Hyphenating only when more than 'adjust' columns remain avoids tiny
                    // fragments; otherwise the whole word moves to a fresh line. Example: maxLen
                    // 72 and line length 40 leave 32 columns, so a 40-character word gives 31
                    // characters plus "-" (the line ends at 72) and carries 9 characters forward.
                    int breakIndex = maxLen - 1 - line.length();
                    line.append(word.substring(0, breakIndex)).append("-");
                    word = word.substring(breakIndex);
                }
                lines.add(line.toString());

                line = getLine(indent);
            }
        }

        // A word still pending when the input runs out (a hyphenated tail or a word pushed to a
        // new line) is appended without a width check. The last line is always added, even when it
        // holds only the indent.
        if (word != null) {
            line.append(word);
        }
        lines.add(line.toString());

        return lines;
    }

    private static StringBuilder getLine(int indent) {
        if (indent == 0) return new StringBuilder();

        // Formatting a single space to width indent gives exactly indent spaces, for example 6.
        return new StringBuilder(String.format("%" + indent + "s", " "));
    }

    protected String getGoalName() {
        Mojo m  = getClass().getAnnotation(Mojo.class);
        if (m != null) return m.goal();
        return null;
    }

    /**
     * This method downloads an artifact, such as the WebLogic distribution, from a maven repository.
     *
     * @param artifactLocation  The 'artifactLocation' parameter as configured in the plugin configuration
     * @return                  The resolved artifact file
     *
     * @throws MojoExecutionException
     */
    protected File getArtifactFromRepo(String artifactLocation) throws MojoExecutionException {

        // Coordinates are groupId:artifactId[:type[:classifier]]:version, with the version always
        // last. "g:a:v" gives type jar and an empty classifier, "g:a:zip:v" gives type zip, and
        // "g:a:zip:c:v" adds classifier c. Parts beyond the fifth are ignored.
        String[] coordinates = artifactLocation.split (":");
        if (coordinates.length < 3) {
            throw new MojoExecutionException("Artifact not a valid maven artifact");
        }

        String groupId = coordinates[0];
        String artifactId = coordinates[1];
        String version = coordinates[coordinates.length-1];
        String type = "jar";
        String classifier = "";

        if (coordinates.length > 3) {
            type = coordinates[2];
        }

        if (coordinates.length > 4) {
            classifier = coordinates[3];
        }

        Artifact distribution = artifactFactory.createArtifactWithClassifier (
           groupId,
           artifactId,
           version,
           type,
           classifier);

        try {
            // Resolution sets the artifact's file and searches the remote repositories, with the
            // local repository as the download target. Both failure types are rethrown as
            // MojoExecutionException.
            artifactResolver.resolve(distribution, remoteRepositories, localRepository);
        }
        catch (ArtifactResolutionException are) {
            throw new MojoExecutionException("Unable to resolve artifact", are);
        }
        catch (ArtifactNotFoundException anfe) {
            throw new MojoExecutionException("Artifact not found", anfe);
        }
        return distribution.getFile();
    }

    public void displayMojoBanner() {
        String hline = "++====================================================================++";
        String mojo = String.format("wls-maven-plugin: %s", getGoalName());
        getLog().info(hline);
        getLog().info(calcSpaces(hline, mojo));
        getLog().info(hline);
    }

    /**
     * Builds "cc  <text>  cc" using hline's first character and pads it to hline's length. With
     * hline length L and text length t, L - t - 8 spaces are inserted, and none if the text is too
     * long.
     */
    private String calcSpaces(String hline, String mojo) {
        char ch = hline.charAt(0);
        StringBuffer sb = new StringBuffer();
        sb.append(ch).append(ch).append(' ').append(' ').append(mojo);
        int len = hline.length() - sb.length() - 4;
        for (int i = 0; i < len; i++) {
            sb.append(' ');
        }
        sb.append(' ').append(' ').append(ch).append(ch);
        return sb.toString();
    }
}
