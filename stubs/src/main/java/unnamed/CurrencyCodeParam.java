// Stand-in for the reader SDK's CurrencyCodeParam: the currency code (5F2A).
package unnamed;

public class CurrencyCodeParam extends TlvValue {
}
