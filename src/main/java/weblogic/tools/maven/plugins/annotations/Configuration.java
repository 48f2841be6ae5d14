/*
 * Declares an empty marker annotation with no elements.
 */
package weblogic.tools.maven.plugins.annotations;

public @interface Configuration {

}
