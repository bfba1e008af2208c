/*
 * Hosts the main screen shown after login: a drawer layout with a bottom bar of four tabs, each of
 * which swaps its fragment into the central container and recolors the bar. Each fragment is
 * created on first use and then reused. On creation the screen also checks credit card repayment
 * days, at most once per day per user once a query succeeds. When the registration status is
 * "FAIL" it shows a resubmission dialog, and it registers a receiver that lights the wallet dot
 * when a push arrives. Outside the two union modes it also sets up JPush alias and tags and pulls
 * the server message list. The static drawer flag and MBaseActivity's idle counter are shared
 * state that the lifecycle callbacks keep in step, and a double back press leads to logout, which
 * ends every stacked activity.
 */
package com.calmeto.mpos.money.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.data.JPushLocalNotification;

import com.calmeto.mpos.core.activity.MBaseActivity;
import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.BaseApplication;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.CreditInfo;
import com.calmeto.mpos.money.bean.CreditInfo.CreditCardInfo;
import com.calmeto.mpos.money.bean.LoginBean;
import com.calmeto.mpos.money.db.DataBaseManager;
import com.calmeto.mpos.money.notify.LitepalDBUtil;
import com.calmeto.mpos.money.notify.MessageInfo;
import com.calmeto.mpos.money.notify.MessageQueryResult;
import com.calmeto.mpos.money.notify.MessageQueryTask;
import com.calmeto.mpos.money.notify.MyReceiver;
import com.calmeto.mpos.money.notify.NotificationListActivity;
import com.calmeto.mpos.money.notify.QueryMsgInfo;
import com.calmeto.mpos.money.util.AssetMngUtil;
import com.calmeto.mpos.money.util.Constants;
import com.calmeto.mpos.support.MposManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import unnamed.AccountFragment;
import unnamed.AccountInfoTask;
import unnamed.ActivityStack;
import unnamed.FinanceFragment;
import unnamed.HomeFragment;
import unnamed.JsonParser;
import unnamed.LoanFragment;
import unnamed.Logger2;
import unnamed.LogoutListener;
import unnamed.LogoutTask;
import unnamed.OnCompleteListener;
import unnamed.ResourceIds;
import unnamed.TaskCallback;
import unnamed.ThreeButtonDialog;
import unnamed.ToastUtil;

/**
 * activity_home 主页，底部导航切换4个Fragment 注意事项：
 * 1、首页的底部导航状态在每次切换fragment时都会reset
 * 2、主页本身是被push到全局activity队列中的
 */

