/*
 * Tests the help goal through MojoTestSupport by running HelpMojo with a goal and a detail switch
 * and inspecting what it prints. It covers the summary of every goal, the detailed parameter list
 * of one goal, the text for an unknown goal, and how long words are wrapped.
 */
package weblogic.tools.maven.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class HelpMojoTest extends MojoTestSupport {

    /**
     * A null goal with detail false prints the summary of all goals.
     */
    private String help(String goal, boolean detail) throws Exception {
        HelpMojo mojo = newMojo(HelpMojo.class);
        mojo.goal = goal;
        mojo.detail = detail;
        return execute(mojo);
    }

    @Test
    public void listsEveryGoal() throws Exception {
        String out = help(null, false);
        // (?m) makes ^ and $ match at every line, so this picks out lines that are only a
        // lowercase goal name and a colon; indented parameter lines such as "    deleteFiles:" do
        // not match.
        Matcher goals = Pattern.compile("(?m)^([a-z-]+):$").matcher(out);
        StringBuilder names = new StringBuilder();
        while (goals.find()) {
            names.append(goals.group(1)).append(' ');
        }
        // Goals are listed alphabetically; the trailing space comes from the loop, which appends
        // one after each name.
        assertEquals("appc deploy create-domain help install list-apps redeploy run-script start-app start-server "
                + "stop-app stop-server undeploy uninstall update-app version wlst ", names.toString());
        assertTrue(out.contains("For detailed help on a goal"));
    }

    @Test
    public void detailListsOwnAndIncludedParameters() throws Exception {
        String out = help("redeploy", true);
        assertTrue(out.contains("Available Parameters:"));
        // included from DeployerMojo and BaseMojo
        assertTrue(out.contains("\n    deleteFiles:\n"));
        assertTrue(out.contains("\n    middlewareHome:\n"));
        // declared by DeployerMojo, but not included
        assertFalse(out.contains("\n    securityModel:\n"));
        // A detailed request shows one goal only, so no other goal heading appears.
        assertFalse(out.contains("list-apps:"));
    }

    @Test
    public void unknownGoalGivesErrorText() throws Exception {
        assertTrue(help("nosuch", true).contains("Error: Cannot locate mojo class for goal: nosuch"));
    }

    @Test
    public void longWordIsHyphenatedAcrossLines() throws Exception {
        String out = help("install", true);
        String word = "(groupId:artifactId:packaging:classifier:version)";
        assertFalse(out.contains(word));
        // Removing each hyphen, line break and the indentation after it rejoins the wrapped word,
        // which shows the word was split rather than dropped; every line must then fit within 78
        // characters.
        assertTrue(out.replaceAll("-\\R +", "").contains(word));
        for (String line : out.split("\\R")) {
            assertTrue(line, line.length() <= 78);
        }
    }
}
