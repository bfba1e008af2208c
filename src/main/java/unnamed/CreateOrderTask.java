/*
 * Places a mall order for a chosen address from a list of goods and quantities, sent as one
 * MALL_ORDER_CREATE request.
 */
package unnamed;

import com.calmeto.mpos.money.bean.mall.OrderReq;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderTask extends MallBaseTask {

    public CreateOrderTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "MALL_ORDER_CREATE";
    }

    public void createOrder(String addressId, List<OrderReq> orderReqs) {
        // Each item becomes a goodsId and count object. An item whose put throws is left out, and
        // an empty list yields "[]".
        JSONArray jArr = new JSONArray();
        for (OrderReq req : orderReqs) {
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("goodsId", req.getGoodsId());
                jObj.put("count", req.getCount());
                jArr.put(jObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The array is sent as its JSON text under the key list.
        repMsg
                .put("list", jArr.toString())
                .put("customerNo", getCustomerId())
                .put("addressId", addressId);

        execute(repMsg);
    }
}
