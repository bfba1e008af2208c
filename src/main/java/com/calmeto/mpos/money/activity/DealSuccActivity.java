/*
 * Shows the details of a completed trade and leads to the signature step. onCreate takes the
 * OperateModel stored by the previous screen through setOpModel, sets the title from its operate
 * type, and fills a key/value list from its OrderModel. The sign button stores the same model
 * again and opens SignatureActivity. The back key is blocked, so signing is the only way forward.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.support.OrderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.KeyValueListAdapter;
import unnamed.ToastUtil;

/**
 * 交易成功界面，显示交易信息并进入签名
 * 
 */
public class DealSuccActivity extends BaseActivity {

    private Button               signButton;
    private ListView             orderListView;

    private KeyValueListAdapter  orderAdapter;

    /**
     * Operation handed over by the previous screen; null means the hand-off failed and the screen
     * closes at once.
     */
    private OperateModel 		 operateModel;
    private final String         signHint = "请完成签名";
    private String               referNo;
    private String               flowNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_succ);
        operateModel = getOpModel();
        // Returning here skips initViews and showOrderInfo, which would otherwise dereference the
        // missing model.
        if (null == operateModel) {
        	finishWithAnim();
        	showToast("交易数据传输失败");
        	return;
        }
        initTitleForOperate(operateModel.getOperateType());
        initViews();
        showOrderInfo();
    }

    /**
     * 按操作类型初始化标题
     * 
     * @param operateType - 操作类型
     */
    private void initTitleForOperate(int operateType) {
        // Type 0 titles the screen as a sale (消费) and type 1 as a void (撤销); for any other type
        // initTitleView is not called.
        switch (operateType) {
            case 0: // 消费
                initTitleView(R.string.title_swipcard_consume, false, false);
                break;
            case 1: // 撤销
                initTitleView(R.string.title_swipcard_cancel, false, false);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        signButton = (Button) findViewById(R.id.btn_signature);
        orderListView = (ListView) findViewById(R.id.listview_order);
        signButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The model is stored again so SignatureActivity can read it from the shared store
            	// after this screen finishes.
            	setOpModel(operateModel);
            	Intent mIntent = new Intent(DealSuccActivity.this, SignatureActivity.class);
                startSuperActivity(mIntent);
                // Clicks are turned off for 3000 ms to keep a quick second tap from opening the
                // signature screen twice.
                signButton.setClickable(false);
				signButton.postDelayed(new Runnable() {
                      
                    @Override
                    public void run() {
                  	  	signButton.setClickable(true);
                    }
                }, 3000);
                finish();
            }
        });
    }

    private void showOrderInfo() {
        OrderModel orderModel = operateModel.getOrderModel();
        if (null == orderModel) {
            showDialog("无交易数据");
            return;
        }
        List<Map<String, String>> orderList = new ArrayList<Map<String, String>>();
        Map<String, String> merName = new HashMap<String, String>();
        merName.put("key", "用户名称：");
        merName.put("val", orderModel.getMerchName());
        Map<String, String> terminalNo = new HashMap<String, String>();
        terminalNo.put("key", "终端编号：");
        terminalNo.put("val", orderModel.getTrmnlNo());
        Map<String, String> bankName = new HashMap<String, String>();
        bankName.put("key", "发卡行：");
        bankName.put("val", orderModel.getIssueBank());
        Map<String, String> cardNo = new HashMap<String, String>();
        cardNo.put("key", "卡号：");
        // Card numbers shorter than six characters are treated as trailing digits: "1234" is shown
        // as 尾号 1234 (ending in 1234). Longer ones are shown as given.
        String orgCardNo = orderModel.getAccoNo();
        if (orgCardNo.length() < 6) {
        		cardNo.put("val", "尾号 " + orgCardNo);
        } else {
        		cardNo.put("val", orgCardNo);
        }
        
        Map<String, String> amount = new HashMap<String, String>();
        amount.put("key", "金额：");
        // The order amount is held in fen as a whole-number string, so "1234" stands for 12.34
        // yuan; Long.parseLong throws on anything that is not an integer, and toYuan turns the
        // value back into yuan for display.
        amount.put("val", toYuan(Long.parseLong(orderModel.getAmount())));
        // Date and time are joined. If the result contains a dot, everything from the first dot on
        // is dropped; otherwise a 14-digit yyyyMMddHHmmss value is reformatted, and any other
        // length is shown unchanged.
        String orgOrderTime = orderModel.getDate() + orderModel.getTime();
        if (orgOrderTime != null) {
        		if (orgOrderTime.contains(".")) {
        			orgOrderTime = orgOrderTime.split("\\.")[0];
        		} else {
        			orgOrderTime = formatDateTime(orgOrderTime);
        		}
        }
        Map<String, String> orderDate = new HashMap<String, String>();
        orderDate.put("key", "交易时间：");
        orderDate.put("val", orgOrderTime);
        Map<String, String> batchNo = new HashMap<String, String>();
        batchNo.put("key", "批次号：");
        batchNo.put("val", orderModel.getBatchNo());
        Map<String, String> flowNo = new HashMap<String, String>();
        flowNo.put("key", "凭证号：");
        this.flowNo = orderModel.getFlowNo();
        flowNo.put("val", this.flowNo);
		Map<String, String> referNo = new HashMap<String, String>();
		referNo.put("key", "参考号：");
		this.referNo = orderModel.getReferNo();
		referNo.put("val", this.referNo);
        // Rows are added in display order; each map holds a label under "key" and a value under
        // "val".
        orderList.add(merName);
        orderList.add(terminalNo);
        orderList.add(bankName);
        orderList.add(cardNo);
        orderList.add(amount);
        orderList.add(orderDate);
        orderList.add(batchNo);
        orderList.add(flowNo);
        orderList.add(referNo);
        orderAdapter = new KeyValueListAdapter(this, orderList);
        orderListView.setAdapter(orderAdapter);
    }

    /**
     * super is not called, so back never leaves this screen; the user only sees the 请完成签名 (please
     * complete the signature) toast.
     */
    @Override
    public void onBackPressed() {
        ToastUtil.showToast(signHint);
        return;
    }
    
    /**
     * Inserts separators into a 14-digit stamp, so yyyyMMddHHmmss becomes yyyy-MM-dd HH:mm:ss.
     * Null or any other length is returned as is.
     */
    private String formatDateTime(String dateTime) {
    		if (dateTime == null || dateTime.length() != 14) return dateTime;
        StringBuilder sb = new StringBuilder();
        sb.append(dateTime.substring(0, 4)).append("-")
        		.append(dateTime.substring(4, 6)).append("-").append(dateTime.substring(6, 8))
        		.append(" ").append(dateTime.substring(8, 10)).append(":")
        		.append(dateTime.substring(10, 12)).append(":")
    				.append(dateTime.substring(12, 14));
        return sb.toString();
    }
}
