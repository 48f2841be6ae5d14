package weblogic.tools.maven.plugins;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.codehaus.classworlds.ClassRealm;
import org.codehaus.classworlds.ClassWorld;

import weblogic.tools.maven.plugins.annotations.Parameter;

/**
 *  This is base class for all mojos which use the server classpath i.e the WLS installation classpath
 *  such as weblogic.jar, modules etc.
 *
 */
public abstract class ClasspathMojo extends BaseMojo {

    /** Signature of the main method. */
    private static final Class[] MAIN_SIGNATURE = {String[].class};

    /**
     * Additional jars/files to be added as part of the classpath of the process.
     */
    @Parameter (
        description = "Add additional jars and directories to the classpath making the resources and classes they contain " +
                       "available to the wls-maven-plugin.",
        expression = "${serverClasspath}")
    public String serverClasspath;

    /**
     * Built once per mojo instance by getServerClassLoader and reused after that.
     */
    protected ClassLoader serverClasspathLoader;

    /**
     * Invokes the 'main' method of the class.
     *
     * @param className      The name of the class to be invoked.
     * @param args           The array of arguments to be passed to the class main method.
     * @param mainHandle     The name of the main handler.
     *
     * @throws Exception     The exception which depends on the invoked class.
     */
    protected void invokeMain(String className, String [] args, String mainHandle) throws Exception {

        // The method is invoked with a null target, so it must be static and take a single
        // String[]. Wrapping args in Object[] passes the array as that one argument rather than
        // spreading it.
        ClassLoader loader = getServerClassLoader(className);
        Class c = loader.loadClass(className);
        Method m = c.getMethod(mainHandle, MAIN_SIGNATURE);
        m.invoke(null, new Object[]{args});
    }

    /**
     * Get default WLS Installation Classpath
     * @return    Installation Classpath
     * @throws MojoFailureException
     */
    public String getDefaultServerClassPath() throws MojoFailureException {
        // weblogic.jar always comes first. The server modules jar is appended only when one was
        // found.
        String cp = getWLHomePath().toString() + WEBLOGIC_JAR_PATH;
        String smj = getServerFeatureJarPath();
        if (smj != null) {
            cp += (PATH_SEP + smj);
        }
        return cp;
    }

    /**
     * Get the ClassLoader of the Server.
     * @param clzName The name of a class which needs to be loaded.
     * @return The ClassLoader of the server.
     * @throws MojoExecutionException
     * @throws MojoFailureException
     */
    public synchronized ClassLoader getServerClassLoader(String clzName)
            throws MojoExecutionException, MojoFailureException {

        // If the context loader can already load clzName, it is returned as is and no classpath
        // changes are made. A null name skips this check.
        ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
        if (clzName != null) {
            try {
                currentLoader.loadClass(clzName);
                return currentLoader;
            }
            catch (ClassNotFoundException ignore) {
            }
        }

        if (serverClasspathLoader != null) {
            return serverClasspathLoader;
        }

        // This runs once, when the loader is built, and user entries always follow the WLS
        // defaults.
        String defaultClasspath = getDefaultServerClassPath();
        if (serverClasspath == null || serverClasspath.length() == 0) {
            serverClasspath = defaultClasspath;
        }
        else {
            serverClasspath = defaultClasspath + PATH_SEP + serverClasspath;
        }

        ClassWorld world = new ClassWorld();
        ClassRealm realm;
        try {
            // The realm's parent is the current context loader, so plugin and Maven classes stay
            // visible alongside the server jars.
            realm = world.newRealm(
                            "maven.plugin.wls-maven-plugin",
                            Thread.currentThread().getContextClassLoader());
            String[] cp = serverClasspath.split(PATH_SEP);
            for (String element : cp) {
                 File elementFile = new File(element);
                 getLog().debug("Adding element to plugin classpath " + elementFile.getPath());
                 // A trailing slash marks a directory entry, so its contents are read as loose
                 // classes and resources.
                 URL url = new URL("file:///" + elementFile.getPath() + (elementFile.isDirectory() ? "/" : ""));
                 realm.addConstituent(url);
            }
        }
        catch (Exception ex) {
              throw new MojoExecutionException(ex.toString(), ex);
        }
        // The context loader stays replaced for the thread after this method returns.
        // java.class.path gets only the default WLS classpath prepended, not the user-added
        // entries.
        Thread.currentThread().setContextClassLoader(realm.getClassLoader());
        serverClasspathLoader = realm.getClassLoader();

        String oldClasspath = System.getProperty("java.class.path");
        System.setProperty("java.class.path", getDefaultServerClassPath() + PATH_SEP + oldClasspath);
        return serverClasspathLoader;
    }

    protected String [] getArgs(List flags) {
        // Every element of flags must be a String, otherwise copying into the String[] fails.
        return (String[]) flags.toArray(new String[flags.size()]);
    }

    public void printCurrentClasspath() {
        ClassLoader systemLoader = ClassLoader.getSystemClassLoader();
        // The system class loader is a URLClassLoader up to Java 8 only; on later versions its
        // entries are read from java.class.path.
        if (!(systemLoader instanceof URLClassLoader)) {
            for (String entry : System.getProperty("java.class.path").split(PATH_SEP)) {
                getLog().info(entry);
            }
            return;
        }
        URL[] urls = ((URLClassLoader)systemLoader).getURLs();

        for(int i=0; i < urls.length; i++) {
            getLog().info(urls[i].getFile());
        }
    }

    public void printFlags(String [] args) {
        getLog().info("The args for the deployer is: ");
        for (int i = 0; i < args.length; i++) {
            getLog().info(args[i]);
            // The value following "-password" is replaced with asterisks and skipped, so it never
            // reaches the log.
            if("-password".equals(args[i]))
            {
                getLog().info(" ******** ");
                ++i;
            }
            else getLog().info(" ");
        }
        getLog().info("");
    }
}
