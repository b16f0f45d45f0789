package com.vellelia.myerp.common.htmlcleaner;

/**
 * Writer of a cleaned HTML tree; handed to {@link BaseToken#serialize(Serializer, java.io.Writer)}
 * of each node.
 */
public class Serializer {
}
