// Stand-in for the reader SDK's TransDateParam: the transaction date, yyMMdd (9A).
package unnamed;

public class TransDateParam extends TlvValue {
}
