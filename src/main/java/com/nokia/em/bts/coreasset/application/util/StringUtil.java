package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.poseidon.frameworks.raml.HttpHeader;
import com.nokia.em.poseidon.frameworks.raml.HttpRequest;

public final class StringUtil {
    private StringUtil() {
    }

    /**
     * Writes an HTTP request as text: the request line, the headers and, after an empty line, the body,
     * each line ended by the given separator.
     */
    public static String serialize(HttpRequest request, String separator) {
        StringBuilder text = new StringBuilder();
        // The request line, each header and the empty line all end with the separator, even when
        // there are no headers or no body.
        text.append(request.getMethod()).append(' ').append(request.getUri()).append(' ')
                .append(request.getProtocol()).append(separator);
        for (HttpHeader header : request.getHeaders()) {
            text.append(header.getName()).append(": ").append(header.getValue()).append(separator);
        }
        // This second separator makes the empty line that ends the headers.
        text.append(separator);
        // A null body leaves the text ending at that empty line.
        if (request.getText() != null) {
            text.append(request.getText());
        }
        return text.toString();
    }
}
