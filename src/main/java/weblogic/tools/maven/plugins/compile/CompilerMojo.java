package weblogic.tools.maven.plugins.compile;

import java.io.File;
import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;

import weblogic.tools.maven.plugins.ClasspathMojo;
import weblogic.tools.maven.plugins.annotations.Parameter;

/**
 * Common compiler options for the compiling mojos.
 */
public abstract class CompilerMojo extends ClasspathMojo
{
    /**
     * Specifies the Java compiler to be used to compile the class file
     * from the generated Java source code. The default compiler used is
     * javac. The Java compiler program should be in your PATH unless you specify
     * the absolute path to the compiler explicitly.
     */
    @Parameter( expression = "${compiler}", description = ""
            + "Specifies the Java compiler to be used to compile the class "
            + "file from the generated Java source code. The default compiler "
            + "used is javac. The Java compiler program should be in your PATH "
            + "unless you specify the absolute path to the compiler explicitly. " )
    protected String compiler;

    /**
     * Version of source code.
     */
    @Parameter( expression = "${source-version}", description = "Source version." )
    protected String sourceVersion;

    /**
     * Version of target code.
     */
    @Parameter( expression = "${target-version}", description = "Target version." )
    protected String targetVersion;

    /**
     * Compiler class to invoke.
     */
    @Parameter( expression = "${compilerclass}",
            description = "<com.sun.tools.javac.Main> Compiler class to invoke." )
    protected String compilerClass;

    /**
     * Destination directory of the compiled output.
     */
    @Parameter( expression = "${destdir}", description = ""
            + "Specifies the destination of the compiled output "
            + "(that is, the class file). Use this option as a shortcut for "
            + "placing the compiled classes in a directory that is already in your CLASSPATH. " )
    protected File destdir;

    /**
     * When set, neither a compile classpath nor a compiler is passed on.
     */
    @Parameter( expression = "${supressCompiler}",
            defaultValue = "true" )
    protected boolean supressCompiler;

    /**
     * Adds the compiler flags: destdir, compile classpath, source and target
     * versions and the compiler to use.
     *
     * @param flags list the flags are appended to
     * @throws MojoExecutionException if the compiler is not suppressed and destdir does not exist
     */
    protected void setCompilerFlags( final List flags ) throws MojoExecutionException
    {
        // Set destination directory
        if ( destdir != null && destdir.exists() )
        {
            // -d is sent only when destdir already exists. A missing destdir is skipped silently
            // here, but getCompileClasspath rejects it when the compiler is not suppressed.
            flags.add( "-d" );
            flags.add( destdir.getAbsolutePath() );
        }

        // supressCompiler defaults to true, so by default neither a compile classpath nor a
        // compiler is passed.
        if ( !supressCompiler )
        {
            flags.add( "-classpath" );
            flags.add( getCompileClasspath() );
        }

        // Set source version
        if ( sourceVersion != null )
        {
            flags.add( "-source" );
            flags.add( sourceVersion );
        }
        else
        {
            // default to the running JVM's specification version
            flags.add( "-source" );
            // Gives values such as "1.8" on Java 8 or "17" on Java 17, so -source is always sent.
            flags.add( System.getProperty( "java.specification.version" ) );
        }

        // Set target version
        if ( targetVersion != null )
        {
            flags.add( "-target" );
            flags.add( targetVersion );
        }

        // Only compiler selection is skipped here; -d, -source and -target above are still sent.
        if ( supressCompiler )
        {
            return;
        }

        // set compiler
        if ( compiler == null
                && compilerClass == null )
        {
            // Assigns the field, so the javac default stays on this instance for later calls.
            this.compiler = "javac";
        }

        // compiler wins when both are set; compilerClass is used only when compiler is null.
        if ( compiler != null )
        {
            flags.add( "-compiler" );
            flags.add( compiler );
        }
        else if ( compilerClass != null )
        {
            flags.add( "-compilerClass" );
            flags.add( compilerClass );
        }
    }

    /**
     * Compile class path assignment
     *
     * @return the destination directory, prefixed with the path separator
     * @throws MojoExecutionException if destdir does not exist
     */
    protected String getCompileClasspath() throws MojoExecutionException
    {
        StringBuffer sb = new StringBuffer();
        // check destdir
        if ( destdir != null && destdir.exists() )
        {
            // Contains only destdir with a leading separator, e.g. ":/work/target/classes" on
            // Unix.
            sb.append( System.getProperty( "path.separator" ) + destdir.getAbsolutePath() );
        }
        else
        {
            throw new MojoExecutionException( "Destination directory not found" );
        }
        return sb.toString();
    }
}
