// Stand-in for the reader SDK's TransInfo: the transaction data SwiperController.startEmvTransaction gives the chip.
package unnamed;

public class TransInfo {

    TransDateItem date;
    TransTimeItem time;
    TransTypeItem type;
    TransCurrencyItem currency;

    public void addDate(TransDateItem date) {
        this.date = date;
    }

    public void addTime(TransTimeItem time) {
        this.time = time;
    }

    public void addType(TransTypeItem type) {
        this.type = type;
    }

    public void addCurrency(TransCurrencyItem currency) {
        this.currency = currency;
    }
}
