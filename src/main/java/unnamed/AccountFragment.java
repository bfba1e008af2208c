/*
 * Shows the account tab: merchant number, bound phone and registration review status from
 * LoginInfo, the settlement bank with a masked account number, a refreshable balance, and rows
 * that open the password, proc, real-auth and notification activities. onCreateView binds the
 * views in initViews before anything writes to them. It then loads bank info either from the
 * LoginInfo cache or through a request whose results come back through this fragment's own
 * onPreExecute and onPostExecute. Either path then starts a separate balance query, handled by
 * queryCallback, which spins the refresh icon while the query runs. Union-mode logins hide several
 * rows, and the union smart mode also skips the balance query.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.activity.ModifyPwdActivity;
import com.calmeto.mpos.money.activity.ProcActivity;
import com.calmeto.mpos.money.activity.RealAuthActivity;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.BankInfo;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.td.TDbalance;
import com.calmeto.mpos.money.notify.LitepalDBUtil;
import com.calmeto.mpos.money.notify.NotificationListActivity;
import com.calmeto.mpos.money.util.AssetMngUtil;

/**
 * 账户tab项内容界面
 *
 */
public class AccountFragment extends BaseFragment {

    private LinearLayout modifyPwdLayout;

    private LinearLayout procLayout;

    private LinearLayout registInfoLayout;

    private TextView registStatusView;

    private TextView merchNoView;

    private TextView balanceView;

    private TextView balanceFreView;
    private TextView settleAccView;

    private TextView settleBankView;

    private TextView settleCycleView;

    private TextView bindPhoneView;
    /**
     * Bank-info request started by loadBankInfo only when nothing is cached, and kept so
     * onCancelLoading can cancel it. It stays null when cached info was used.
     */
    LoanInitRequest task;

    private LinearLayout msgLayout;

    private TextView msgWarningView;

    private ImageView msgDotView;

    private TextView msgIconView;

    /**
     * Loaded in initViews with a linear interpolator and played on balanceFreView while the
     * balance query is in flight.
     */
    private Animation rotateAnimation;

    /**
     * Registration status code read from LoginInfo in onCreateView and on every onResume. It is
     * passed to RealAuthActivity as the regist_status extra.
     */
    private String registStatus;

    /**
     * 获取AccountFragment实例对象，用于从外部创建Fragment实例对象
     *
     * @return AccountFragment实例对象
     */
    public static AccountFragment newInstance(){
        return new AccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_account, container, false);

        registStatus = LoginInfo.getInstance().getRegistStatus();

        // initViews must run first, because showRegistStatus, showBankInfo and setMsgDotVisible
        // all write to views it looks up, and those fields would still be null.
        initViews(view);
        showRegistStatus();

        loadBankInfo();

