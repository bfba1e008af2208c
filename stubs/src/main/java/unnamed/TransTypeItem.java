// Stand-in for the reader SDK's TransTypeItem: the transaction type (9C).
package unnamed;

public class TransTypeItem extends TlvValue {
}
