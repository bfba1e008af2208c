/*
 * Shows the user's saved credit cards in a swipe-enabled list and sends each card action to
 * another screen or request. onCreate wires the views in initViews, then initData binds an empty
 * list to the adapter and starts the account query. onPostExecute appends the query result to that
 * same list. A delete goes from swipe to confirmation dialog to pendingRemovePosition to a
 * CreditCardDetailTask call, and deleteCallback then removes the row; an add goes through
 * AddCreditActivity and a full reload in onActivityResult. Every handler shares the one cards list
 * the adapter displays, so it is changed in place and followed by notifyDataSetChanged.
 */
package com.calmeto.mpos.money.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.BaseApplication;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.CreditInfo;
import com.calmeto.mpos.money.ui.SlideCutListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityStack;
import unnamed.AccountInfoTask;
import unnamed.CreditCardAdapter;
import unnamed.CreditCardDetailTask;
import unnamed.PopupMenu;
import unnamed.TaskCallback;
import unnamed.ThreeButtonDialog;

/**
 * 信用卡还款主界面
 */
public class CreditRepayActivity extends BaseActivity {

    /** 用于记录点击删除的位置 */
    private int                   pendingRemovePosition = -1;
    /** 添加信用卡请求码 */
    private final int             addCreditRequestCode  = 0x102;

