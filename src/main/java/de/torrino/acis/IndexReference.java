/*
 * Reads unsigned index tokens that may carry a leading $ marker, so "$12" and "12" both give 12.
 * Readers derived through withTokens keep this behaviour.
 */
package de.torrino.acis;

/**
 * Reader accepting index numbers with an optional {@code $} prefix.
 */
class IndexReference extends AcisReader {

    public IndexReference(EntityRegistry registry, int version, TokenReader tokens) {
        super(registry, version, tokens);
    }

    protected IndexReference(TokenReader tokens, IndexReference parent) {
        super(tokens, parent);
    }

    @Override
    public int readUnsigned() throws AcisParseException {
        try {
            String content = nextToken();
            if (content.charAt(0) == '$') {
                content = content.substring(1);
            }
            // Non-numeric content such as "$x" raises NumberFormatException, which is rethrown as
            // AcisParseException.
            return Integer.parseInt(content);
        }
        catch (NumberFormatException e) {
            throw new AcisParseException("Broken index number!", e);
        }
    }

    @Override
    protected AcisReader withTokens(TokenReader tokens) {
        // Keeps the $ handling when the reader is switched to another token source.
        return new IndexReference(tokens, this);
    }
}
