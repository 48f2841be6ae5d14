package weblogic.tools.maven.plugins.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Defines a plugin goal. This should appear as the metadata on a class
 * derived from AbstractMojo.</p>
 *
 * @see Parameter
 */
@Target( ElementType.TYPE )
@Retention( RetentionPolicy.RUNTIME )
public @interface Mojo
{
    /**
     * Corresponds to <code>mojo/goal</code>.
     */
    String goal() default "";

    /**
     * Corresponds to <code>mojo/description</code>.
     */
    String description() default "";

    /**
     * Corresponds to <code>mojo/phase</code>.
     */
    String phase() default "";

    /**
     * Corresponds to <code>mojo/requiresDirectInvocation</code>.
     */
    boolean requiresDirectInvocation() default false;

    /**
     * Corresponds to <code>mojo/requiresProject</code>.
     */
    boolean requiresProject() default false;

    /**
     * Corresponds to <code>mojo/requiresReports</code>.
     */
    boolean requiresReports() default false;

    /**
     * Corresponds to <code>mojo/aggregator</code>.
     */
    boolean aggregator() default false;

    /**
     * Corresponds to <code>mojo/requiresOffline</code>.
     */
    boolean requiresOffline() default false;

    /**
     * Corresponds to <code>mojo/inheritedByDefault</code>.
     */
    boolean inheritedByDefault() default true;

    /**
     * Corresponds to <code>mojo/language</code>.
     */
    String language() default "java";

    /**
     * Corresponds to <code>mojo/instantiationStrategy</code>.
     */
    String instantiationStrategy() default "per-lookup";

    /**
     * Corresponds to <code>mojo/executionStrategy</code>
     */
    String executionStrategy() default "once-per-session";

    /**
     * Names of inherited parameters to include for this goal.
     */
    String[] includeParameters() default {};
}
