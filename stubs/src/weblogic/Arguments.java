/*
 * Part of the stand-in for the application server (stubs/), which these machines lack: not the
 * real server. Prints what a stand-in tool received.
 */
package weblogic;

class Arguments {

    /** Prints the tool's name, then each argument on a line of its own, hiding passwords. */
    static void print(String tool, String[] args) {
        System.out.println(tool + " received:");
        for (int i = 0; i < args.length; i++) {
            System.out.println(args[i]);
            if ("-password".equals(args[i]) && i + 1 < args.length) {
                System.out.println("********");
                i++;
            }
        }
    }
}
