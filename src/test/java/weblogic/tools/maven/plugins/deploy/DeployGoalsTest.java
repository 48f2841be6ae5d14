/*
 * Tests the deployment goals by comparing the argument line each one passes to weblogic.Deployer,
 * as read back from the run's output by the received helper. The goal helper fills the same admin
 * URL, user, password and name into every goal, so each expected line starts with a shared login
 * prefix in which the password is masked. The cases cover each goal's own flags, which options are
 * left out, the choice of credentials, and resolving the source from Maven coordinates through
 * proxies of the artifact factory and resolver.
 */
package weblogic.tools.maven.plugins.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.factory.ArtifactFactory;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;
import org.apache.maven.artifact.resolver.ArtifactResolver;
import org.apache.maven.plugin.MojoExecutionException;
import org.junit.Test;

import weblogic.tools.maven.plugins.MojoTestSupport;

public class DeployGoalsTest extends MojoTestSupport {

    /**
     * Ends in a space so each expected line can append the goal's own options directly; the
     * password shows as asterisks because the printed arguments hide the value after -password.
     */
    private static final String LOGIN = "-noexit -adminurl t3://localhost:7001 -user weblogic -password ******** ";

    /**
     * Generic so each test gets its concrete goal type back and can set that type's own fields.
     */
    private <T extends DeployerMojo> T goal(Class<T> c) throws Exception {
        T mojo = newMojo(c);
        mojo.adminurl = "t3://localhost:7001";
        mojo.user = "weblogic";
        mojo.password = "welcome1";
        mojo.name = "app";
        return mojo;
    }

    /**
     * Gives the Deployer arguments as one space-separated string for exact comparison, or null
     * when no Deployer run appears in the output, as the credentials test expects.
     */
    private static String deployerArgs(DeployerMojo mojo) throws Exception {
        return received(execute(mojo), "weblogic.Deployer");
    }

    @Test
    public void deploy() throws Exception {
        DeployAppMojo mojo = goal(DeployAppMojo.class);
        mojo.source = tmp.newFile("app.war").getPath();
        mojo.targets = "AdminServer";
        mojo.upload = true;
        mojo.retiretimeout = 10;
        mojo.nowait = true;
        // Options follow the action in a fixed order: name, source, targets, upload,
        // retiretimeout, then nowait.
        assertEquals(LOGIN + "-deploy -name app -source " + mojo.source
                + " -targets AdminServer -upload -retiretimeout 10 -nowait", deployerArgs(mojo));
    }

    @Test
    public void listApps() throws Exception {
        ListAppsMojo mojo = goal(ListAppsMojo.class);
        mojo.timeout = 30;
        assertEquals(LOGIN + "-listapps -timeout 30", deployerArgs(mojo));
    }

    @Test
    public void redeploy() throws Exception {
        RedeployAppMojo mojo = goal(RedeployAppMojo.class);
        mojo.plan = "plan.xml";
        // Zero is a real value and is passed on; only -1 leaves the option out, as the minus-one
        // test shows.
        mojo.retiretimeout = 0;
        mojo.appversion = "2";
        mojo.usenonexclusivelock = true;
        assertEquals(LOGIN + "-redeploy -name app -plan plan.xml -retiretimeout 0 -appversion 2 -usenonexclusivelock",
                deployerArgs(mojo));
    }

    @Test
    public void startApp() throws Exception {
        StartAppMojo mojo = goal(StartAppMojo.class);
        mojo.planversion = "3";
        mojo.adminmode = true;
        assertEquals(LOGIN + "-start -name app -planversion 3 -adminmode", deployerArgs(mojo));
    }

    @Test
    public void stopApp() throws Exception {
        StopAppMojo mojo = goal(StopAppMojo.class);
        mojo.targets = "cluster1";
        mojo.graceful = true;
        mojo.ignoresessions = true;
        mojo.rmiGracePeriod = 5;
        assertEquals(LOGIN + "-stop -name app -targets cluster1 -graceful -ignoresessions -rmiGracePeriod 5",
                deployerArgs(mojo));
    }

    @Test
    public void undeploy() throws Exception {
        UndeployAppMojo mojo = goal(UndeployAppMojo.class);
        mojo.submoduletargets = "sub@target";
        mojo.allversions = true;
        mojo.usenonexclusivelock = true;
        assertEquals(LOGIN + "-undeploy -name app -submoduletargets sub@target -allversions -usenonexclusivelock",
                deployerArgs(mojo));
    }

