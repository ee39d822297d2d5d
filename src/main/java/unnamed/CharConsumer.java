/*
 * Receives one primitive char and returns nothing, which avoids boxing.
 */
package unnamed;

public interface CharConsumer {
	void accept(char val);
}
