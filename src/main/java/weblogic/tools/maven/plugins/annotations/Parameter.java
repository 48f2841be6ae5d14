package weblogic.tools.maven.plugins.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Defines a configurable field in a mojo class.</p>
 */
@Target( ElementType.FIELD )
@Retention( RetentionPolicy.RUNTIME )
public @interface Parameter
{
    /**
     * Corresponds to <code>parameter/description</code>.
     */
    String description() default "";

    /**
     * Corresponds to <code>parameter/expression</code>.
     */
    String expression() default "";

    /**
     * Corresponds to <code>parameter/defaultValue</code>.
     */
    String defaultValue() default "";

    /**
     * Corresponds to <code>parameter/type</code>.
     */
    String type() default "";

    /**
     * Corresponds to <code>parameter/required</code>.
     */
    boolean required() default false;

    /**
     * Corresponds to <code>parameter/readonly</code>.
     */
    boolean readonly() default false;

    /**
     * Specifies annotation does not represent a field but represents a component inserted by the container;
     * corresponds to <code>parameter/component</code>.
     */
    boolean component() default false;
}
