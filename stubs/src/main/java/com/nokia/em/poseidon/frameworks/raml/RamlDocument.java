/*
 * Replacement of the tool framework's RAML document model (outside code that cannot be had here).
 */
package com.nokia.em.poseidon.frameworks.raml;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * A RAML document: its attributes and resources.
 */
public class RamlDocument extends RamlNode {

    public RamlDocument() {
        super("document");
    }

    /**
     * Reads a document from the outline text that {@link #save} writes.
     */
    public RamlDocument(String text) {
        this();
        List<RamlNode> open = new ArrayList<RamlNode>();
        for (String line : text.split("\n")) {
            String trimmed = line.trim();
            int depth = (line.length() - line.stripLeading().length()) / 2;
            if (trimmed.isEmpty()) {
                continue;
            } else if (trimmed.startsWith("@")) {
                int colon = line.indexOf(':');
                open.get(depth - 1).attributes.put(trimmed.substring(1, trimmed.indexOf(':')),
                        line.length() > colon + 1 ? line.substring(colon + 2).replace("\\n", "\n") : "");
            } else if (depth == 0) {
                open.clear();
                open.add(this);
            } else {
                RamlNode node = create(trimmed);
                open.get(depth - 1).children.add(node);
                open.subList(depth, open.size()).clear();
                open.add(node);
            }
        }
    }

    public void addResource(RamlResource resource) {
        children.add(resource);
    }

    public List<RamlResource> getResources() {
        return childrenOf(RamlResource.class);
    }

    public void save(String fileName) throws IOException {
        StringBuilder text = new StringBuilder();
        write(text, "");
        Files.write(Paths.get(fileName), text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
