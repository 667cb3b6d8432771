/*
 * Turns types, handlers and protocols into generated source files with StringTemplate. Each
 * callback builds a template group from the language target's template directory, renders every
 * template spec the target lists for that kind of item, and writes each result to a file whose
 * name comes from the spec. Handlers also yield files for their request and response through the
 * target's parameter and information specs. A custom renderer lets templates reformat string
 * attributes by named formats. Output locations are derived from the working directory, with
 * header files and all other files put in separate folders.
 */
package com.jalnetec.protocol.generator;

import com.jalnetec.protocol.generator.binding.Handler;
import com.jalnetec.protocol.generator.binding.Protocol;
import com.jalnetec.protocol.generator.binding.Request;
import com.jalnetec.protocol.generator.binding.Response;
import com.jalnetec.protocol.generator.binding.TemplateSpec;
import com.jalnetec.protocol.generator.binding.Type;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.stringtemplate.v4.AttributeRenderer;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupDir;

/**
 *
 * This class is independent to programming language, it can work with any
 * {@link LanguageTarget} to generate type, handler and protocol regardless
 * their programming languages.
 *
 */
public class LanguageIndependentGeneratorTarget implements TpslibGenerator.GeneratorTarget {

    /**
     * The {@link LanguageTarget} used for generating types, handlers and
     * protocols.
     */
    private final LanguageTarget languageTarget;

    /**
     *
     * Constructor of this class.
     *
     * @param languageTarget
     *            The {@link LanguageTarget} used for generating types, handlers
     *            and protocols.
     */
    public LanguageIndependentGeneratorTarget(LanguageTarget languageTarget) {
        this.languageTarget = languageTarget;
    }

    /**
     * Registered for String in createSTGroup, so StringTemplate calls it whenever a string
     * attribute is rendered. formatName is the format option written in the template expression.
     * No format, or an unknown one, returns o.toString() unchanged.
     */
    private static final class StringManipulationRenderer implements AttributeRenderer {

