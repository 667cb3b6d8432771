/*
 * Holds the four strings that describe one generated file: the name of the template to render, and
 * the prefix, suffix and extension combined around an item name to form the output file name. All
 * fields are final and set only in the constructors.
 */
package com.jalnetec.protocol.generator;

import com.jalnetec.protocol.generator.binding.TemplateSpec;

public final class TemplateSpecImpl implements TemplateSpec {
    private final String prefix;

    private final String template;

    private final String suffix;

    private final String extension;

    /**
     * Uses an empty prefix, so the file name starts directly with the item name.
     */
    public TemplateSpecImpl(String template, String suffix, String extension) {
        this("", template, suffix, extension);

    }

    public TemplateSpecImpl(String prefix, String template, String suffix,
            String extension) {
        this.prefix = prefix;
        this.template = template;
        this.suffix = suffix;
        this.extension = extension;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getExtension() {
        return extension;
    }

    public String getTemplate() {
        return template;
    }

}
