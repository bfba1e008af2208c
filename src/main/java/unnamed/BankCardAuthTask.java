/*
 * Submits a bank card authentication for the current customer, building the AUTH_BANK_CARD request
 * from a CreditAuthPostInfo.
 */
package unnamed;

import com.calmeto.mpos.money.bean.CreditAuthPostInfo;

public class BankCardAuthTask extends WalletBaseTask {

    public BankCardAuthTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "AUTH_BANK_CARD";
    }

    public void submitAuth(CreditAuthPostInfo authInfo) {
        // Only the card number and the bound mobile go through encrypt; the bank code, name and ID
        // card number are sent as given.
        repMsg.put("customerNo", getCustomerId()).put("bankCode", authInfo.getBankCode())
                .put("name", authInfo.getName()).put("idCardNo", authInfo.getIdCardNo())
                .put("bankCardNo", encrypt(authInfo.getBankCardNo()))
                .put("bindMobile", encrypt(authInfo.getBindMobile()));
        execute(repMsg);
    }

}
