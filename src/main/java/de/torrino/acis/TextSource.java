/*
 * An AcisWriter that also supplies a String through getText.
 */
package de.torrino.acis;

public interface TextSource extends AcisWriter
{
  String getText();
}