        /**
         *
         * Convert object to string, and perform specific string manipulation
         * with command letters.
         * <ul>
         * <li>"toUpper": convert to upper case
         * <li>"spaceToCamelCase": convert to camel case, where words are
         * separated by spaces
         * <li>"toLower": convert to lower case
         * <li>"toLowerFirst": only change the first character to lower case,
         * leaving others unchanged
         * <li>"toUpperFirst": only change the first character to upper case,
         * leaving others unchanged
         * <li>"dashToUnderscore": replace "-" with "_"
         * <li>"camelCaseToUnderscore": convert camel case to lower-case words
         * joined by underscores, for example, "HelloWorld" will be "hello_world"
         * <li>"toInitials": return the upper-case characters of object, converted
         * to lower case
         * </ul>
         *
         * @param o
         *            The original object
         * @param formatName
         *            The manipulation to take
         * @param locale
         *            Not used.
         */
        public String toString(Object o, String formatName, Locale locale) {
            if ("toUpper".equals(formatName)) {
                return o.toString().toUpperCase();
            } else if ("spaceToCamelCase".equals(formatName)) {
                // Example: "hello world" becomes "HelloWorld". The first character is upper-cased,
                // and each space is dropped while the character after it is upper-cased. A
                // trailing space is dropped and nothing is appended for it.
                String originalString = o.toString();
                StringBuilder builder = new StringBuilder();
                if (originalString.length() == 0)
                    return originalString;
                builder.append(Character.toUpperCase(originalString.charAt(0)));
                int i = 1;
                while (i < originalString.length()) {
                    if (!Character.isSpaceChar(originalString.charAt(i))) {
                        builder.append(originalString.charAt(i));
                    } else {
                        // Skips the space and capitalises the character after it, if there is one.
                        // The i++ below then moves past that character, so it is not appended
                        // twice.
                        i++;
                        if (i < originalString.length())
                            builder.append(Character.toUpperCase(originalString
                                    .charAt(i)));
                    }
                    i++;
                }
                return builder.toString();
            } else if ("toLower".equals(formatName)) {
                return o.toString().toLowerCase();
            } else if ("toUpperFirst".equals(formatName)) {
                StringBuilder builder = new StringBuilder(o.toString());
                builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
                return builder.toString();
            } else if ("toLowerFirst".equals(formatName)) {
                StringBuilder builder = new StringBuilder(o.toString());
                builder.setCharAt(0, Character.toLowerCase(builder.charAt(0)));
                return builder.toString();
            } else if ("dashToUnderscore".equals(formatName)) {
                return o.toString().replace("-", "_");
            } else if ("camelCaseToUnderscore".equals(formatName)) {
                String originalString = o.toString();
                StringBuilder builder = new StringBuilder();
                if (originalString.length() == 0)
                    return originalString;
                // Example: "HelloWorld" starts as "h", and 'W' adds "_w", giving "hello_world".
                // Each capital is handled separately, so "HTTPServer" gives "h_t_t_p_server".
                builder.append(Character
                        .toLowerCase(originalString.charAt(0)));
                for (int i = 1; i < originalString.length(); i++) {
                    char currentChar = originalString.charAt(i);
                    if (Character.isUpperCase(currentChar)) {
                        builder.append('_').append(Character.toLowerCase(currentChar));
                    } else {
                        builder.append(currentChar);
                    }
                }
                return builder.toString();
            } else if ("toInitials".equals(formatName)) {
                String originalString = o.toString();
                StringBuilder result = new StringBuilder();
                // Only upper-case characters survive, lower-cased: "HelloWorld" gives "hw", and an
                // all-lower-case string gives "".
                for (int i = 0; i < originalString.length(); i++) {
                    char currentChar = originalString.charAt(i);
                    if (Character.isUpperCase(currentChar))
                        result.append(Character.toLowerCase(currentChar));
                }
                return result.toString();
            }
            return o.toString();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.jalnetec.protocol.generator.
     * TpslibGenerator.GeneratorTarget#newType
     * (com.jalnetec.protocol.generator.binding.Type)
     */
    public void newType(Type type) {
        // Renders every type spec of the language target for this type and writes one file per
        // spec. newType declares no checked exception, so an IOException is wrapped in a
        // RuntimeException, which propagates out of main and stops the run.
        try {
            // A new group is built on each call, so templates are loaded from disk again for every
            // type.
            STGroup group = createSTGroup();
            List<TemplateSpec> typeSpecList = languageTarget.getTypeSpecs();
            for (TemplateSpec typeSpec : typeSpecList) {
                String filename = getFilename(group, typeSpec, type.getName());
                String content = createTemplate(type, group, typeSpec.getTemplate())
                        .render();
                writeToFile(type.getPackage(), filename, content);
            }
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }

    }

    /*
     * (non-Javadoc)
     * @see com.jalnetec.protocol.generator.
     * TpslibGenerator.GeneratorTarget
     * #newHandler(com.jalnetec.protocol.generator.binding.Handler)
     */
    public void newHandler(Handler handler) {
        // The loops nest. Each handler spec writes the handler file, then every parameter spec
        // writes the request file, and for each of those every information spec writes the
        // response file. With two handler specs, each request file is therefore rendered and
        // written twice; writeToFile replaces the earlier copy.
        try {
            STGroup group = createSTGroup();
            List<TemplateSpec> handlerSpecList = languageTarget.getHandlerSpecs();
            for (TemplateSpec handlerSpec : handlerSpecList) {
                String filename = getFilename(group, handlerSpec, handler.getName());
                String content = createTemplate(handler, group,
                        handlerSpec.getTemplate()).render();
                writeToFile(handler.getPackage(), filename, content);

                List<TemplateSpec> parameterSpecList = languageTarget.getParameterSpecs();
                for (TemplateSpec parameterSpec : parameterSpecList) {
                    // The request and response come from the handler itself; the spec loops only
                    // vary the templates that render them. Their file names use the request's and
                    // response's type names, not the handler name.
                    Request parameter = handler.getRequest();
                    filename = getFilename(group, parameterSpec, parameter
                            .getType().getName());
                    // Request templates receive the handler and the request under the attribute
                    // names handler and parameters.
                    content = createTemplate(handler, parameter, group,
                            parameterSpec.getTemplate()).render();
                    writeToFile(parameter.getPackage(), filename, content);

                    Response information = handler.getResponse();
                    List<TemplateSpec> informationSpecList = languageTarget.getInformationSpecs();
                    for (TemplateSpec informationSpec : informationSpecList) {
                        filename = getFilename(group, informationSpec, information
                                .getType().getName());
                        // Response templates receive the handler, the request and the response
                        // together, so they can refer to all three.
                        content = createTemplate(handler, parameter, information,
                                group, informationSpec.getTemplate()).render();
                        writeToFile(information.getPackage(), filename, content);
                    }
                }
            }
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.jalnetec.protocol.generator.
     * TpslibGenerator.GeneratorTarget
     * #newProtocol(com.jalnetec.protocol.generator.binding.Protocol)
     */
    public void newProtocol(Protocol protocol) {
        // Works like newType: every protocol spec is rendered for this protocol and written to its
        // own file. An IOException is wrapped in a RuntimeException.
        try {
            STGroup group = createSTGroup();
            List<TemplateSpec> protocolSpecList = languageTarget.getProtocolSpecs();
            for (TemplateSpec protocolSpec : protocolSpecList) {
                String filename = getFilename(group, protocolSpec, protocol.getName());
                String content = createTemplate(protocol, group,
                        protocolSpec.getTemplate()).render();
                writeToFile(protocol.getPackage(), filename, content);
            }
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    /**
     * The name is prefix + item name + suffix + "." + extension. For example, prefix "", name
     * "Login", suffix "Handler" and extension "h" give "LoginHandler.h". The extension later
     * decides in writeToFile which folder the file goes to.
     */
    private String getFilename(STGroup group, TemplateSpec typeSpec,
            String typeName) {
        return new StringBuilder().append(typeSpec.getPrefix())
                .append(typeName).append(typeSpec.getSuffix()).append(".")
                .append(typeSpec.getExtension()).toString();

    }

    private ST createTemplate(Type type, STGroup group, String templateName) {
        // The names passed to add are the names the templates read their data under, so they must
        // match the attribute names used in the template files.
        ST st = group.getInstanceOf(templateName);
        st.add("type", type);
        return st;
    }

    private ST createTemplate(Handler handler, STGroup group,
            String templateName) throws IOException {
        ST st = group.getInstanceOf(templateName);
        st.add("handler", handler);
        return st;
    }

    private ST createTemplate(Handler handler, Request parameter,
            STGroup group, String templateName) throws IOException {
        ST st = group.getInstanceOf(templateName);
        st.add("handler", handler);
        st.add("parameters", parameter);
        return st;
    }

    private ST createTemplate(Handler handler, Request parameter,
            Response information, STGroup group, String templateName)
            throws IOException {
        ST st = group.getInstanceOf(templateName);
        st.add("handler", handler);
        st.add("parameters", parameter);
        st.add("information", information);
        return st;
    }

    private ST createTemplate(Protocol protocol, STGroup group,
            String templateName) {
        ST st = group.getInstanceOf(templateName);
        st.add("protocol", protocol);
        return st;
    }

    /**
     * Writes content to ../../nbservices/<branch>/ relative to the working directory, where branch
     * is the last component of the working directory's absolute path. Headers go under
     * include/generated and every other file under src/protocol.
     */
    private void writeToFile(List<String> packageNames, String filename, String content)
            throws IOException {
        File curFile = new File("");
        String curDir = curFile.getAbsolutePath();
        char separator = '/';
        // getAbsolutePath uses the platform separator, so when os.name starts with "win" in any
        // case, the last path component is found with a backslash instead.
        if (System.getProperty("os.name").substring(0, 3).equalsIgnoreCase("win"))
            separator = '\\';
        // Example: a working directory of /x/work/main gives branch "main" and the base path
        // "../../nbservices/main/".
        String branch = curDir.substring(curDir.lastIndexOf(separator) + 1);
        String filePath = new StringBuilder("..").append(separator).append("..")
                .append(separator).append("nbservices").append(separator).append(branch)
                .append(separator).toString();

        // Headers go to include/generated, everything else to src/protocol
        String fileFolderPath;
        // The extension is taken from the last dot, so "Foo.h" goes to include/generated, while
        // "Foo.cpp" and "Foo.hpp" go to src/protocol.
        if (filename.substring(filename.lastIndexOf(".")).equals(".h")) {
            fileFolderPath = new StringBuilder(filePath).append("include")
                    .append(separator).append("generated").append(separator).toString();
        } else {
            fileFolderPath = new StringBuilder(filePath).append("src")
                    .append(separator).append("protocol").append(separator).toString();
        }

        new File(fileFolderPath).mkdirs();

        File file = new File(new File(fileFolderPath), filename);
        // An existing file is deleted and recreated, so each write replaces earlier content,
        // including a file written under the same name earlier in this run.
        if (file.exists())
            file.delete();
        file.createNewFile();
        // FileWriter encodes with the platform default charset. Closing in finally releases the
        // file even when the write fails.
        FileWriter fw = new FileWriter(file);
        try {
            fw.write(content);
            fw.flush();
        } finally {
            fw.close();
        }
    }

    /**
     * Templates are looked up by name as files under the language target's template root.
     * Registering the renderer for String.class makes the format options of
     * StringManipulationRenderer available to every string attribute.
     */
    private STGroup createSTGroup() {
        STGroup group = new STGroupDir(languageTarget.getRootOfTemplates());
        group.registerRenderer(String.class, new StringManipulationRenderer());
        return group;
    }

}
