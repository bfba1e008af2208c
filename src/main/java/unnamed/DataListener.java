/*
 * Callbacks for a connection opening, a received name/value message, and the connection closing.
 */
package unnamed;

public interface DataListener {
	void onConnected();

	void onMessage(StringPair msg);

	void onDisconnected();
}
