// Stand-in for the reader SDK's TransTimeItem: the transaction time, HHmmss (9F21).
package unnamed;

public class TransTimeItem extends TlvValue {
}
