package com.jalnetec.protocol.generator.binding;

import java.util.List;

/**
 * A type of the protocol library, or a built-in type of a language target. Templates read it as
 * "type", and fields, requests and responses refer to it.
 */
public interface Type {

    String getName();

    List<String> getPackage();

    List<Field> getFields();

    boolean isAbstract();

    Type getBase();

    String getDiscriminatorName();

    Type getDiscriminatorType();

    String getDiscriminatorValue();

    List<Type> getSubTypes();

    boolean isBuiltIn();

    boolean isString();

    boolean isBinaryData();

    boolean isSimple();

    boolean isOptional();

    boolean isVerification();

    boolean isForVerification();

    String getWireName();

    String getTargetName();

    String getDescription();
}