    /**
     * Swipe list whose remove action, item clicks and long presses are all wired in initViews.
     */
    private SlideCutListView      creditListView;
    private CreditCardAdapter     adapter;
    /**
     * The same instance the adapter displays from initData onward; it is only cleared, appended to
     * or shortened, never reassigned, so the adapter keeps seeing the changes.
     */
    private List<CreditInfo.CreditCardInfo> cards;
    private LinearLayout          addCreditLayout;
    /**
     * Created on the first right-button click and reused afterwards.
     */
    private PopupMenu popupMenu;
    /**
     * Popup state for onRightBtnClick, which flips it on each click: one click shows the menu, the
     * next dismisses it.
     */
    private boolean menuShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When BaseApplication.isAlive is false the screen is not built at all: the splash screen
        // is started, this activity finishes and ActivityStack is asked to finish all activities.
        if (!BaseApplication.isAlive) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            ActivityStack.getInstance().finishAll();
        } else {
            setContentView(R.layout.activity_credit_repay);
            initTitleView(R.string.title_credit_repay, true, true);
            // initViews must run before initData, because initData attaches the adapter to the
            // list view that initViews looks up.
            initViews();
            initData();
            
            ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }

    }

    private void initViews() {
        creditListView = (SlideCutListView) findViewById(R.id.sclv_credit_pay);
        addCreditLayout = (LinearLayout) findViewById(R.id.ll_add_credit);
        addCreditLayout.setOnClickListener(addClickListener);
        creditListView.setRemoveListener(removeListener);
        creditListView.setOnItemClickListener(itemClickListener);
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Caps how far a row slides at 100 density-independent pixels converted to pixels; at
        // density 1.5 this is 150 px, and the int cast drops any fraction (density 1.33 gives
        // 133).
        creditListView.setMaxMove((int) (100 * dm.density));
        
        creditListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A long press opens the row menu, the same menu a swipe reveals.
                creditListView.openMenu();
                // Returning true marks the long press as consumed, so the list does not also
                // report it as an ordinary item click.
                return true;
            }
        });
    }

    private void initData() {
        // The empty list goes to the adapter before any query, so the list view has valid data
        // while the request runs.
        cards = new ArrayList<CreditInfo.CreditCardInfo>();
        adapter = new CreditCardAdapter(this, cards);
        creditListView.setAdapter(adapter);

        // The result arrives in this activity's onPostExecute, after onPreExecute has shown the
        // loading indicator.
        new AccountInfoTask(this).queryAccount();
    }

    @Override
    public void onPostExecute(BaseEntity result) {

        // Pairs with showLoading in onPreExecute and runs first, so the indicator is gone on both
        // outcomes.
        closeLoading();
        if (result.isSuccess()) {
            CreditInfo creditInfo = fromJson(result.getData(), CreditInfo.class);

            List<CreditInfo.CreditCardInfo> cardInfos = creditInfo.getCreditsCardInfoList();
            // Cards are appended rather than replacing the list, so any reload must clear cards
            // first, as onActivityResult does.
            cards.addAll(cardInfos);
            adapter.notifyDataSetChanged();

        } else {
            // On failure the server message is shown; confirming it finishes the activity with its
            // exit animation, while cancelling leaves the screen open.
            showDialog(result.getMsg(), false,
                    new ThreeButtonDialog.ButtonListener() {

                        @Override
                        public void onConfirm(Dialog dialog) {
                            finishWithAnim();
                        }

                        @Override
                        public void onCancel(Dialog dialog) {

                        }
                    });
        }
    }

    @Override
    public void onPreExecute() {
        showLoading("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the add-card screen (request code 0x102, sent from
        // addClickListener) reloads. The list is emptied and redrawn at once, then queried again,
        // since onPostExecute appends.
        if (requestCode == addCreditRequestCode && resultCode == Activity.RESULT_OK) {
            cards.clear();
            adapter.notifyDataSetChanged();
            new AccountInfoTask(this).queryAccount();
        }
    }

    /**
     * 点击右上角按钮
     */
    @Override
    protected void onRightBtnClick() {
        if(!menuShowing){
            menuShowing=true;
            if(popupMenu==null){
                popupMenu=new PopupMenu(this, new String[]{"还款记录"});
            }
            // The menu is anchored to the title's right button; its single entry opens
            // CreditPayRecordActivity whatever position is reported.
            popupMenu.show(btn_title_right, new PopupMenu.ItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    Intent intent=new Intent(CreditRepayActivity.this, CreditPayRecordActivity.class);
                    startActivity(intent);
                }
            });
        }else{
            menuShowing=false;
            if(popupMenu!=null){
                popupMenu.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a popup that may still be showing when the activity is destroyed, so it does
        // not outlive the activity window.
        if(popupMenu!=null){
            popupMenu.dismiss();
        }
    }

	/**
     * 删除信用卡Listener
     */
    private SlideCutListView.RemoveListener removeListener  = new SlideCutListView.RemoveListener() {

                                                                @Override
                                                                public void onRemove(
                                                                        SlideCutListView listView,
                                                                        final int position) {
                                                                    // Closes the swiped row before asking, so the row is
                                                                    // back in place whether the user confirms or
                                                                    // cancels.
                                                                    listView.closeMenu();
                                                                    // The message names the issuing bank, the last four
                                                                    // card digits from getEnd4CardNumber and the card
                                                                    // holder, all read from the card at the swiped
                                                                    // position.
                                                                    String dialogTxt = "是否要删除"
                                                                            + cards.get(position)
                                                                                    .getIssuingBank()
                                                                            + "信用卡？";
                                                                    String end4CardThrer = "后4位"
                                                                            + getEnd4CardNumber(cards.get(position).getCreditCardNumber());
                                                                    dialogTxt += "\n"
                                                                            + end4CardThrer
                                                                            + "，持卡人："
                                                                            + cards.get(position)
                                                                                    .getCardHolder();
                                                                    showDialog(
                                                                            "温馨提示",
                                                                            dialogTxt,
                                                                            2,
                                                                            true,
                                                                            new ThreeButtonDialog.ButtonListener() {

                                                                                @Override
                                                                                public void onConfirm(
                                                                                        Dialog dialog) {

                                                                                    // The position is saved for deleteCallback, which
                                                                                    // receives only the server result and needs it to
                                                                                    // know which row to drop; it is set before the
                                                                                    // request starts.
                                                                                    pendingRemovePosition = position;

                                                                                    CreditCardDetailTask task = new CreditCardDetailTask(
                                                                                            deleteCallback);
                                                                                    // The request sends the card's id, and
                                                                                    // deleteCallback handles its loading indicator and
                                                                                    // result.
                                                                                    task.queryCreditCard(
                                                                                            cards.get(position)
                                                                                                    .getId());

                                                                                }

                                                                                @Override
                                                                                public void onCancel(
                                                                                        Dialog dialog) {

                                                                                }
                                                                            });
                                                                }

                                                            };

    /** 信用卡删除回调 */
    private TaskCallback    deleteCallback          = new TaskCallback() {

                                                        @Override
                                                        public void onPreExecute() {
                                                            showLoading("正在删除，请稍后");
                                                        }

                                                        @Override
                                                        public void onPostExecute(
                                                                BaseEntity result) {
                                                            // Closes the "正在删除，请稍后" indicator shown in
                                                            // onPreExecute.
                                                            closeLoading();
                                                            if (result.isSuccess()) {
                                                                if (pendingRemovePosition != -1) {
                                                                    // On success the saved row is removed and later rows
                                                                    // shift up: with five cards and position 2, four
                                                                    // remain and the old fourth card becomes index 2.
                                                                    cards.remove(pendingRemovePosition);
                                                                    adapter.notifyDataSetChanged();
                                                                }
                                                            } else {
                                                                // On failure the saved position is cleared to -1 and
                                                                // the server message is shown; the list is left as
                                                                // it was.
                                                                pendingRemovePosition = -1;
                                                                showDialog(result.getMsg());
                                                            }

                                                        }
                                                    };

    /** 添加信用卡点击监听 */
    private View.OnClickListener addClickListener    = new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(
                                                                CreditRepayActivity.this,
                                                                AddCreditActivity.class);
                                                        // Started for a result with addCreditRequestCode so
                                                        // onActivityResult can reload the list after a card
                                                        // is added.
                                                        startActivityForResult(
                                                                intent, addCreditRequestCode);
                                                        loadActivityAnimation();
                                                    }
                                                };

    /** 列表点击监听 */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

                                                    @Override
                                                    public void onItemClick(
                                                            AdapterView<?> parent, View view,
                                                            int position, long id) {
                                                        // Tapping a row opens the payment input screen for
                                                        // that card.
                                                        Intent intent = new Intent(
                                                                CreditRepayActivity.this,
                                                                CreditPayInputActivity.class);
                                                        // The card is passed whole under
                                                        // "intent_extra_card_info"; the cast throws
                                                        // ClassCastException at runtime if the card object
                                                        // does not implement Serializable.
                                                        intent.putExtra(
                                                                "intent_extra_card_info",
                                                                (Serializable) cards.get(position));
                                                        startActivity(intent);
                                                    }
                                                };

}
