package unnamed;

/**
 * A single line of text read as a null terminated string.
 */
public class UnicodeText extends Text
{
  /**
   * The null terminated string reader
   */
  private final static ComposableFunction<String, ProxyDataReader> READER = ProxyDataReader::readNullTerminatedString;

  /**
   * Same layout as Text, except the text is read as a null terminated string.
   */
  UnicodeText(final ProxyDataReader reader)
  {
    super(reader, READER);
  }

  @Override
  public int getTypeCode()
  {
    return 36;
  }

  @Override
  public String getTypeName()
  {
    return "Unicode Text";
  }
}
