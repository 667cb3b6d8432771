/*
 * Represents a built-in type known only by its name. It has no package, fields, subtypes or
 * discriminator, and it reports itself as simple, optional, built-in and neither abstract nor
 * binary. toString returns the name, so a template that prints the object prints the type name.
 * The name is the only per-instance state.
 */
package com.jalnetec.protocol.generator;

import com.jalnetec.protocol.generator.binding.Field;
import com.jalnetec.protocol.generator.binding.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the built-in types.
 *
 */
public final class SimpleType implements Type {

    /**
     * Every instance returns these same shared list objects instead of creating a new list on each
     * call.
     */
    private static final List<Field> EMPTY_FIELD_LIST = new ArrayList<Field>(0);

    private static final List<Type> EMPTY_TYPE_LIST = new ArrayList<Type>(0);

    private static final List<String> EMPTY_STRING_LIST = new ArrayList<String>(0);

    private final String typeName;

    /**
     *
     * Constructor
     *
     * @param typeName
     *            The name of this type.
     */
    public SimpleType(String typeName) {
        this.typeName = typeName;
    }

    public List<String> getPackage() {
        return EMPTY_STRING_LIST;
    }

    public String getName() {
        return typeName;
    }

    public boolean isSimple() {
        return true;
    }

    public boolean isOptional() {
        return true;
    }

    public List<Field> getFields() {
        return EMPTY_FIELD_LIST;
    }

    @Override
    public String toString() {
        return typeName;
    }

    public boolean isAbstract() {
        return false;
    }

    public Type getBase() {
        // Each call returns a new SimpleType with an empty name, so the result is never null.
        return new SimpleType("");
    }

    public String getDiscriminatorName() {
        return "";
    }

    public Type getDiscriminatorType() {
        return new SimpleType("");
    }

    public List<Type> getSubTypes() {
        return EMPTY_TYPE_LIST;
    }

    public String getDiscriminatorValue() {
        return "";
    }

    public boolean isBuiltIn() {
        return true;
    }

    public boolean isString() {
        // The comparison is exact and case-sensitive, so only this one spelling counts as a
        // string.
        if ("protocol::AutoSharedPtr<protocol::UtfString>".equals(this.typeName))
            return true;
        else
            return false;
    }

    public boolean isBool() {
        // Unlike isString, this check ignores case, so "Bool" and "BOOL" also match.
        return typeName.equalsIgnoreCase("bool");
    }

    public String getWireName() {
        // This method and the next three return the fixed text "SimpleType" whatever typeName is.
        return "SimpleType";
    }

    public String getTargetName() {
        return "SimpleType";
    }

    public String getVerificationItem() {
        return "SimpleType";
    }

    public String getDescription() {
        return "SimpleType";
    }

    public boolean isBinaryData() {
        return false;
    }

    public boolean isVerification() {
        return false;
    }

    public boolean isForVerification() {
        return false;
    }
}
