package de.torrino.util.io;

import java.io.IOException;

/**
 * Thrown when a resource has no format that can be read.
 */
public class ResourceException extends IOException {

    /** An exception telling that the resource's format is not supported. */
    public ResourceException() {
        // The message is fixed, so callers cannot add details about the resource.
        super("Unsupported resource format");
    }
}
