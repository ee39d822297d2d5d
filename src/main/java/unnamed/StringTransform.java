package unnamed;

/**
 * Interface abstracting some post-processing of text strings.
 */
public interface StringTransform {
    /**
     * Shared stateless instances.
     */
    StringTransform PLAIN = new CaretDecoder();
    StringTransform FONT_AWARE = new FontAwareTransform();

    String transform(String text);
}
