/*
 * Stand-in for the application server's deployment tool (stubs/), which these machines lack: it
 * deploys nothing, it prints the arguments it received and returns.
 */
package weblogic;

public class Deployer {

    public static void mainWithExceptions(String[] args) throws Exception {
        Arguments.print("weblogic.Deployer", args);
    }
}
