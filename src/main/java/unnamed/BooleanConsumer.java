/*
 * Receives one primitive boolean and returns nothing, which avoids boxing.
 */
package unnamed;

public interface BooleanConsumer {
	void accept(boolean val);
}
