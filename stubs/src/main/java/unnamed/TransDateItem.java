// Stand-in for the reader SDK's TransDateItem: the transaction date, yyMMdd (9A).
package unnamed;

public class TransDateItem extends TlvValue {
}
