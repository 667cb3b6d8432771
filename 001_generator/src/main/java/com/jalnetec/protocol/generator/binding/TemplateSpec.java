package com.jalnetec.protocol.generator.binding;

/**
 * Names a template and the file it renders to: prefix, item name, suffix, a dot and the extension.
 */
public interface TemplateSpec {

    String getTemplate();

    String getPrefix();

    String getSuffix();

    String getExtension();
}
