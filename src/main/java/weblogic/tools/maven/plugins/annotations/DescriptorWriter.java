/*
 * Builds the Maven plugin descriptor XML in memory and writes it as UTF-8 to the path given as the
 * first argument. main writes the plugin-level elements, then hands each class of
 * BaseMojo.PUBLIC_MOJOS to appendMojo. appendMojo reads the class's Mojo annotation reflectively
 * and walks its class chain for Parameter fields. Values, but not element or field names, pass
 * through escape, either directly or through element, so text holding markup characters still
 * yields well-formed XML.
 */
package weblogic.tools.maven.plugins.annotations;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

import weblogic.tools.maven.plugins.BaseMojo;

/**
 * Writes the plugin descriptor, META-INF/maven/plugin.xml, from the Mojo and Parameter
 * annotations of the goals in BaseMojo.PUBLIC_MOJOS. The build runs it after compiling with the
 * arguments: the file to write, groupId, artifactId, version.
 */
public class DescriptorWriter {

    /**
     * Expects four arguments in the order output file, groupId, artifactId, version; with fewer,
     * an ArrayIndexOutOfBoundsException is thrown before anything is written. The name element
     * repeats args[2], so it always equals the artifactId.
     */
    public static void main(String[] args) throws Exception {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plugin>\n");
        element(sb, "  ", "name", args[2]);
        element(sb, "  ", "groupId", args[1]);
        element(sb, "  ", "artifactId", args[2]);
        element(sb, "  ", "version", args[3]);
        element(sb, "  ", "goalPrefix", "wls");
        element(sb, "  ", "isolatedRealm", "false");
        element(sb, "  ", "inheritedByDefault", "true");
        sb.append("  <mojos>\n");
        // Mojos are written in the iteration order of PUBLIC_MOJOS.
        for (Class c : BaseMojo.PUBLIC_MOJOS) {
            appendMojo(sb, c);
        }
        sb.append("  </mojos>\n</plugin>\n");

        File out = new File(args[0]);
        // Creates any missing parent folders; the result of mkdirs is not checked, so a folder
        // that cannot be made shows up as FileOutputStream failing on the next line.
        out.getParentFile().mkdirs();
        // UTF-8 here matches the encoding named in the XML declaration at the start of the buffer.
        Writer w = new OutputStreamWriter(new FileOutputStream(out), "UTF-8");
        try {
            w.write(sb.toString());
        } finally {
            w.close();
        }
    }

    /**
     * Appends one mojo element: the sorted annotation members, the implementation class, then the
     * parameters, configuration and requirements sections. The class must carry Mojo; without it m
     * is null and the first member.invoke throws.
     */
    private static void appendMojo(StringBuilder sb, Class mojoClass) throws Exception {
        Mojo m = (Mojo) mojoClass.getAnnotation(Mojo.class);
        sb.append("    <mojo>\n");
        // Every member of Mojo is an element of the same name, but includeParameters, which only
        // the help goal reads, and an unset phase.
        Method[] members = Mojo.class.getDeclaredMethods();
        // getDeclaredMethods returns members in no particular order, so sorting by name keeps the
        // element order the same from build to build.
        Arrays.sort(members, new Comparator<Method>() {
            public int compare(Method a, Method b) {
                return a.getName().compareTo(b.getName());
            }
        });
        for (Method member : members) {
            String value = String.valueOf(member.invoke(m));
            if (member.getName().equals("includeParameters")
                    || (member.getName().equals("phase") && value.isEmpty())) {
                continue;
            }
            element(sb, "      ", member.getName(), value);
        }
        element(sb, "      ", "implementation", mojoClass.getName());

        // Maven injects inherited fields too, so the superclasses' parameters are described as well.
        StringBuilder parameters = new StringBuilder();
        StringBuilder configuration = new StringBuilder();
        StringBuilder requirements = new StringBuilder();
        // Climbs from the mojo class through each superclass that is still a BaseMojo, so
        // BaseMojo's own fields are included and Object's are not; a subclass's fields come before
        // its superclasses'. Unlike the annotation members, fields are not sorted.
        for (Class clz = mojoClass; BaseMojo.class.isAssignableFrom(clz); clz = clz.getSuperclass()) {
            for (Field f : clz.getDeclaredFields()) {
                Parameter p = f.getAnnotation(Parameter.class);
                if (p == null) continue;
                String type = f.getType().getCanonicalName();
                // A component field becomes only a requirement, with its field type as the role;
                // it gets no parameter entry and no configuration line.
                if (p.component()) {
                    requirements.append("        <requirement>\n");
                    element(requirements, "          ", "role", type);
                    element(requirements, "          ", "field-name", f.getName());
                    requirements.append("        </requirement>\n");
                    continue;
                }
                parameters.append("        <parameter>\n");
                element(parameters, "          ", "name", f.getName());
                element(parameters, "          ", "type", type);
                element(parameters, "          ", "required", String.valueOf(p.required()));
                // editable is the inverse of readonly.
                element(parameters, "          ", "editable", String.valueOf(!p.readonly()));
                element(parameters, "          ", "description", p.description());
                parameters.append("        </parameter>\n");

                // An empty default is left out, so an unset parameter stays null.
                if (p.expression().isEmpty() && p.defaultValue().isEmpty()) continue;
                // One configuration element per field, named after it; for example a String field
                // timeout with expression ${timeout} and default 5 gives <timeout
                // implementation="java.lang.String" default-value="5">${timeout}</timeout>. With
                // only a default, the element body is empty.
                configuration.append("        <").append(f.getName())
                        .append(" implementation=\"").append(escape(type)).append('"');
                if (!p.defaultValue().isEmpty()) {
                    configuration.append(" default-value=\"").append(escape(p.defaultValue())).append('"');
                }
                configuration.append('>').append(escape(p.expression()))
                        .append("</").append(f.getName()).append(">\n");
            }
        }
        // All three sections are written even when nothing was collected, as an empty pair of
        // tags.
        sb.append("      <parameters>\n").append(parameters).append("      </parameters>\n");
        sb.append("      <configuration>\n").append(configuration).append("      </configuration>\n");
        sb.append("      <requirements>\n").append(requirements).append("      </requirements>\n");
        sb.append("    </mojo>\n");
    }

    /**
     * Only the value is escaped; name is written raw and must already be a valid tag name. A null
     * value throws NullPointerException inside escape.
     */
    private static void element(StringBuilder sb, String indent, String name, String value) {
        sb.append(indent).append('<').append(name).append('>').append(escape(value))
                .append("</").append(name).append(">\n");
    }

    /**
     * & is replaced first so the entities produced by the later replacements are not escaped a
     * second time; for example a<b&c becomes a&lt;b&amp;c. Apostrophes are left alone, which
     * matches the double quotes used around attributes here.
     */
    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
