// Stand-in for the reader SDK's TransCurrencyItem: the currency code (5F2A).
package unnamed;

public class TransCurrencyItem extends TlvValue {
}
