package weblogic.tools.maven.plugins.compile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

import weblogic.tools.maven.plugins.annotations.Mojo;
import weblogic.tools.maven.plugins.annotations.Parameter;

/**
 * Maven plugin to invoke the <code>weblogic.appc</code> tool.
 */
@Mojo(goal = "appc", description = ""
        + "The appc compiler generates and compiles the classes needed to "
        + "deploy EJBs and JSPs to WebLogic Server. It also validates the "
        + "deployment descriptors for compliance with the current specifications "
        + "at both the individual module level and the application level. ",
        includeParameters = { "compiler", "sourceVersion", "targetVersion", "compilerClass",
                "destdir", "supressCompiler", "serverClasspath", "middlewareHome",
                "weblogicHome" })
public class AppcMojo extends CompilerMojo
{
    /**
     * Location of the alternate application deployment descriptor.
     */
    @Parameter( expression = "${altappdd}",
            description = "Location of the alternate application deployment descriptor." )
    private String altappdd;

    /**
     * Location of the alternate WebLogic application deployment descriptor.
     */
    @Parameter( expression = "${altwlsappdd}",
            description = "Location of the alternate WebLogic application deployment descriptor. " )
    private String altwlsappdd;

    /**
     * Writes out the descriptors with inferred information, including annotations.
     */
    @Parameter( expression = "${writeInferredDescriptors}",
            description = "Write out the descriptors with inferred information including annotations." )
    private boolean writeInferredDescriptors;

    /**
     * Ignores the plan file if it doesn't exist.
     */
    @Parameter( expression = "${ignorePlanValidation}",
            description = "Ignore the plan file if it doesn't exist." )
    protected boolean ignorePlanValidation;

    /**
     * Maximum number of generated java files compiled at one time; only
     * passed on when greater than zero.
     */
    @Parameter( expression = "${maxfiles}",
            description = "Maximum number of generated java files to be compiled at one time." )
    protected Integer maxfiles;

    /**
     * Manifest file whose information is included; it must exist.
     */
    @Parameter( expression = "${manifest}",
            description = "Include manifest information from specified manifest file. " )
    protected File manifest;

    /**
     * The source location to be compiled.
     */
    @Parameter( expression = "${source}",
            defaultValue = "${project.build.directory}/${project.artifactId}.${project.packaging}",
            description = "The source location to be compiled." )
    protected File source;

    /**
     * The desired output location, such as a JAR file name.
     */
    @Parameter( expression = "${output}" )
    private File output;

    /**
     * Directory where IIOP stub files are written.
     */
    @Parameter( expression = "${iiopDirectory}",
            description = "Specify the directory where IIOP stub files will be "
                    + "written (default : target directory or jar" )
    protected String iiopDirectory;

    /**
     * Directory where IDL files are created.
     */
    @Parameter( expression = "${idlDirectory}",
            description = "Specify the directory where IDL files will be created"
                    + " (default : target directory or jar" )
    protected String idlDirectory;

    /**
     * Method signatures used to trigger IDL code generation.
     */
    @Parameter( expression = "${idlMethodSignatures}",
            description = "Specify the method signatures used to trigger idl code generation." )
    protected String idlMethodSignatures;

    /**
     * Specify a list of comma separated directories that make up the desired CLASSPATH.
     * Include directories containing any classes that the JSP requires.
     */
    @Parameter( expression = "${classpath}",
            required = false,
            description = "Add a list of comma separated directories that make up the desired CLASSPATH. "
                    + "Include directories containing any classes required by the JSP." )
    protected String classpath;

    /**
     * Registers all files in a directory as libraries.
     */
    @Parameter( expression = "${librarydir}",
            description = "Registers all files in specified directory as libraries." )
    protected File librarydir;

    /**
     * Specifies an optional deployment plan when compiling a deployment unit.
     */
    @Parameter( expression = "${plan}", description = "Specifies an optional deployment plan." )
    protected File plan;

