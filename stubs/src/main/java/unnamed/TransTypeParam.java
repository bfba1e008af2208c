// Stand-in for the reader SDK's TransTypeParam: the transaction type (9C).
package unnamed;

public class TransTypeParam extends TlvValue {
}