        // The dot reflects whether the local notification store has unread messages at creation
        // time. setMsgDotVisible is public so the dot can be changed later.
        setMsgDotVisible(LitepalDBUtil.queryUnredMsg());
        return view;
    }

    /**
     * INVISIBLE rather than GONE keeps the dot's space, so the message row does not shift. It can
     * only be called after initViews has set msgDotView.
     */
    public void setMsgDotVisible(boolean visible){
        if(visible){
            msgDotView.setVisibility(View.VISIBLE);
        }else{
            msgDotView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 初始化页面控件及事件响应监听器等
     *
     */
    private void initViews(View root) {
        rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate_accout_fresh);
        // A linear interpolator makes the refresh icon spin at constant speed instead of easing in
        // and out on each cycle.
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);

        TextView iconView = (TextView) root.findViewById(R.id.tv_acc_modify_icon);
        AssetMngUtil.setIconFontFor(activity, iconView);

        iconView = (TextView) root.findViewById(R.id.tv_acc_proc_icon);
        AssetMngUtil.setIconFontFor(activity, iconView);

        iconView = (TextView) root.findViewById(R.id.tv_acc_regist_info);
        AssetMngUtil.setIconFontFor(activity, iconView);

        modifyPwdLayout = (LinearLayout) root.findViewById(R.id.ll_acc_modify_pwd);
        modifyPwdLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ModifyPwdActivity.class);
                startActivity(intent);
            }

        });

        procLayout = (LinearLayout) root.findViewById(R.id.ll_acc_proc);
        procLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProcActivity.class);
                startActivity(intent);
            }

        });

        registInfoLayout = (LinearLayout) root.findViewById(R.id.ll_acc_regist_info);
        // In either union mode the registration row is inert, the balance label becomes a
        // payment-total label, and content rows 4 to 6 are removed from the layout. In other
        // modes, tapping the row opens real-name auth with the current status.
        if (LoginInfo.getInstance().isUnionSmart() || LoginInfo.getInstance().isUnionMpos()) {
            registInfoLayout.setClickable(false);
            TextView balanceTextView = (TextView) root.findViewById(R.id.tv_account_balance);
            balanceTextView.setText("付款总额");

            root.findViewById(R.id.ll_acc_content_4).setVisibility(View.GONE);
            root.findViewById(R.id.ll_acc_content_5).setVisibility(View.GONE);
            root.findViewById(R.id.ll_acc_content_6).setVisibility(View.GONE);
        } else {
            registInfoLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, RealAuthActivity.class);
                    // registStatus is read at tap time, so it carries the value refreshed by the
                    // latest onResume.
                    intent.putExtra("regist_status", registStatus);
                    startActivity(intent);
                }

            });
        }

        merchNoView = (TextView) root.findViewById(R.id.tv_acc_merchno);

        balanceView = (TextView) root.findViewById(R.id.tv_acc_balance);
        balanceFreView = (TextView) root.findViewById(R.id.tv_acc_balance_fre);
        AssetMngUtil.setIconFontFor(activity, balanceFreView);

        settleAccView = (TextView) root.findViewById(R.id.tv_acc_settle_acc);
        settleBankView = (TextView) root.findViewById(R.id.tv_acc_settle_bank);
        settleCycleView = (TextView) root.findViewById(R.id.tv_acc_settle_cycle);

        bindPhoneView = (TextView) root.findViewById(R.id.tv_acc_bind_phone);
        registStatusView = (TextView) root.findViewById(R.id.tv_acc_regist_status);

        bindPhoneView.setText(LoginInfo.getInstance().getUsrNm());

        // The settlement cycle is fixed text and is not taken from the bank info.
        settleCycleView.setText("T+1");

        merchNoView.setText(LoginInfo.getInstance().getLoginBean().getMerchId());

        msgLayout = (LinearLayout) root.findViewById(R.id.ll_acc_msg);
        if(LoginInfo.getInstance().isUnionSmart()||LoginInfo.getInstance().isUnionMpos()){
            // INVISIBLE keeps the row's space, and the click listener below is still attached.
            msgLayout.setVisibility(View.INVISIBLE);
        }
        msgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, NotificationListActivity.class);
                startActivity(intent);

            }

        });

        msgDotView = (ImageView) root.findViewById(R.id.iv_acc_msg_dot);

        msgWarningView = (TextView) root.findViewById(R.id.tv_acc_msg_warning);
        msgIconView = (TextView) root.findViewById(R.id.tv_acc_msg_icon);
        AssetMngUtil.setIconFontFor(activity, msgIconView);

        // Union smart mode also hides the proc entry and content row 2. requestBankInfo likewise
        // skips the balance query in this mode.
        if(LoginInfo.getInstance().isUnionSmart()){
            procLayout.setVisibility(View.GONE);
            root.findViewById(R.id.ll_acc_content_2).setVisibility(View.GONE);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on each resume so that a status changed while another activity was in front is
        // shown.
        registStatus = LoginInfo.getInstance().getRegistStatus();
        showRegistStatus();
    }

    /**
     * Maps status codes to label and colour: AUDITING, OPSUCCESS and BINDPOSFAIL show as in
     * review, SUCCESS as approved, and FAIL in red. Any other code, including null, leaves the
     * view's current text and colour untouched.
     */
    private void showRegistStatus(){
        if("AUDITING".equals(registStatus)
                ||"OPSUCCESS".equals(registStatus)
                || "BINDPOSFAIL".equals(registStatus)){
            registStatusView.setText("审核中");
            registStatusView.setTextColor(Color.BLACK);
        }else if("SUCCESS".equals(registStatus)){
            registStatusView.setText("审核成功");
            registStatusView.setTextColor(Color.BLACK);
        }else if("FAIL".equals(registStatus)){
            registStatusView.setTextColor(Color.RED);
            registStatusView.setText("审核失败");
        }
    }


    /**
     * With no cached BankInfo, it sends a request whose result arrives in onPostExecute, which
     * also starts the balance query. With a cache hit, the balance query starts at once and the
     * cached info is shown without any request.
     */
    private void loadBankInfo() {
        BankInfo bankInfo = LoginInfo.getInstance().getBankInfo();
        if (bankInfo == null) {
            task = new LoanInitRequest(this);
            task.send();
        } else {
            requestBankInfo();
            showBankInfo(bankInfo);
        }
    }

    /**
     * Called to do initial creation of a task. This method is called on the main
     * thread prior to scheduling the task's execution to perform background computation
     * on a worker thread.
     */
    @Override
    public void onPreExecute() {
        // Shows a cancelable loading dialog. Cancelling it reaches onCancelLoading, which cancels
        // task.
        showLoading("正在加载账户信息");
    }

    /**
     * Runs on the UI thread after a task has completed its background processing.
     * The result of the background processing is passed to this step as a parameter.
     *
     * @param entity
     *
     * @see #onPreExecute()
     */

    @Override
    public void onPostExecute(BaseEntity entity) {
        dismissLoading();
        // The balance query is started whether or not the bank request succeeded.
        requestBankInfo();

        if (entity.isSuccess()) {
            // On success the parsed BankInfo is cached in LoginInfo, so later creations of this
            // fragment take the cached path in loadBankInfo.
            BankInfo info = fromJson(entity.getData(), BankInfo.class);
            LoginInfo.getInstance().setBankInfo(info);
            showBankInfo(info);
        } else {

            // On failure the settlement rows keep whatever the layout shows, and the server
            // message is toasted.
            ToastUtil.showToast(entity.getMsg());
        }
    }

    /**
     * Callback used only for the balance query, kept apart from the fragment's own callback
     * methods, which serve the bank-info request.
     */
    private TaskCallback queryCallback = new TaskCallback() {
        /**
         * Called to do initial creation of a task. This method is called on the main
         * thread prior to scheduling the task's execution to perform background computation
         * on a worker thread.
         */
        @Override
        public void onPreExecute() {
            startRefreshAnimation();
        }

        /**
         * Runs on the UI thread after a task has completed its background processing.
         * The result of the background processing is passed to this step as a parameter.
         *
         * @param entity
         *
         * @see #onPreExecute()
         */
        @Override
        public void onPostExecute(BaseEntity entity) {
            stopRefreshAnimation();
            if(entity.isSuccess()){
                TDbalance balance = fromJson(entity.getData(), TDbalance.class);
                // Only the balance text is updated. On failure the previous balance stays and a
                // warning dialog shows the message.
                balanceView.setText(balance.getBalance());
            }else{
                showWarning(entity.getMsg());
            }
        }
    };

    private void requestBankInfo(){
        if(!LoginInfo.getInstance().isUnionSmart()){
            // A new EncashBalanceTask is made on each call and is not stored in a field, so
            // onCancelLoading does not touch it.
            new EncashBalanceTask(queryCallback).queryAccount();
        }
    }
    /**
     * 显示指定内容的结算账户信息，并设置相应的显示
     *
     * @param bankInfo BankInfo 账户结算账户信息类对象
     */
    public void showBankInfo(BankInfo bankInfo) {
        settleBankView.setText(bankInfo.getBankName());

        // 设置掩码效果
        settleAccView.setText(maskAccountNumber(bankInfo.getAccountNumber()));
    }

    /**
     * 掩盖账号显示效果，显示前6位和后4位
     *
     * @param account 账号明文
     * @return 账号掩码效果字符串
     */
    private String maskAccountNumber(String account) {
        // Null, empty, or shorter than 11 characters is returned unchanged, so short numbers are
        // shown in full. From 11 characters up, the first 6 and last 4 characters never overlap.
        if (null == account || account.equals("") || account.length() < 11) {
            return account;
        }

        StringBuilder builder = new StringBuilder();
        int len = account.length();
        // Example: "6222021234567890" (16 characters) gives "622202" + "******" + "7890" =
        // "622202******7890". The mask is always six stars, however many characters are hidden.
        builder.append(account.substring(0, 6)).append("******")
                .append(account.substring(len - 4, len));

        return builder.toString();
    }

    @Override
    protected void onCancelLoading() {
        // task is null when cached bank info was used, so there is nothing to cancel.
        if (null != this.task) {
            this.task.cancel(true);
        }
    }

    private void startRefreshAnimation(){
        // Started from queryCallback.onPreExecute and cleared in its onPostExecute, on success or
        // failure.
        this.balanceFreView.startAnimation(this.rotateAnimation);
    }

    private void stopRefreshAnimation(){
        this.balanceFreView.clearAnimation();
    }
}
