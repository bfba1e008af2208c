/*
 * Sends MALL_ADDRESS_DELETE with the current customer number and the id of the address to remove.
 */
package unnamed;

/**
 * 删除地址
 */
public class DeleteAddressTask extends MallBaseTask {

    public DeleteAddressTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "MALL_ADDRESS_DELETE";
    }

    public void deleteAddress(String addressId) {
        repMsg
                .put("customerNo", getCustomerId())
                .put("addressId", addressId)
        ;

        execute(repMsg);
    }
}
