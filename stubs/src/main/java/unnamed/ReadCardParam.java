// Stand-in for the reader SDK's ReadCardParam: the transaction data CardReaderCore.readCard gives the chip.
package unnamed;

public class ReadCardParam {

    TransDateParam date;
    TransTimeParam time;
    TransTypeParam type;
    CurrencyCodeParam currency;

    public void setTransDate(TransDateParam date) {
        this.date = date;
    }

    public void setTransTime(TransTimeParam time) {
        this.time = time;
    }

    public void setTransType(TransTypeParam type) {
        this.type = type;
    }

    public void setCurrencyCode(CurrencyCodeParam currency) {
        this.currency = currency;
    }
}
