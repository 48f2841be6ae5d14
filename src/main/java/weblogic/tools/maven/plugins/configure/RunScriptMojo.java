package weblogic.tools.maven.plugins.configure;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

import weblogic.tools.maven.plugins.ClasspathMojo;
import weblogic.tools.maven.plugins.annotations.Mojo;
import weblogic.tools.maven.plugins.annotations.Parameter;
import weblogic.tools.maven.plugins.utils.ProcessHandler;

/**
 * Goal for running scripts from a Maven project
 *
 */
@Mojo(goal = "run-script", 
	description = "Execute a shell script. This mojo is helpful in executing domain specific shell scripts. A user should " +
			       "indicate the script interpreter (shell) to use.", 
			       includeParameters= {"middlewareHome", "serverClasspath"})

public class RunScriptMojo extends ClasspathMojo {
	
	/**
	 * The working directory for the script. Defaults to the pom file's directory
	 * if not set.
	 */
	@Parameter(expression = "${workingDir}", description = "The working directory for the script. Defaults to the current working directory.", 
	defaultValue = "${basedir}")
	public String workingDir;
	
	/**
	 * Script arguments
	 */
	@Parameter(expression = "${arguments}", description = "The arguments to the shell, the script followed by the script arguments."
				+ " Eg: '/bin/sh -c myscript.sh foo=bar' ")
	public String[] arguments;
	
	/**
	 * Set any environment variables that the script may need.
	 * They will be set in the executing environment.
	 */
	@Parameter(expression = "${environment}", description = "The environment variables to set for the execution environment.")
	public Map<String, String> environment = new HashMap<String, String>();
	
	/**
	 * Specify the file to redirect the script output to
	 * 
	 */
	@Parameter(expression="${outputLog}", description = "The log file to redirect script output to. Will default stdout" )
	public String outputLog ;
	
	/**
	 * Should wait for the process to exit or not
	 */
	@Parameter(expression = "${waitForExit}", description = "Should wait for the process to exit or not. Defaults to true",
	defaultValue = "true")
	public boolean waitForExit = true;
	
	/**
	 * Timeout period for the script to complete, default no timeout
	 */
	@Parameter(expression = "${timeoutSecs}", description = "The timeout for the script. Valid when waitForExit is 'true'. A '0' or negative value indicates that script will not timeout",
	defaultValue = "-1")
	public Integer timeoutSecs = -1;
    
    /**
     * @throws MojoExecutionException
     * @throws MojoFailureException
     */
    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
    	super.preExecute();
    	// All three values must be present before any process is started. middlewareHome is
    	// checked here as well, even though the script does not use it directly.
    	if (workingDir == null || arguments == null || arguments.length == 0 || middlewareHome == null) {
    		throw new MojoExecutionException("The following parameters are manditory for RunScriptMojo's execution: \n"
    				+ " - workingDir \n"
    				+ " - arugments \n"
    				+ " - middlewareHome");
    	}else{
    		ProcessHandler procHandler = new ProcessHandler(arguments,new File(workingDir));
    		procHandler.setMavenLog(getLog());
    		if (outputLog != null) {
    			procHandler.setStdoutLog(new File(outputLog));
    		}
    		for (Map.Entry<String, String> entry : environment.entrySet()) {
				procHandler.setEnv(entry.getKey(), entry.getValue());
  			}
   	
    		// Only values of 0 or more reach the handler. The default of -1 leaves the handler's
    		// own timeout setting untouched.
    		if(timeoutSecs > -1) {
    			procHandler.setTimeoutSecs(timeoutSecs);
    		}
    		//Wait completes immediately unless waiting for the process to exit
    		procHandler.registerWaitHandler(new ProcessHandler.WaitHandler(){
    			@Override
    			public boolean isWaitComplete(){
    				// If waitForExit is false, the wait is reported complete at once, so exec does
    				// not block on the process.
    				return !waitForExit;
    			}
    			@Override
    			public boolean processTimeout(Process process) {
    				return false;
    			}
    			@Override
    			public void processExit(Process process){
    				//do nothing
    			}
    		});
    		try {
    			// This is called only for its side effects, because the returned class loader is
    			// discarded.
    			getServerClassLoader(null);
    			procHandler.exec();
    		} catch (IOException e) {
    			throw new MojoFailureException("Failure executing process", e);
    		}
    	}
    }

    /**
     * Looks up the appropriate shell interpreter using system
     * environment variables
     * @return String[]
     */
    public static String[] getShellInterpretorCmd(){
    	// The result has two elements: the shell path and its command flag ("/c" or "-c"). The
    	// environment variable wins over a PATH search. If neither yields a shell, both elements
    	// are null.
    	String[] command = new String[2];
    	if (OS_WIN) {
    		//This property if set by an user on windows takes precedence
    		String comSpec = System.getenv("ComSpec");
    		if (comSpec != null) {
    			command[0] = comSpec ;
    			command[1] = "/c";
    			return command;
    		}else {
    			String str = System.getenv("PATH");
    			// PATH is split on PATH_SEP, and the first directory that holds cmd.exe is used.
    			String[] envPath = str.split(PATH_SEP);
    			for (String s : envPath) {
    				File file = new File(s, "cmd.exe");
    				if (file.exists()) {
    					// Only the Windows path is escaped, e.g. C:\Windows becomes C:\\Windows.
    					// The sh path found below is left as it is.
    					command[0] = escapeBackslashes(s + SEP + "cmd.exe");
    					command[1] = "/c";
    					return command;
    				}
    			}
    		}
    	}else {
    		String shell = System.getenv("SHELL")  ;
    		if (shell != null) {
    			command[0] = shell ;
    			command[1] = "-c";
    			return command;
    		}else {
    			String str = System.getenv("PATH");
    			String[] envPath = str.split(PATH_SEP);
    			for (String s : envPath) {
    				File file = new File(s, "sh");
    				if (file.exists()) {
    					command[0] = s + SEP + "sh" ;
    					command[1] = "-c";
    					return command;
    				}
    			}
    		}
    	}
    	// Reached only when no shell was found, so both elements are still null.
    	return command;
    }
    
    /**
     * Replaces each backslash with two backslashes, escaping a Windows path.
     * @param str file path
     * @return file path with escaped backslashes
     */
    public static String escapeBackslashes(String str){
        // String.replace matches literally, not as a regex, so each single backslash becomes two:
        // a\b gives a\\b.
        return str.replace("\\", "\\\\");
    }
}