public class HomeActivity extends FragmentActivity implements View.OnClickListener,
        Constants, LogoutListener, OnCompleteListener {

    /**
     * Static, so the value outlives this instance; the drawer listener in onCreate keeps it in
     * step with the drawer, onClick and onKeyDown branch on it, and onDestroy sets it back to
     * false so a later instance starts with the drawer closed.
     */
    public static boolean isDrawerOpen = false;

    private LinearLayout homeTabLayout, loanTabLayout, financeTabLayout,
            accountTabLayout;
    private TextView homeTabIcon, loanTabIcon, financeTabIcon, accountTabIcon,
            homeTabLabel, loanTabLabel, financeTabLabel, accountTabLabel;
    private TextView menuToggle;
    private TextView titleView;
    private DrawerLayout drawerLayout;
    private ImageView accountDot;

    private FragmentManager fragmentManager;
    /**
     * Null until the matching show method first runs, then kept, so switching tabs back and forth
     * replaces the container with the same fragment instance rather than a new one.
     */
    private HomeFragment homeFragment;
    private LoanFragment loanFragment;
    private FinanceFragment financeFragment;
    private AccountFragment walletFragment;

    /**
     * Created and registered by registerPushReceiver during onCreate and unregistered in
     * onDestroy, so the two calls must stay paired.
     */
    private MessageReceiver pushReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.isAlive = true;
        // Pushing this activity onto the global stack lets the finishAll calls in logout and in
        // the idle receiver close the home screen along with everything opened above it.
        ActivityStack.getInstance().pushActivity(this);
        setContentView(R.layout.activity_home);

        // Runs before any view is bound; its callback only posts a system notification and writes
        // preferences, so it does not depend on the views found below.
        checkCreditRepayment();

        accountDot = (ImageView) findViewById(R.id.drawer_content_bottom_account_dot);

        homeTabLayout = (LinearLayout) findViewById(R.id.drawer_content_bottom_layout_home);
        loanTabLayout = (LinearLayout) findViewById(R.id.drawer_content_bottom_layout_loan);
        financeTabLayout = (LinearLayout) findViewById(R.id.drawer_content_bottom_layout_finance);
        accountTabLayout = (LinearLayout) findViewById(R.id.drawer_content_bottom_layout_account);

        homeTabIcon = (TextView) findViewById(R.id.drawer_content_bottom_home);
        loanTabIcon = (TextView) findViewById(R.id.drawer_content_bottom_loan);
        financeTabIcon = (TextView) findViewById(R.id.drawer_content_bottom_finance);
        accountTabIcon = (TextView) findViewById(R.id.drawer_content_bottom_account);
        homeTabLabel = (TextView) findViewById(R.id.drawer_content_bottom_home_label);
        loanTabLabel = (TextView) findViewById(R.id.drawer_content_bottom_loan_label);
        financeTabLabel = (TextView) findViewById(R.id.drawer_content_bottom_finance_label);
        accountTabLabel = (TextView) findViewById(R.id.drawer_content_bottom_account_label);
        menuToggle = (TextView) findViewById(R.id.drawer_content_top_toggle);
        titleView = (TextView) findViewById(R.id.home_title);
        drawerLayout = (DrawerLayout) findViewById(R.id.home_drawer_layout);

        // The toggle and the four label views are switched to the icon font and sized at 22 sp;
        // the icon views keep their layout styling and are only recolored later.
        AssetMngUtil.setIconFontFor(this, menuToggle);
        menuToggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        AssetMngUtil.setIconFontFor(this, homeTabLabel);
        homeTabLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        AssetMngUtil.setIconFontFor(this, loanTabLabel);
        loanTabLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        AssetMngUtil.setIconFontFor(this, financeTabLabel);
        financeTabLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        AssetMngUtil.setIconFontFor(this, accountTabLabel);
        accountTabLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);


        homeTabLayout.setOnClickListener(this);
        loanTabLayout.setOnClickListener(this);
        financeTabLayout.setOnClickListener(this);
        accountTabLayout.setOnClickListener(this);

        // Opens or closes the drawer on the end side, choosing by the static flag rather than by
        // asking the drawer.
        menuToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDrawerOpen) {
                    drawerLayout.closeDrawer(Gravity.END);
                } else {
                    drawerLayout.openDrawer(Gravity.END);
                }
            }
        });


        // Only the open and close callbacks do anything; they set isDrawerOpen once the drawer has
        // fully settled, so during the slide the flag still holds the previous state.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                isDrawerOpen = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                isDrawerOpen = false;
            }
        });

        // Must be assigned before showHomeTab, because every tab method begins a transaction on
        // it; the home tab is the one shown first.
        fragmentManager = getSupportFragmentManager();
        showHomeTab();

        // Kept in a field because dialogListener passes it on to RealAuthActivity when the user
        // confirms; the dialog is shown as not cancellable.
        registStatus = LoginInfo.getInstance().getRegistStatus();
        if ("FAIL".equals(registStatus)) {
            showWarningDialog("您提交的照片审核未通过，请重新提交", false, dialogListener);
        }

        registerPushReceiver();
        // The static customer number is set before the message fetch runs, because
        // fetchUnreadMessages stamps it into every MessageInfo and it becomes the JPush alias.
        MyReceiver.CustomerNo = LoginInfo.getInstance().getLoginBean().getCustomerNo();
        // JPush is started only when neither union flag is set; in union modes no alias, tags or
        // message fetch happen.
        if (!LoginInfo.getInstance().isUnionSmart() && !LoginInfo.getInstance().isUnionMpos()) {
            JPushInterface.init(getApplicationContext());
            // Posting to the decor view defers this work on the main thread until after onCreate
            // has returned.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    List<LoginBean.TerminalInfo> terminals = LoginInfo.getInstance().getLoginBean().getTerminals();
                    // Tags collect each terminal's manufacturer and its type with hyphens turned
                    // into underscores, for example a type "A-100" becomes "A_100"; the set drops
                    // duplicates and skips null values, and it stays empty when there are no
                    // terminals.
                    Set<String> s = new HashSet<String>();
                    if (terminals != null && terminals.size() > 0) {
                        for (LoginBean.TerminalInfo info : terminals) {
                            if (info.getManufacturer() != null)
                                s.add(info.getManufacturer());
                            if (info.getType() != null)
                                s.add(info.getType().replace("-", "_"));
                        }
                    }
                    //jpush上已有的消息的请求
                    fetchUnreadMessages();
                    setPushAliasAndTags(MyReceiver.CustomerNo, s);
                }
            });
        }

    }

    @Override
    public void logout() {
        new LogoutTask(new TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(BaseEntity entity) {
            }
        }).logout(LoginInfo.getInstance().getUsrNm());

        finishWithSlideOut();
        ActivityStack.getInstance().finishAll();
        DataBaseManager.getInstance().destroy();
    }

    @Override
    public void onClick(View v) {
        // Tab taps are ignored while the drawer is open, so the bar cannot change behind an open
        // drawer.
        if (!isDrawerOpen) {
            switch (v.getId()) {
                case R.id.drawer_content_bottom_layout_home:
                    showHomeTab();
                    break;
                case R.id.drawer_content_bottom_layout_loan:
                    showLoanTab();
                    break;
                case R.id.drawer_content_bottom_layout_finance:
                    showFinanceTab();
                    break;
                case R.id.drawer_content_bottom_layout_account:
                    showWalletTab();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 重置底部导航各个按钮的默认值
     */
    private void resetBottomNavColors() {
        // Called at the start of every tab method, so after any switch exactly the chosen tab's
        // icon and label carry the selected color.
        Resources res = getResources();
        accountTabIcon
                .setTextColor(res
                        .getColor(R.color.home_bottom_nav_color_unselected));
        homeTabIcon.setTextColor(res
                .getColor(R.color.home_bottom_nav_color_unselected));
        loanTabIcon.setTextColor(res
                .getColor(R.color.home_bottom_nav_color_unselected));
        financeTabIcon.setTextColor(res
                .getColor(R.color.home_bottom_nav_color_unselected));

        accountTabLabel.setTextColor(res
                .getColor(R.color.home_bottom_nav_color_unselected));
        homeTabLabel.setTextColor(res
                .getColor(R.color.home_bottom_nav_color_unselected));
        loanTabLabel.setTextColor(res
                .getColor(R.color.home_bottom_nav_color_unselected));
        financeTabLabel.setTextColor(res
                .getColor(R.color.home_bottom_nav_color_unselected));
    }

    /**
     * Same pattern as the other three tab methods: reset colors, create the fragment once, replace
     * the container, then highlight the tab and set the title. The fragment is tagged with its
     * simple class name, which updateWalletDot uses to find it.
     */
    private void showWalletTab() {
        resetBottomNavColors();
        if (walletFragment == null) {
            walletFragment = AccountFragment.newInstance();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.drawer_content_center_content,
                walletFragment, AccountFragment.class.getSimpleName());
        transaction.commit();
        accountTabIcon.setTextColor(getResources().getColor(
                R.color.home_bottom_nav_color_selected));
        accountTabLabel.setTextColor(getResources().getColor(
                R.color.home_bottom_nav_color_selected));
        titleView.setText("钱包");
    }

    /**
     * Shows the loan tab; the fragment comes from restoreTransition on first use and is reused
     * afterwards.
     */
    private void showLoanTab() {
        resetBottomNavColors();
        if (loanFragment == null) {
            loanFragment = LoanFragment.restoreTransition();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.drawer_content_center_content,
                loanFragment, LoanFragment.class.getSimpleName());
        transaction.commit();
        loanTabIcon.setTextColor(getResources().getColor(
                R.color.home_bottom_nav_color_selected));
        loanTabLabel.setTextColor(getResources().getColor(
                R.color.home_bottom_nav_color_selected));
        titleView.setText("贷款");
    }

    /**
     * Shows the finance tab, building the fragment with newInstance only on first use.
     */
    private void showFinanceTab() {
        resetBottomNavColors();
        if (financeFragment == null) {
            financeFragment = FinanceFragment.newInstance();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.drawer_content_center_content,
                financeFragment, FinanceFragment.class.getSimpleName());
        transaction.commit();
        financeTabIcon.setTextColor(getResources().getColor(
                R.color.home_bottom_nav_color_selected));
        financeTabLabel.setTextColor(getResources().getColor(
                R.color.home_bottom_nav_color_selected));
        titleView.setText("理财");
    }

    /**
     * Shows the home tab, also the tab chosen during onCreate.
     */
    private void showHomeTab() {
        resetBottomNavColors();
        if (homeFragment == null) {
            homeFragment = HomeFragment.restoreTransition();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.drawer_content_center_content,
                homeFragment, HomeFragment.class.getSimpleName());
        transaction.commit();
        homeTabIcon.setTextColor(getResources().getColor(
                R.color.home_bottom_nav_color_selected));
        homeTabLabel.setTextColor(getResources().getColor(
                R.color.home_bottom_nav_color_selected));
        titleView.setText("易钱包");
    }

    /**
     * 捕获back键，连按两次退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back go to the default handling; the back key is always consumed by
        // returning true.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        // With the drawer open, back only closes it and leaves the exit state untouched.
        if (isDrawerOpen) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            // A second back press while exitPending is still true logs out. For example, a press
            // at 0 ms sets the flag, and a press at 1500 ms exits; a press at 2500 ms only starts
            // the cycle again.
            if (exitPending) {
                logout();
            } else {
                exitPending = true;
                ToastUtil.showToast("再按一次退出程序");
                // The handler is created on the main thread, so the reset runs there after 2000
                // ms.
                final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
        }
        return true;
    }

    /**
     * True only during the two-second window after a first back press; read and written only on
     * the main thread.
     */
    boolean exitPending = false;

    /**
     * overridePendingTransition has to follow finish directly for the slide-out animation to
     * replace the default exit animation.
     */
    private void finishWithSlideOut() {
        finish();
        overridePendingTransition(0, ResourceIds.anim.base_slide_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in registerPushReceiver during onCreate.
        unregisterReceiver(pushReceiver);
        Logger2.info(HomeActivity.class.getName(), "主页被关闭");
        // Besides logging, teardown disconnects MposManager, clears the login data and resets the
        // static flags, so a new home screen starts from a clean state.
        MposManager.disconnect();
        LoginInfo.getInstance().cleanLoginInfo();
        isDrawerOpen = false;
        BaseApplication.isAlive = false;
    }

    /**
     * 把导航抽屉收起
     */
    @Override
    public void onComplete() {
        // Closes the drawer only if it is open; when the drawer is already closed the call does
        // nothing.
        if (isDrawerOpen) {
            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();// 重置计时器
        // Zeroes the idle counter and marks the app as not idle; onPause does the opposite, so the
        // counter in idleReceiver only leads to an exit while this screen is paused.
        resetIdleTimer(false);
        // Forces portrait whenever the screen comes back, whatever orientation was requested
        // meanwhile.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The dot state comes from the local message database on each resume, so reading messages
        // elsewhere clears it on return.
        updateWalletDot(LitepalDBUtil.queryUnredMsg());
    }

    /**
     * 控制钱包顶部图片是否显示点
     *
     * @param isPush 是否有推送
     */
    private void updateWalletDot(boolean isPush) {
        // INVISIBLE rather than GONE, so the dot keeps its space and the bottom bar layout does
        // not shift.
        if (isPush) {
            accountDot.setVisibility(View.VISIBLE);
        } else {
            accountDot.setVisibility(View.INVISIBLE);
        }
        // Looks up the wallet fragment by its tag and forwards the flag only when it is currently
        // in the manager, so the fragment's own dot matches the bar.
        Fragment walletFragMent = fragmentManager.findFragmentByTag(AccountFragment.class.getSimpleName());
        if (walletFragMent != null) {
            if (walletFragMent instanceof AccountFragment) {
                walletFragment.setMsgDotVisible(isPush);
            }
        }
    }

    /**
     * 查询服务端的推送消息列表，最新一条未读且未提醒过时发本地通知
     */
    private void fetchUnreadMessages() {
        // Requests the message list with argument 1; on failure the callback does nothing.
        new MessageQueryTask(new TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(BaseEntity entity) {
                if (entity.isSuccess()) {
                    Logger2.info("JPush", "result:" + entity.getData());
                    MessageQueryResult result = parseJson(
                            entity.getData(), MessageQueryResult.class);
                    List<MessageInfo> infoList = new ArrayList<>();
                    // Only a positive count reads the list, so get(0) below relies on a positive
                    // count meaning a non-empty list.
                    if (result.getCount() > 0) {
                        for (QueryMsgInfo item : result.getList()) {
                            MessageInfo info = new MessageInfo();
                            // Each entry starts marked read and is then passed to checkDBUnredMsg,
                            // and the first entry's flag after that call decides whether a
                            // notification is considered.
                            info.setBred(true);
                            info.setCustomerno(MyReceiver.CustomerNo);
                            info.setMsgid(item.getMessageNo());
                            info.setTitle(item.getTitle());
                            info.setContent(item.getContent());
                            info.setDate(item.getPushTime());
                            LitepalDBUtil.checkDBUnredMsg(info);
                            infoList.add(info);
                        }
                        // Only the first entry can trigger a local notification; the other entries
                        // are checked against the database but never notified.
                        MessageInfo info = infoList.get(0);//消息列表第一个
                        if (!info.isBred()) {
                            JPushLocalNotification jPushLocalNotification = new JPushLocalNotification();
                            jPushLocalNotification.setBuilderId(0);
                            jPushLocalNotification.setContent(info.getTitle());
                            jPushLocalNotification.setNotificationId(1l);
                            // Scheduled one second after now, so JPush shows it almost at once.
                            jPushLocalNotification.setBroadcastTime(System
                                    .currentTimeMillis() + 1000);
                            SharedPreferences prefs = getSharedPreferences(
                                    getPackageName(), Context.MODE_PRIVATE);
                            // The last notified message number is kept in the same preference file
                            // that getPrefs returns, so the same message never notifies twice.
                            String msgNo = prefs.getString("msgNo", "");
                            if (!msgNo.equals(info.getMsgid())) {
                                // The new number is committed before the notification is added, so
                                // a later launch that finds this message first again skips it.
                                prefs.edit().putString("msgNo", info.getMsgid()).commit();
                                Map<String, String> extra = new HashMap<String, String>();
                                extra.put("msgNo", info.getMsgid());
                                // The type is read from the raw first query item, because
                                // MessageInfo is given no type; the extras travel as a JSON
                                // string.
                                extra.put("type", result.getList().get(0).getType());
                                extra.put("content", info.getContent());
                                JSONObject json = new JSONObject(extra);
                                jPushLocalNotification.setExtras(json.toString());
                                JPushInterface.addLocalNotification(HomeActivity.this, jPushLocalNotification);
                            }
                        }
                    }
                }
            }
        }).queryMsgList(1);
    }

    /**
     * 进入主页检查信用卡还款,避免重复执行,每天只查询一次
     */
    private void checkCreditRepayment() {
        // Sets the userName field here, because creditCallback later stores the check date under
        // this key.
        userName = LoginInfo.getInstance().getUsrNm();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = sdf.format(new Date());
        // The stored value is the Base64-decoded date of the last successful check; when it is not
        // today's yyyy-MM-dd date, the account query is sent.
        String preDateString = getEncoded(userName);
        if (!dateString.equals(preDateString)) {
            new AccountInfoTask(creditCallback).queryAccount();
        }
    }

    /**
     * Runs when the account query returns; on failure it stores nothing, so the next launch
     * queries again.
     */
    private TaskCallback creditCallback = new TaskCallback() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onPostExecute(BaseEntity entity) {
            if (entity.isSuccess()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String dateString = sdf.format(new Date());
                // Records today as checked for this user before looking at the cards, so later
                // launches on the same day skip the query even if no card is due.
                putEncoded(userName, dateString);
                CreditInfo credits = parseJson(entity.getData(), CreditInfo.class);
                List<CreditInfo.CreditCardInfo> cards = credits.getCreditsCardInfoList();
                for (CreditCardInfo card : cards) {
                    String repayDay = card.getRepaymentDay();
                    // A repayment day of "0" is skipped.
                    if ("0".equals(repayDay)) {
                        continue;
                    }
                    // Any parse failure, including parsing the card id inside showRepayReminder,
                    // is caught, so only that card is skipped.
                    try {
                        int day = Integer.parseInt(dateString.split("-")[2]);
                        int repayment = Integer.parseInt(repayDay);
                        // A day already past this month is pushed forward by 28 days. For example,
                        // on the 30th a repay day of 2 becomes 30, so the gap is 0 and a reminder
                        // shows; on the 10th a day of 20 gives a gap of 10 and none shows.
                        repayment = day <= repayment ? repayment : repayment + 28;
                        if (repayment - day <= 4)
                            showRepayReminder(Integer.parseInt(repayDay), card);
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    /**
     * 提示对话框
     */
    protected ThreeButtonDialog dialog;
    /**
     * Set by checkCreditRepayment and read by creditCallback as the preference key.
     */
    private String userName;
    private String registStatus;
    /**
     * Confirm opens RealAuthActivity carrying the registration status; cancel only lets the dialog
     * close.
     */
    private ThreeButtonDialog.ButtonListener dialogListener = new ThreeButtonDialog.ButtonListener() {
        @Override
        public void onConfirm(Dialog dialog) {
            Intent intent = new Intent(HomeActivity.this, RealAuthActivity.class);
            intent.putExtra("regist_status", registStatus);
            startActivity(intent);
        }

        @Override
        public void onCancel(Dialog dialog) {
        }
    };

    private void showRepayReminder(int repayDay, CreditCardInfo card) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        Calendar cal = Calendar.getInstance();
        // A repay day earlier than today's day of the month is taken as next month's, so the month
        // number is advanced; for example on the 29th a day of 2 shows the following month.
        if (repayDay < cal.get(Calendar.DAY_OF_MONTH)) {
            cal.add(Calendar.MONTH, 1);
        }
        String dateString = sdf.format(cal.getTime());
        StringBuilder builder = new StringBuilder();
        // The text is built from the month, the day, the issuing bank and the card's masked
        // number.
        builder.append(dateString).append("月").append(repayDay).append("日")
                .append("是您").append(card.getIssuingBank())
                .append("信用卡").append("-").append(maskCardNumber(card.getCreditCardNumber()))
                .append("还款日，请及时还款");
        // The card id is the notification id, so each card gets its own notification and a repeat
        // for the same card replaces it.
        showNotification(HomeActivity.this, builder.toString(), "信用卡还款提醒", Integer.parseInt(card.getId()));
    }

    private String maskCardNumber(String cardNumber) {
        // Returns only the last four characters, for example "6222021234567890" gives "7890"; null
        // or four characters or fewer give an empty string.
        if (cardNumber == null || cardNumber.length() <= 4)
            return "";
        return cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
    }

    private <T> T parseJson(String data, Class<T> clazz) {
        return new JsonParser().parse(data, clazz);
    }

    /**
     * Skips null keys or values; otherwise stores the value's bytes Base64 encoded and commits at
     * once.
     */
    protected void putEncoded(String key, String value) {
        if (key != null && value != null) {
            SharedPreferences prefs = getPrefs();
            prefs.edit().putString(key, Base64.encodeToString(value.getBytes(), Base64.DEFAULT)).commit();
        }
    }

    protected String getEncoded(String key) {
        // Reverses putEncoded by Base64-decoding the stored string.
        String en = getPrefs().getString(key, "");
        return new String(Base64.decode(en, Base64.DEFAULT));
    }

    /**
     * The private preference file named after the package, also used for the last notified message
     * number.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    }

    public void showNotification(Context context, String msg, String title, int id) {
        // Tapping the notification opens CreditRepayActivity; every reminder uses request code 2
        // with the same intent.
        PendingIntent pi = PendingIntent.getActivity(context, 2,
                new Intent(context, CreditRepayActivity.class), 0);
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.noti_layout);
        views.setTextViewText(R.id.noti_title, title);
        views.setTextViewText(R.id.noti_content, msg);
        // Uses the custom noti_layout as the whole content view and cancels itself when tapped.
        Notification noti = new Notification.Builder(context)
                .setContentIntent(pi).setAutoCancel(true).setContent(views)
                .setDefaults(0xffffffff).setTicker(msg)
                .setSmallIcon(R.drawable.ic_app_logo).getNotification();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, noti);
    }

    /**
     * Each broadcast adds one to the shared counter; once it passes 30 while the app is idle,
     * every stacked activity is finished. For example, the 31st broadcast after onPause closes the
     * app, while onResume zeroes the count.
     */
    private BroadcastReceiver idleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MBaseActivity.min++;
            if (MBaseActivity.min > 30 && MBaseActivity.isIdle) {// 空闲计数超过30时执行退出逻辑
                ActivityStack.getInstance().finishAll();
            }
        }
    };

    /**
     * Zeroes the shared counter and records whether the app is now idle.
     */
    private void resetIdleTimer(boolean isIdle) {
        MBaseActivity.min = 0;
        MBaseActivity.isIdle = isIdle;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resetIdleTimer(true);
    }

    protected void showWarningDialog(String msg, boolean isCancellable,
                                     ThreeButtonDialog.ButtonListener listener) {
        // Warnings always use button mode 1 and the fixed title.
        showDialog("温馨提示", msg, 1, isCancellable, listener);
    }

    protected void showDialog(String title, String msg, int mode,
                              boolean isCancellable, ThreeButtonDialog.ButtonListener listener) {
        // One dialog instance is reused, and each call overwrites its title, listener, text and
        // button mode before showing it.
        if (dialog == null) {
            dialog = new ThreeButtonDialog(this);
        }
        dialog.setTitleText(title);
        dialog.setListener(listener);
        dialog.setHint(msg);
        dialog.setButtonMode(mode);
        dialog.showDialog(isCancellable);
    }

    /**
     * 动态注册推送消息的广播接收器
     */
    public void registerPushReceiver() {
        // The receiver accepts only the custom push action, and only from senders holding
        // NotificationListActivity's message permission.
        pushReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1000);
        intentFilter.addAction("PUSH_MESSAGE_RECEIVED_ACTION");
        registerReceiver(pushReceiver, intentFilter, NotificationListActivity.MESSAGE_PERMISSION, null);
    }

    public void setPushAliasAndTags(String alias, Set<String> tags) {
        // Tags pass through filterValidTags before being sent together with the alias in one call.
        JPushInterface.setAliasAndTags(getApplicationContext(), alias, JPushInterface.filterValidTags(tags), new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                String logs;
                // Code 0 logs success with alias and tags, 6002 is logged as a timeout to retry,
                // and any other code is logged as a warning.
                switch (code) {
                    case 0:
                        logs = "Set tag and alias success";
                        Logger2.info("JPush", "alias:" + alias + "set:" + tags.toString() + "logs:" + logs);
                        break;
                    case 6002:
                        logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                        Logger2.info("JPush", logs);
                        break;
                    default:
                        logs = "Failed with errorCode = " + code;
                        Logger2.warn("JPush", "alias:" + alias + "set:" + tags.toString() + "logs:" + logs);
                        break;
                }
            }
        });
    }

    /**
     * Inner class, so it can call updateWalletDot on the activity that registered it.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("PUSH_MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                // Any matching broadcast lights the wallet dot; it is cleared again only when
                // onResume finds no unread messages.
                updateWalletDot(true);
            }
        }
    }

}
