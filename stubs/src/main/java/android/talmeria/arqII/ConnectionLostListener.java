// Stand-in for the arqII reader SDK's callback for a lost link to the reader.
package android.talmeria.arqII;

public interface ConnectionLostListener {
    void onConnectionLost();
}
