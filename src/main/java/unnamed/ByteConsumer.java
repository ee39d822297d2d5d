/*
 * Receives one primitive byte and returns nothing, which avoids boxing.
 */
package unnamed;

public interface ByteConsumer {
	void accept(byte val);
}
