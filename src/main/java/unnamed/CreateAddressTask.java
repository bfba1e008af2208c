/*
 * Creates a delivery address for the current customer through MALL_ADDRESS_CREATE, with province,
 * city, district, street address, contact and mobile.
 */
package unnamed;

public class CreateAddressTask extends MallBaseTask {

    public CreateAddressTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "MALL_ADDRESS_CREATE";
    }

    public void createAddress(String province, String city, String district, String address, String loginName, String mobile) {

        // The loginName argument is sent under the key linkMan.
        repMsg
                .put("customerNo", getCustomerId())
                .put("province", province)
                .put("city", city)
                .put("district", district)
                .put("address", address)
                .put("linkMan", loginName)
                .put("mobile", mobile);

        execute(repMsg);
    }
}