    /**
     * Directory for generated client jars.
     */
    @Parameter( expression = "${clientJarOutputDir}",
            description = "Specifies a directory to put generated client jars. " )
    protected String clientJarOutputDir;

    /**
     * Turns off output except for errors.
     */
    @Parameter( expression = "${quiet}",
            description = "Turns off output except for errors." )
    protected boolean quiet;

    /**
     * Forces generation of EJB and JSP classes.
     */
    @Parameter( expression = "${forceGeneration}", defaultValue = "false",
            description = "Force generation of EJB and JSP classes. Without this flag the "
                    + "classes may not be regenerated if it is determined to be unnecessary." )
    protected boolean forceGeneration;

    /**
     * Adds JSP source line numbers to generated classes to aid in debugging.
     */
    @Parameter( expression = "${lineNumbers}", defaultValue = "false",
            description = "Add JSP line numbers to generated class files to aid in debugging." )
    protected boolean lineNumbers;

    /**
     * Leaves deployment descriptors out of client jars generated for EJBs.
     */
    @Parameter( expression = "${basicClientJar}", defaultValue = "false",
            description = "Do not include deployment descriptors in client jars generated for EJBs." )
    protected boolean basicClientJar;

    /**
     * Continues compilation even when there are errors in JSPs.
     */
    @Parameter( expression = "${continueCompilation}", defaultValue = "false",
            description = "Continues compilation even when there are errors in jsp. " )
    protected boolean continueCompilation;

    /**
     * Generates IDL for EJB remote interfaces.
     */
    @Parameter( expression = "${idl}", defaultValue = "false",
            description = "Generate idl for EJB remote interfaces" )
    protected boolean idl;

    /**
     * Always overwrites existing IDL files.
     */
    @Parameter( expression = "${idlOverwrite}", defaultValue = "false",
            description = "Always overwrite existing IDL files. " )
    protected boolean idlOverwrite;

    /**
     * Displays verbose information for IDL generation.
     */
    @Parameter( expression = "${idlVerbose}", defaultValue = "false",
            description = "Display verbose information for IDL generation." )
    protected boolean idlVerbose;

    /**
     * Does not generate valuetypes and methods/attributes that contain them.
     */
    @Parameter( expression = "${idlNoValueTypes}", defaultValue = "false",
            description = "Do not generate valuetypes and methods/attributes "
                    + "that contain them." )
    protected boolean idlNoValueTypes;

    /**
     * Does not generate abstract interfaces and methods/attributes that contain
     * them.
     */
    @Parameter( expression = "${idlNoAbstractInterfaces}", defaultValue = "false",
            description = "Do not generate abstract interfaces and methods/attributes "
                    + "that contain them." )
    protected boolean idlNoAbstractInterfaces;

    /**
     * Generates factory methods for valuetypes.
     */
    @Parameter( expression = "${idlFactories}", defaultValue = "false",
            description = "Generate factory methods for valuetypes." )
    protected boolean idlFactories;

    /**
     * Generates IDL somewhat compatible with Visibroker 4.5 C++.
     */
    @Parameter( expression = "${idlVisibroker}", defaultValue = "false",
            description = "Generate IDL somewhat compatible with visibroker 4.5 C++." )
    protected boolean idlVisibroker;

    /**
     * Generates IDL somewhat compatible with Orbix 2000 2.0 C++.
     */
    @Parameter( expression = "${idlOrbix}", defaultValue = "false",
            description = "Generate IDL somewhat compatible with Orbix 2000 2.0 C++." )
    protected boolean idlOrbix;

    /**
     * Generates CORBA stubs for EJBs.
     */
    @Parameter( expression = "${iiop}", defaultValue = "false",
            description = "Generate CORBA stubs for EJBs." )
    protected boolean iiop;

    /**
     * Specifies verbose option to Java compiler.
     */
    @Parameter( expression = "${verbose}",
            defaultValue = "false",
            description = "Passes the verbose flag to the Java compiler specified with the "
                    + "compiler flag. See the compiler documentation for more information. " )
    protected boolean verbose;

