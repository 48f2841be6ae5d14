package weblogic.tools.maven.plugins.annotations;

/**
 * Corresponds to <code>requirement/role</code>.
 */
public @interface Requirement
{
    /** Corresponds to <code>requirement/role</code>. */
    String role() default "";
}
