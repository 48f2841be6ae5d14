/*
 * Builds the plugin's help text and logs it at info level, with the per-goal sections supplied by
 * BaseMojo.getHelp using the goal and detail fields below.
 */
package weblogic.tools.maven.plugins;

import weblogic.tools.maven.plugins.annotations.Mojo;
import weblogic.tools.maven.plugins.annotations.Parameter;

/**
 * The help Mojo is used to show all the mojos and supported parameters of the plugin.
 *
 */
@Mojo(goal = "help",
        description = "Provides a list of all the goals supported by the wls-maven-plugin")
public class HelpMojo extends BaseMojo {

    /**
     * A null goal lists every public mojo; a name matching no mojo's goal yields an error line
     * instead of an exception.
     */
    @Parameter(description = "Print help of a specific goal. When not set displays help of all goals.",
                defaultValue = "",
                expression = "${goal}")
    public String goal;

    /**
     * When false, each goal shows only its description, without parameters.
     */
    @Parameter(description = "Print detailed help of goals",
                defaultValue = "false",
                expression = "${detail}")
    public boolean detail;


    public void execute() {
        StringBuilder sb = new StringBuilder(CRLF);
        sb.append("WebLogic Server Maven Plugin").append(CRLF);
        sb.append("The following goals are supported by wls-maven-plugin:").append(CRLF);
        sb.append(CRLF).append(BaseMojo.getHelp(goal, detail));
        sb.append(CRLF);
        // The hint is shown only when all goals were listed.
        if (goal == null) {
            sb.append("For detailed help on a goal, use -Dgoal=<goal-name> -Ddetail=true options.");
        }
        getLog().info(sb.toString());
    }
}