    /**
     * Passes the enableHotCodeGen option flag.
     */
    @Parameter( expression = "${enableHotCodeGen}",
            defaultValue = "false" )
    protected boolean enableHotCodeGen;

    /**
     * Comma-separated list of library files; each of them must exist.
     */
    @Parameter( expression = "${libraries}",
            description = "comma-separated list of libraries." )
    protected String libraries;

    /**
     * Takes a list of options that are passed to your compiler as a single argument.
     */
    @Parameter( expression = "${runtimeFlags}",
            description = "Takes a list of options that are passed to your compiler." )
    protected String runtimeFlags;

    /**
     * Specifies the keepgenerated option.
     */
    @Parameter( expression = "${keepgenerated}",
            defaultValue = "false",
            description = "Keep the generated .java files." )
    protected boolean keepgenerated;

    /**
     * Specifies the debug (compile debugging info) flag.
     */
    @Parameter( expression = "${debug}",
            defaultValue = "false",
            description = "Compile debugging info into class file." )
    protected boolean debug;

    /**
     * Specifies the optimize option flag.
     */
    @Parameter( expression = "${optimize}",
            defaultValue = "false",
            description = "Compile with optimization on." )
    protected boolean optimize;

    /**
     * Specifies the no warning option flag.
     */
    @Parameter( expression = "${nowarn}",
            defaultValue = "false",
            description = "Compile without warnings. " )
    protected boolean nowarn;

    /**
     * Specifies the verboseJavac option flag.
     */
    @Parameter( expression = "${verboseJavac}",
            defaultValue = "false",
            description = "Enable Java compiler verbose output." )
    protected boolean verboseJavac;

    /**
     * Specifies the nowrite option flag.
     */
    @Parameter( expression = "${nowrite}",
            defaultValue = "false",
            description = "Sends the output to stdout instead of writeLicense.txt " )
    protected boolean nowrite;

    /**
     * Specifies the normi option flag.
     */
    @Parameter( expression = "${normi}",
            defaultValue = "false",
            description = "Passed through to Symantec's sj." )
    protected boolean normi;

    /**
     * Specifies the deprecation option flag.
     */
    @Parameter( expression = "${deprecation}",
            defaultValue = "false",
            description = "Warn about the use of deprecated methods in the "
                    + "generated Java source file when compiling the source file into a class file. " )
    protected boolean deprecation;

    /**
     * Specifies the noExit option flag.
     */
    @Parameter( expression = "${noexit}",
            defaultValue = "true" )
    protected boolean noexit;

    /**
     * Specifies the commentary option flag.
     */
    @Parameter( expression = "${commentary}",
            defaultValue = "false",
            description = "Causes the JSP compiler to include comments from the "
                    + "JSP in the generated HTML page. If this option is omitted, "
                    + "comments do not appear in the generated HTML page. "
    )
    protected boolean commentary;

