// Stand-in for the arqII reader SDK's checked exception for bad arguments.
package android.talmeria.arqII;

public class WtDataException extends Exception {
    public WtDataException(String message) {
        super(message);
    }
}
