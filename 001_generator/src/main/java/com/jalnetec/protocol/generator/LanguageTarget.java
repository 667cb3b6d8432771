package com.jalnetec.protocol.generator;

import com.jalnetec.protocol.generator.binding.TemplateSpec;
import com.jalnetec.protocol.generator.binding.Type;

import java.util.List;
import java.util.Map;

/**
 * Describes one output language. Each list of TemplateSpec yields one file per item it is applied
 * to. getRootOfTemplates is the directory handed to STGroupDir, and
 * getLanguageSpecificMapOfBuiltInTypes feeds TpslibGenerator. One instance is built for each
 * target XML given to GeneratorRunner.
 */
public interface LanguageTarget {

    /**
     * Gets the map from built-in type names to their {@link Type}.
     *
     * @return The map from built-in type names to their {@link Type}
     */
    Map<String, Type> getLanguageSpecificMapOfBuiltInTypes();

    /**
     * Gets the root directory where code will be generated.
     *
     * @return The root directory
     */
    String getRootOfTarget();

    /**
     * Gets the root directory where all StringTemplate file are stored.
     *
     * @return The root directory
     */
    String getRootOfTemplates();

    /**
     * Gets the list of {@link TemplateSpec} for producing types.
     *
     * @return The list of {@link TemplateSpec} for producing types.
     */
    List<TemplateSpec> getTypeSpecs();

    /**
     * Gets the list of {@link TemplateSpec} for producing information or
     * response of an protocol.
     *
     * @return The list of {@link TemplateSpec} for producing information or
     *         response of an protocol.
     */
    List<TemplateSpec> getInformationSpecs();

    /**
     * Gets the list of {@link TemplateSpec} for producing parameters or request
     * of an protocol.
     *
     * @return The list of {@link TemplateSpec} for producing parameters or
     *         request of an protocol.
     */
    List<TemplateSpec> getParameterSpecs();

    /**
     * Gets the list of {@link TemplateSpec} for producing handlers.
     *
     * @return The list of {@link TemplateSpec} for producing handlers
     */
    List<TemplateSpec> getHandlerSpecs();

    /**
     * Gets the list of {@link TemplateSpec} for producing protocols.
     *
     * @return The list of {@link TemplateSpec} for producing protocols
     */
    List<TemplateSpec> getProtocolSpecs();
}
