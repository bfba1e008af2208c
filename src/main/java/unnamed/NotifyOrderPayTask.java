/*
 * Sends MALL_ORDER_PAY_NOTIFY with the current customer number and the paid order's number.
 */
package unnamed;

/**
 * 订单支付成功后，通知接口。用来通知服务端，客户支付成功了。
 */
public class NotifyOrderPayTask extends MallBaseTask {

    public NotifyOrderPayTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "MALL_ORDER_PAY_NOTIFY";
    }

    public void notifyPayment(String orderNo) {
        repMsg
                .put("customerNo", getCustomerId())
                .put("orderNo", orderNo)
        ;

        execute(repMsg);
    }
}
