package com.jalnetec.protocol.generator.binding;

import java.util.List;

/**
 * The protocol as a whole, with all of its handlers. Templates read it as "protocol".
 */
public interface Protocol {

    String getName();

    List<String> getPackage();

    List<Handler> getHandlers();
}