    @Test
    public void updateApp() throws Exception {
        UpdateAppMojo mojo = goal(UpdateAppMojo.class);
        mojo.plan = "plan.xml";
        mojo.appversion = "2";
        assertEquals(LOGIN + "-update -name app -plan plan.xml -appversion 2", deployerArgs(mojo));
    }

    @Test
    public void deleteFilesComeLastAndOnlyForRedeploy() throws Exception {
        RedeployAppMojo redeploy = goal(RedeployAppMojo.class);
        redeploy.deleteFiles = "a.jsp, b.html";
        redeploy.timeout = 5;
        // The delete files are split on the comma with their spaces dropped and placed after every
        // other option, while -delete_files itself comes right after the name.
        assertEquals(LOGIN + "-redeploy -name app -delete_files -timeout 5 a.jsp b.html", deployerArgs(redeploy));

        UndeployAppMojo undeploy = goal(UndeployAppMojo.class);
        undeploy.deleteFiles = "a.jsp";
        // Undeploy ignores deleteFiles, so only the login and the name remain.
        assertEquals(LOGIN + "-undeploy -name app", deployerArgs(undeploy));
    }

    @Test
    public void minusOneLeavesOutTimeouts() throws Exception {
        RedeployAppMojo redeploy = goal(RedeployAppMojo.class);
        // The casts unbox the fields, which must default to -1 when left unset.
        assertEquals(-1, (int) redeploy.retiretimeout);
        assertEquals(-1, (int) redeploy.timeout);
        assertEquals(LOGIN + "-redeploy -name app", deployerArgs(redeploy));
        StopAppMojo stop = goal(StopAppMojo.class);
        assertEquals(-1, (int) stop.rmiGracePeriod);
        assertEquals(LOGIN + "-stop -name app", deployerArgs(stop));
    }

    @Test
    public void credentials() throws Exception {
        ListAppsMojo mojo = goal(ListAppsMojo.class);
        mojo.userConfigFile = "config.secure";
        mojo.userKeyFile = "key.secure";
        // While a password is set it wins over the config and key files, and those two files do
        // not appear.
        assertEquals(LOGIN + "-listapps", deployerArgs(mojo));

        mojo.password = null;
        // Without a password, the login switches to the two secure files and no user is passed.
        assertEquals("-noexit -adminurl t3://localhost:7001 -userconfigfile config.secure -userkeyfile key.secure -listapps",
                deployerArgs(mojo));

        // A config file alone, with no key file and no password, counts as no credentials.
        mojo.userKeyFile = null;
        try {
            execute(mojo);
            fail("no credentials");
        } catch (MojoExecutionException e) {
            assertEquals("Needs a username and password.", e.getMessage());
        }
        // With failOnError off, the same problem becomes a warning and the Deployer is never
        // started.
        mojo.failOnError = false;
        String out = execute(mojo);
        assertTrue(out.contains("[warn] Needs a username and password."));
        assertNull(received(out, "weblogic.Deployer"));
    }

    @Test
    public void sourceAsMavenCoordinatesOrFile() throws Exception {
        final File resolved = tmp.newFile("app-1.0.war");
        DeployAppMojo mojo = goal(DeployAppMojo.class);
        // Every call, whatever the method, is answered with an artifact built from the first five
        // string arguments, using the fourth as both the type and the handler's type, with no
        // scope.
        mojo.artifactFactory = (ArtifactFactory) proxy(ArtifactFactory.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                return new DefaultArtifact((String) a[0], (String) a[1], (String) a[2], null, (String) a[3],
                        (String) a[4], new DefaultArtifactHandler((String) a[3]));
            }
        });
        // Checks the requested coordinates, then resolves the artifact by attaching the temp file;
        // returning null suits a void method.
        mojo.artifactResolver = (ArtifactResolver) proxy(ArtifactResolver.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                Artifact artifact = (Artifact) a[0];
                assertEquals("org.example:app:war:1.0", artifact.getId());
                artifact.setFile(resolved);
                return null;
            }
        });
        mojo.source = "org.example:app:war:1.0";
        // The coordinates are replaced by the absolute path of the resolved file.
        assertEquals(LOGIN + "-deploy -name app -source " + resolved.getAbsolutePath(), deployerArgs(mojo));

        // A path to a file that was never created must fail the source file check.
        mojo.source = new File(tmp.getRoot(), "missing.war").getPath();
        try {
            execute(mojo);
            fail("missing source file");
        } catch (MojoExecutionException e) {
            assertTrue(e.getMessage().startsWith("Invalid file."));
        }
    }

    /**
     * The raw Class type lets one helper serve both proxied interfaces, and the proxy is defined
     * in the interface's own class loader.
     */
    private static Object proxy(Class type, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, handler);
    }
}
