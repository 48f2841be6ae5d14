package weblogic.tools.maven.plugins.configure;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

import weblogic.tools.maven.plugins.ClasspathMojo;
import weblogic.tools.maven.plugins.annotations.Mojo;
import weblogic.tools.maven.plugins.annotations.Parameter;

/**
 * Goal for running WLST from a Maven project
 * 
 */
@Mojo(goal = "wlst", description="WLST wrapper for Maven", includeParameters=
{"args", "debug", "executeScriptBeforeFile", "failOnError", "fileName", "propertiesFile", "script", "serverClasspath",
	 "weblogicHome","middlewareHome" },
	 
	 phase="pre-integration-test")

public class WLSTMojo extends ClasspathMojo {

	/**
	 * Properties file
	 */
	@Parameter(
			expression="${propertiesFile}",
			description="Path name to a Java properties file. The property names become defined variables in the WLST Python interpreter and are initialized to the values supplied. For example, if the properties file contains the line \"foobar:Very important stuff\", the variable foobar can be used in a Python statement in the following manner: \"print('foobar has the value: ' + foobar)\"."
	)
	String propertiesFile;
	
	/**
	 * WLST script file name(path)
	 */
	@Parameter(expression="${fileName}" , 
			required = false,
			description="File path of the WLST Python script to be executed. Either a fileName or a script parameter must be specified, and both are allowed."
	)
	String fileName;
	
	/**
	 * Arguments to wlst
	 */
	@Parameter(
			expression="${args}" , 
			required = false,
			description="A string value containing command line arguments to pass to the WLST Python interpreter. The arguments are delimited by spaces."
	)
	String args;
	
	/**
	 * Option to not fail if maven wlst goal fails.
	 * By default it will cause build failure when any error condition occurs.
	 */
	@Parameter( 
			required = false, 
			defaultValue = "true",
			description="Boolean value specifying whether the application's build should fail if the WLST goal fails. " +
	                    "The default value is true, and consequently any error condition will cause the build to fail. "+
	                    "In some cases, setting failOnError to false will allow the WLST goal to ignore the error.", 
			expression="${failOnError}")
	boolean failOnError;

	/**
	 * Option to execute script before file execution
	 * Default is 'true' , i.e script executes before file
	 */
	@Parameter( 
			required = false, 
			defaultValue = "true",
			description="Boolean value specifying whether the script, if supplied, executes before or after the file," +
			            " if supplied. Either a file or a script is required, and both are allowed. See fileName and " +
			            "script parameters. ", 
			expression="${executeScriptBeforeFile}")
	boolean executeScriptBeforeFile;
	
	/**
	 * Verbose option
	 */
	@Parameter( 
			required = false, 
			defaultValue = "false",
			description="Boolean value specifying verbose option." , 
			expression="${debug}")
	boolean debug;
	
	/**
	 * Wlst Script
	 */
	@Parameter( 
			required = false, 
			description="A string value specifying an inline WLST Python script, for example, \"print('Hello, world!')\"." , 
			expression="${script}")
	String script;
	
	/**
	 * scriptTemp File path
	 */
	String scriptTempFile = null;
	

	@Override
	public void execute() throws MojoExecutionException ,MojoFailureException {
		File file = null ;
		/**
		 * Only run preExecute if it's not already run: create-domain runs it before it reads domainHome
		 */
		if (!(this instanceof DomainGeneratorMojo)) {
			super.preExecute();
		}
		// args goes to the invoker as one single element and is not split on spaces here. If args
		// is unset, an empty string is passed instead.
		String[] invokerArgs = new String[1];
		invokerArgs[0] = (args != null ? args : "");
		
		try {
			/**
			 *	The parameters are passed to the WLST invoker as system properties,
			 *  args is passed as the argument of its main method.
			 */
			System.setProperty("executeScriptBeforeFile", Boolean.toString(executeScriptBeforeFile));
			// The debug property is set only when it is true, so a false value means the property
			// is absent.
			if (debug) {
				System.setProperty("debug", Boolean.toString(debug));
			}
			System.setProperty("failOnError", Boolean.toString(failOnError));
			if (fileName != null) {
				System.setProperty("fileName", fileName);
			}
            //Checking for properties file
			if (propertiesFile != null) {
				// The file's existence is checked only when failOnError is true. Otherwise the
				// path is passed on even if the file is missing.
				if(failOnError){
					File pFile = new File(propertiesFile) ;
					if (!pFile.isFile()) {
						throw new MojoExecutionException("The properties file does not exist: "+ propertiesFile);
					}
				}
				System.setProperty("propertiesFile", propertiesFile);
			}
			if (script != null) {
            	/**
				 *To run the embedded WLST script,
				 *1. Split the script lines and re-insert it into a file with line feed.(CRLF)
				 *2. Invoke the invokeMain execution with scriptTempFile argument
				 *3. After the exec is done, delete the file. Done in 'finally'
				 **/
                try{
                	// The script is split on CRLF and every piece is written back followed by
                	// CRLF, e.g. "a\r\nb" is written as "a\r\nb\r\n". Lines that end in a bare LF
                	// stay inside one piece.
                	String[] embeddedScript = script.split(CRLF);
                	//default temp dir is used for temp file
                	file = File.createTempFile("test" , ".py");
                	BufferedWriter f = new BufferedWriter(new FileWriter(file));
                	for(String str: embeddedScript){
                		f.write(str);
                		f.write(CRLF);
                	}
                	f.close();
                	// The canonical path of the temporary file is what the invoker receives,
                	// through the scriptTempFile property.
                	scriptTempFile = file.getCanonicalPath();
                }catch(IOException e){
                	throw new MojoExecutionException(e.getMessage(), e);
                }
			}
			
			if (scriptTempFile != null) {
				System.setProperty("scriptTempFile", scriptTempFile);
			}
			try {
				// The invoker reads its settings from the system properties set above, so all of
				// them must be set before this call.
				invokeMain("weblogic.management.scripting.WLSTInterpreterInvoker",
						invokerArgs , "main");
			} catch (Exception e) {
				throw new MojoExecutionException("WLST Interpreter encountered an error"  , e);
			}
		}finally{
			// These properties are JVM-wide. Clearing them keeps one goal's settings from reaching
			// a later goal in the same Maven run, such as a second WLST execution.
			System.clearProperty("propertiesFile");
			System.clearProperty("executeScriptBeforeFile");
			System.clearProperty("debug");
			System.clearProperty("failOnError");
			System.clearProperty("fileName");
			System.clearProperty("scriptTempFile");
			if (file != null) {
				if (!file.delete()) {
					throw new MojoExecutionException("Need to delete the Temp file manually at location..." +file);
				}
			}
		}
	}
}