    // Builds the weblogic.appc argument list and runs it. The order matters: compiler flags first,
    // then the up-to-date check, then the tool options, and the source path last. The build fails
    // when a configured manifest, a listed library or the source is missing.
    @Override
    public void execute() throws MojoExecutionException, MojoFailureException
    {
        // Superclass preparation runs before any argument is collected.
        super.preExecute();

        // Raw list shared with setCompilerFlags and addLibraryFlags; elements are appended in the
        // order the tool reads them.
        List flags = new ArrayList();

        // Compiler flags are added before the up-to-date check. So a missing destdir fails the
        // build even when the output is current, if the compiler is not suppressed.
        super.setCompilerFlags( flags );

        // Skips appc only when output and source are both existing regular files and output is
        // strictly newer. A directory on either side, or equal timestamps, always rebuilds. source
        // is dereferenced without a null check, so it must be non-null here.
        if ( output != null && output.isFile() && source.isFile()
                && output.lastModified() > source.lastModified() )
        {
            getLog().info( output + " is up to date" );
            return;
        }

        // The value follows its switch as one unsplit element, so "-J-Xmx512m -verbose" arrives as
        // a single argument.
        if ( runtimeFlags != null )
        {
            flags.add( "-runtimeFlags" );
            flags.add( runtimeFlags );
        }

        // Each boolean option below adds only its switch, with no value, and only when true; false
        // adds nothing.
        if ( this.ignorePlanValidation )
        {
            flags.add( "-ignorePlanValidation" );
        }

        if ( this.keepgenerated )
        {
            flags.add( "-keepgenerated" );
        }

        if ( this.commentary )
        {
            flags.add( "-commentary" );
        }

        // debug, optimize and continueCompilation map to the short switches -g, -O and -k rather
        // than to their own names.
        if ( this.debug )
        {
            flags.add( "-g" );
        }

        if ( this.optimize )
        {
            flags.add( "-O" );
        }

        if ( this.continueCompilation )
        {
            flags.add( "-k" );
        }

        if ( this.nowarn )
        {
            flags.add( "-nowarn" );
        }
        if ( this.verboseJavac )
        {
            flags.add( "-verboseJavac" );
        }
        if ( this.nowrite )
        {
            flags.add( "-nowrite" );
        }
        if ( this.normi )
        {
            flags.add( "-normi" );
        }
        if ( this.deprecation )
        {
            flags.add( "-deprecation" );
        }
        // noexit defaults to true, so -noexit is passed unless the build sets it to false.
        if ( this.noexit )
        {
            flags.add( "-noexit" );
        }
        if ( this.forceGeneration )
        {
            flags.add( "-forceGeneration" );
        }
        if ( this.lineNumbers )
        {
            flags.add( "-lineNumbers" );
        }
        if ( this.basicClientJar )
        {
            flags.add( "-basicClientJar" );
        }
        if ( this.verbose )
        {
            flags.add( "-verbose" );
        }
        if ( this.idl )
        {
            flags.add( "-idl" );
        }
        if ( this.idlOverwrite )
        {
            flags.add( "-idlOverwrite" );
        }
        if ( this.idlVerbose )
        {
            flags.add( "-idlVerbose" );
        }
        if ( this.idlNoValueTypes )
        {
            flags.add( "-idlNoValueTypes" );
        }
        if ( this.idlNoAbstractInterfaces )
        {
            flags.add( "-idlNoAbstractInterfaces" );
        }
        if ( this.idlFactories )
        {
            flags.add( "-idlFactories" );
        }
        if ( this.idlVisibroker )
        {
            flags.add( "-idlVisibroker" );
        }
        if ( this.idlOrbix )
        {
            flags.add( "-idlOrbix" );
        }
        if ( this.iiop )
        {
            flags.add( "-iiop" );
        }
        if ( this.enableHotCodeGen )
        {
            flags.add( "-enableHotCodeGen" );
        }

        if ( this.writeInferredDescriptors )
        {
            flags.add( "-writeInferredDescriptors" );
        }

        if ( this.quiet )
        {
            flags.add( "-quiet" );
        }

        // Options with a value add the switch and then the value as two separate elements, so keep
        // each pair adjacent. A null value drops the whole pair.
        if ( this.iiopDirectory != null )
        {
            flags.add( "-iiopDirectory" );
            flags.add( this.iiopDirectory );
        }

        if ( this.altappdd != null )
        {
            flags.add( "-altappdd" );
            flags.add( this.altappdd );
        }

        if ( this.altwlsappdd != null )
        {
            flags.add( "-altwlsappdd" );
            flags.add( this.altwlsappdd );
        }

        // Unset, zero or negative maxfiles adds nothing. For example 0 is ignored, while 50 gives
        // "-maxfiles", "50".
        if ( this.maxfiles != null && this.maxfiles > 0 )
        {
            flags.add( "-maxfiles" );
            flags.add( this.maxfiles.toString() );
        }

        if ( this.idlDirectory != null )
        {
            flags.add( "-idlDirectory" );
            flags.add( this.idlDirectory );
        }

        if ( this.idlMethodSignatures != null )
        {
            flags.add( "-idlMethodSignatures" );
            flags.add( this.idlMethodSignatures );
        }

        // A configured but absent manifest fails the build before appc runs rather than being
        // skipped.
        if ( this.manifest != null )
        {
            if ( this.manifest.exists() )
            {
                flags.add( "-manifest" );
                flags.add( this.manifest.getAbsolutePath() );
            }
            else
            {
                throw new MojoExecutionException( "Manifest does not exist: " + this.manifest.getAbsolutePath() );
            }
        }

        // File options are sent as absolute paths; String options such as iiopDirectory and
        // classpath pass through exactly as given.
        if ( this.output != null )
        {
            flags.add( "-output" );
            flags.add( this.output.getAbsolutePath() );
        }

        if ( this.plan != null )
        {
            flags.add( "-plan" );
            flags.add( this.plan.getAbsolutePath() );
        }

        if ( this.clientJarOutputDir != null )
        {
            flags.add( "-clientJarOutputDir" );
            flags.add( this.clientJarOutputDir );
        }

        // This is independent of the -classpath that setCompilerFlags adds when the compiler is
        // not suppressed, so both pairs can be present.
        if ( this.classpath != null )
        {
            flags.add( "-classpath" );
            flags.add( this.classpath );
        }

        if ( librarydir != null )
        {
            flags.add( "-librarydir" );
            flags.add( this.librarydir.getAbsolutePath() );
        }

        // May throw before appc runs if any listed library is missing.
        addLibraryFlags( flags, this.libraries );

        // Here the source may be a file or a directory; only the up-to-date check above requires a
        // regular file.
        if ( this.source.exists() )
        {
            // The source path goes last, after every option.
            flags.add( this.source.getAbsolutePath() );
            try
            {
                String[] args = super.getArgs( flags );
                invokeMain( "weblogic.appc", args, "main" );
                return;
            }
            catch ( Exception e )
            {
                // When the exception wraps another, the cause's message is reported and the cause
                // is chained; otherwise the exception itself is used.
                Throwable t = e.getCause();
                if ( t == null ) // use message
                {
                    throw new MojoExecutionException( e.getMessage(), e );
                }
                // else use cause
                throw new MojoExecutionException( t.getMessage(), t );
            }
        }
        else
        {
            throw new MojoExecutionException( "Source not found: " +
                    this.source.getAbsolutePath() );
        }

    } // execute()

