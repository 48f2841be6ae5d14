/*
 * Displays the server version by calling the main method of the weblogic.version class after the
 * inherited preExecute step, and rethrows any exception from that call as a
 * MojoExecutionException.
 */
package weblogic.tools.maven.plugins.configure;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

import weblogic.tools.maven.plugins.ClasspathMojo;
import weblogic.tools.maven.plugins.annotations.Mojo;

/**
 * Goal for getting the version of a WebLogic Server/Domain
 * 
 */

@Mojo(goal = "version", description="Display the server version.", 
	includeParameters= {"serverClasspath", "weblogicHome","middlewareHome"})

public class VersionMojo extends ClasspathMojo {

	private static final String VERSION_CLASS = "weblogic.version";

	/**
	 * Execute the goal. 
	 */
	@Override
	public void execute() throws MojoExecutionException, MojoFailureException {
		preExecute();
		try {
			// An empty array, not null, is passed so main receives zero arguments.
			invokeMain(VERSION_CLASS, new String[0], "main");
		} catch (Exception e) {
			throw new MojoExecutionException("Error invoking " + VERSION_CLASS, e);
		}
	}
}
