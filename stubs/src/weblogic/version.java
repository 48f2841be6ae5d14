/*
 * Stand-in for the application server's version tool (stubs/), which these machines lack.
 */
package weblogic;

public class version {

    public static void main(String[] args) {
        System.out.println("Application server stand-in 1.0 (stubs/)");
    }
}
