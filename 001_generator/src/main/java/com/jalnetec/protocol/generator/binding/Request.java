package com.jalnetec.protocol.generator.binding;

import java.util.List;

/**
 * The request, or parameters, of a {@link Handler}. Templates read it as "parameters".
 */
public interface Request {

    Type getType();

    List<String> getPackage();

    String getWireName();

    String getTargetName();

    String getVerificationItem();
}
