/*
 * Stand-in for the application server's appc compiler (stubs/), which these machines lack: it
 * compiles nothing, it prints the arguments it received and returns.
 */
package weblogic;

public class appc {

    public static void main(String[] args) {
        Arguments.print("weblogic.appc", args);
    }
}
