/*
 * Stand-in for the application server's WLST interpreter (stubs/), which these machines lack: it
 * runs no script, it prints its argument, the settings it was given and the script lines, the
 * inline script first where executeScriptBeforeFile is true.
 */
package weblogic.management.scripting;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class WLSTInterpreterInvoker {

    private static final String[] SETTINGS =
        {"executeScriptBeforeFile", "debug", "failOnError", "fileName", "propertiesFile", "scriptTempFile"};

    public static void main(String[] args) throws IOException {
        System.out.println("WLST args: " + args[0]);
        for (String name : SETTINGS) {
            if (System.getProperty(name) != null) {
                System.out.println(name + "=" + System.getProperty(name));
            }
        }
        String script = System.getProperty("scriptTempFile");
        String file = System.getProperty("fileName");
        boolean scriptFirst = Boolean.parseBoolean(System.getProperty("executeScriptBeforeFile"));
        printLines(scriptFirst ? script : file);
        printLines(scriptFirst ? file : script);
    }

    private static void printLines(String path) throws IOException {
        if (path == null) return;
        for (String line : Files.readAllLines(Paths.get(path))) {
            System.out.println(line);
        }
    }
}
