/*
 * Turns caret notation back into characters: a caret before a character from '@' to '_' becomes
 * the control character 64 below it, caret-space becomes one caret, and any other pair is kept as
 * written. No builder exists until the first caret, so a string without carets comes back as the
 * same instance.
 */
package unnamed;

/**
 * Decodes caret notation: {@code ^@} to {@code ^_} become control characters,
 * {@code "^ "} becomes a single caret.
 */
class CaretDecoder implements StringTransform
{
    @Override
    public String transform(final String s)
    {
        StringBuilder sb = null;
        final int totalLength = s.length();
        for (int pos = 0; pos < totalLength; pos++)
        {
            final char c = s.charAt(pos);
            if (c != '^')
            {
                if (sb != null)
                {
                    sb.append(c);
                }
                continue;
            }
            if (sb == null)
            {
                // Copies the prefix the loop has already passed, since nothing was collected
                // before the first caret.
                sb = new StringBuilder(s.substring(0, pos));
            }

            // A lone caret at the very end is dropped.
            if (pos >= totalLength - 1)
            {
                continue;
            }
            pos++;
            final char q = s.charAt(pos);
            switch (q)
            {
                case ' ':
                    sb.append('^');
                    break;
                default:
                    // For example, '^J' gives 'J' (74) minus 64, code 10, and '^@' gives code 0.
                    if ((q >= '@') && (q < '`'))
                    {
                        sb.append((char) (q - 64));
                    }
                    else
                    {
                        sb.append('^').append(q);
                    }
            }
        }
        return (sb == null) ? s : sb.toString();
    }
}
