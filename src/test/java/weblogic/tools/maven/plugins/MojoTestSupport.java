package weblogic.tools.maven.plugins;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.apache.maven.plugin.Mojo;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import weblogic.tools.maven.plugins.annotations.Parameter;

/**
 * Runs goals as Maven would against the stand-in server that the build leaves under target/.
 */
public abstract class MojoTestSupport {

    /** The stand-in's install layout. */
    public static final String MW_HOME = new File("target/stub-install").getAbsolutePath();

    /** The stand-in's domain folder. */
    public static final File DOMAIN_HOME = new File("target/stub-domain").getAbsoluteFile();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ClassLoader contextLoader;

    @Before
    public void keepContextLoader() {
        contextLoader = Thread.currentThread().getContextClassLoader();
    }

    /** ClasspathMojo leaves the server's class loader in place; the next test starts without it. */
    @After
    public void restoreContextLoader() {
        Thread.currentThread().setContextClassLoader(contextLoader);
    }

    /** A goal with the literal default values of its parameters, and middlewareHome set to the stand-in. */
    public static <T> T newMojo(Class<T> mojoClass) throws Exception {
        T mojo = mojoClass.newInstance();
        for (Class c = mojoClass; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Parameter p = f.getAnnotation(Parameter.class);
                if (p == null || p.defaultValue().isEmpty() || p.defaultValue().contains("${")) continue;
                String v = p.defaultValue();
                f.setAccessible(true);
                f.set(mojo, f.getType() == boolean.class ? Boolean.valueOf(v)
                        : f.getType() == Integer.class ? (Object) Integer.valueOf(v) : v);
            }
        }
        set(mojo, "middlewareHome", MW_HOME);
        return mojo;
    }

    /** Sets a parameter, as Maven injects it. */
    public static void set(Object mojo, String name, Object value) throws Exception {
        for (Class c = mojo.getClass(); c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(mojo, value);
                return;
            } catch (NoSuchFieldException ignore) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Runs the goal and returns what it printed, the Maven log's info and warnings included. */
    public static String execute(Mojo mojo) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            mojo.execute();
        } finally {
            System.setOut(out);
            out.print(buf);
        }
        return buf.toString();
    }

    /** What a stand-in tool printed after its "received:" line, joined by spaces, log lines left out; null where it did not run. */
    public static String received(String output, String tool) {
        int start = output.indexOf(tool + " received:");
        if (start < 0) return null;
        StringBuilder sb = new StringBuilder();
        for (String line : output.substring(start).split("\\R")) {
            if (!line.startsWith("[") && !line.equals(tool + " received:")) {
                sb.append(sb.length() > 0 ? " " : "").append(line);
            }
        }
        return sb.toString();
    }
}
