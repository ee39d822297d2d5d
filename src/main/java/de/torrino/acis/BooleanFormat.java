/*
 * Turns a boolean into one of two words and back. Each constant pairs two words through
 * BooleanTag, such as F and T or forward and reversed. parse declares AcisParseException.
 */
package de.torrino.acis;

public interface BooleanFormat
{
  BooleanFormat FT = new BooleanTag("F", "T");
  BooleanFormat FALSE_TRUE = new BooleanTag("FALSE", "TRUE");
  BooleanFormat FORWARD_REVERSED = new BooleanTag("forward", "reversed");
  BooleanFormat SINGLE_DOUBLE = new BooleanTag("single", "double");
  BooleanFormat OUT_IN = new BooleanTag("out", "in");
  BooleanFormat SURF2_SURF1 = new BooleanTag("surf2", "surf1");
  BooleanFormat ANGLED_NORMAL = new BooleanTag("angled", "normal");
  BooleanFormat RIGHT_LEFT = new BooleanTag("right", "left");
  String format(boolean value);
  boolean parse(String s) throws AcisParseException;
}
