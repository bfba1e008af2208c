// Stand-in for the reader SDK's TransTimeParam: the transaction time, HHmmss (9F21).
package unnamed;

public class TransTimeParam extends TlvValue {
}