    /**
     *
     * @param flags list of command-line arguments to append to
     * @param libraries comma delimited parameter string that is expected to consist of paths,
     *                  separated by commas (,) that exist on disk
     */
    private void addLibraryFlags( List<String> flags, String libraries )
            throws MojoExecutionException
    {
        // Parse
        List<String> errors = new ArrayList();
        // String.split does not trim and drops trailing empty entries. So "a.jar," yields just
        // "a.jar", while "a.jar, b.jar" checks " b.jar" with its leading space.
        String[] library = ( libraries != null )
                ? libraries.split( "," )
                : null;
        // No libraries configured means no -library flag at all.
        if ( library == null )
        {
            return;
        }

        // Collects every missing entry instead of stopping at the first, so one failure reports
        // them all.
        for ( String libraryFile : library )
        {
            File file = new File( libraryFile );
            if ( libraryFile == null || !file.exists() )
            {
                errors.add( libraryFile );
            }
        }

        // fail if there were any errors
        if ( errors.size() > 0 )
        {
            // Joins the missing entries with ", ". For example, missing x.jar and y.jar give
            // "Library file not found: x.jar, y.jar".
            boolean first = true;
            StringBuffer buf = new StringBuffer();
            for ( String missing : errors )
            {
                if ( !first )
                {
                    buf.append( ", " );
                }
                if ( first )
                {
                    first = false;
                }
                buf.append( missing );
            }
            throw new MojoExecutionException( "Library file not found: "
                    + buf.toString() );
        }
        else
        {
            // A single -library value holding the unsplit string exactly as configured, not the
            // split entries.
            flags.add( "-library" );
            flags.add( libraries );
        }
    }

}
