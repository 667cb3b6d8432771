package com.jalnetec.protocol.generator.binding;

/**
 * A field of a {@link Type}. getType resolves the field's type name through the generator's map
 * of types.
 */
public interface Field {

    String getName();

    Type getType();

    boolean isArray();

    String defaultValue();

    boolean isString();

    boolean isBool();

    boolean isBinaryData();

    boolean isSimple();

    boolean isOptional();

    boolean isVerification();

    boolean isForVerification();

    String getWireName();

    String getTargetName();

    String getVerificationItem();

    String getDescription();
}
