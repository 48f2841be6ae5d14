package weblogic.tools.maven.plugins.configure;

import java.io.File;
import java.io.IOException;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

import weblogic.tools.maven.plugins.annotations.Mojo;
import weblogic.tools.maven.plugins.annotations.Parameter;

/**
 * Goal for generating WebLogic Domain using maven
 * 
 */
@Mojo(goal = "create-domain", description="Create a domain for WebLogic Server using the default domain template."
                                         + " For more complex domain creation use the WLST goal.", 
	includeParameters= {"middlewareHome", "serverClasspath", "weblogicHome", "domainHome"}, 
	phase="pre-integration-test")

public class DomainGeneratorMojo extends WLSTMojo {   
	
	/**
	 * The domain template path
	 */
	@Parameter(expression="${domainTemplate}", description="The domain template file to use for creating the domain."
			                                               + " Defaults to the the default domain template included in WLS.")
	String domainTemplate;
	
	/**
	 * Fail on domain exists
	 */
	@Parameter(description = "Boolean value specifying if the application's build should fail when domain already exists at domainHome."
			                 + " The default value is false. When failOnDomainExists is false, returns build successful without"
			                 + " overwriting existing domainHome. If failOnDomainExists is true, returns build unsuccessful"
			                 + " throwing an exception.", required = false, defaultValue="false", expression="${failOnDomainExists}")
	boolean failOnDomainExists;
	
	/**
	 * user
	 */
	@Parameter(description="Username for adminstrator user.", expression="${user}", required=true)
	String user; 
	
	/**
	 * password 
	 */
	@Parameter(description="Password for adminstrator user.", expression="${password}", required=true)
	String password;
	
	/**
	 * WLST script template that creates the domain from the template
	 */
	private static final String createDomainScript = 
			"readTemplate(%s'%s')" + CRLF + 
            "cd('/Security/base_domain/User/weblogic')" + CRLF + 
            "set('Name', '%s')" + CRLF +
            "set('Password', '%s')" + CRLF +
            "writeDomain(%s'%s')";
	
	/**
	 * Sets up WLST Parameters to create Domain
	 * @throws MojoFailureException
	 * @throws MojoExecutionException
	 */
	public boolean setUpDomainGeneratorParams() throws MojoExecutionException, MojoFailureException{
		
		String osSpecificArgs = "";
		// preExecute runs before domainHome is read below. WLSTMojo.execute skips its own
		// preExecute call for this goal, so it does not run a second time from super.execute().
		super.preExecute();

        //Fail if domain dir already exists
        try {
        	File domainHomeFile = new File(domainHome);
            String domainHomeCanonical = domainHomeFile.getCanonicalPath();
               
            // An existing domain directory either fails the build or returns false, and execute
            // then skips the WLST run. An existing domain is never overwritten.
            if(domainHomeFile.exists()) {
                if(failOnDomainExists){
                    throw new MojoFailureException("Domain already exists at " + domainHomeCanonical);
                }else{
                    this.getLog().info("Skipping domain creation. Domain already exists at " + domainHomeCanonical);
                    return false;
                }
            }
            /* Canonical path gets resolved from current working dir.
               Avoid giving wrong dir to wlst if domainHome is relative */
            if(!domainHomeFile.isAbsolute()){
            	domainHome = domainHomeCanonical;
            }
        } catch (IOException ioe) {
            throw new MojoFailureException("Domain could not be created at: " + domainHome);
        }

        if (domainTemplate == null) {
			// The default template sits under the WebLogic home, as
			// <wlHome>/common/templates/domains/wls.jar, joined with SEP.
			domainTemplate = getWLHomePath() + SEP + "common" + SEP + "templates" + SEP + "domains" + SEP + "wls.jar" ;
		}
        if (OS_WIN) {
        	// The "r" prefix makes both Python string literals raw, so the backslashes in Windows
        	// paths such as r'C:\domains\d1' are not read as escapes.
        	osSpecificArgs = "r" ;
        }
		// The arguments fill the six %s slots in order: raw prefix, template, user, password, raw
		// prefix, domain home. WLSTMojo.execute writes this script to a temporary file.
		script = String.format(createDomainScript,osSpecificArgs,domainTemplate,user,password,osSpecificArgs,domainHome);
		// This is the same format with the password replaced by "***", so the real password is not
		// written to the build log.
		getLog().info("Domain creation script: " +CRLF+String.format(createDomainScript,osSpecificArgs,domainTemplate,user,"***",osSpecificArgs,domainHome));
		return true;
	
    }
	
	/**
     * Executes the WebLogic domain generator script
     * 
     * @throws MojoFailureException
     * @throws MojoExecutionException
     */
	@Override
    public void execute() throws MojoExecutionException, MojoFailureException{
		// False means the domain already exists and failOnDomainExists is off, so nothing is run.
		if(!setUpDomainGeneratorParams()){
            return;
		}
		super.execute();
		
	}
}
