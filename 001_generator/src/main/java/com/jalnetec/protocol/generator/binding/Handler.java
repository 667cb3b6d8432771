package com.jalnetec.protocol.generator.binding;

import java.util.List;

/**
 * A handler of the protocol, which takes one {@link Request} and answers with one
 * {@link Response}. Templates read it as "handler".
 */
public interface Handler {

    String getName();

    List<String> getPackage();

    Request getRequest();

    Response getResponse();
}
