package com.jalnetec.protocol.generator.binding;

import java.util.List;

/**
 * The response, or information, of a {@link Handler}. Templates read it as "information".
 */
public interface Response {

    Type getType();

    List<String> getPackage();

    String getWireName();

    String getTargetName();

    String getVerificationItem();
}
