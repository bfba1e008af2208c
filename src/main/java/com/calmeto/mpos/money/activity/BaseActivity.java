/*
 * Shared base for the app's screens. It wires the title bar and the swipe-to-close layout, and it
 * converts and validates amounts between yuan strings and fen. It also guards buttons against
 * repeated taps and reaches app-wide state held in the BaseApplication singleton, such as the
 * current card device and the pending OperateModel. A subclass calls an initTitleAndSlid or
 * initTitleView variant in onCreate after setContentView, because those look up the root, title
 * and button views by id. Every title overload ends up in the four-argument String version.
 */
package com.calmeto.mpos.money.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.calmeto.mpos.core.activity.MBaseActivity;
import com.calmeto.mpos.core.ui.SlidingFinishLayout;
import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.BaseApplication;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.DeviceInfo;
import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.money.util.AssetMngUtil;
import com.calmeto.mpos.money.util.Constants;
import com.calmeto.mpos.money.util.HttpUtil;
import com.calmeto.mpos.money.util.RegexUtil;
import com.calmeto.mpos.money.util.TripleDes;
import com.calmeto.mpos.support.MposManager;

import java.math.BigDecimal;
import java.text.NumberFormat;

import unnamed.JsonParser;
import unnamed.TaskCallback;

/**
 * 基类,对基础功能进行封装,提供给子类使用.
 */
public class BaseActivity extends MBaseActivity implements Constants, TaskCallback {
    /**
     * Key for the OperateModel kept in BaseApplication, so one activity can store it and a later
     * one can read it back.
     */
    public static final String OPERATE_MODEL_KEY = "operate_model_intent_extra";
    protected Button btn_title_back;
    protected Button btn_title_right;
    /**
     * Set by isBtnClick; nothing in this class clears it, so it stays true for the rest of the
     * activity's life.
     */
    protected boolean hasBtnClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected <T> T fromJson(String json, Class<T> clazz) {
        JsonParser parser = new JsonParser();
        return parser.fromJson(json, clazz);
    }

    /**
     * Divides by 100 as a double and always shows exactly two decimals using the default locale,
     * which also groups thousands: 123456 fen gives "1,234.56" in an English locale.
     */
    protected String toYuan(long fen) {
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format.format(((double) fen) / 100);
    }

    /**
     * Empty TaskCallback hooks; subclasses override them to react to network tasks.
     */
    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(BaseEntity resultNet) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Multiplies exactly with BigDecimal, then longValue drops any fraction below one fen:
     * "12.345" gives 1234.5, which becomes "1234". Non-numeric text throws NumberFormatException.
     */
    protected String toFen(String yuan) {
        BigDecimal yuanb = new BigDecimal(yuan);
        BigDecimal fenbig = yuanb.multiply(new BigDecimal(100));
        return fenbig.longValue() + "";
    }

    /**
     * 对按钮状态进行设置。
     *
     * @param sta 状态
     * @param btn 按钮
     */
    protected void setButtonStus(boolean sta, Button btn) {
        // Alpha runs from 0 to 255, so 100 draws a disabled button at about 40% opacity. The
        // view's background must not be null.
        if (sta) {
            btn.getBackground().setAlpha(255);// 不透明
            btn.setClickable(true);
        } else {
            btn.getBackground().setAlpha(100);// 透明
            btn.setClickable(false);
        }
    }

    protected void setViewStus(boolean sta, View v) {
        if (sta) {
            v.getBackground().setAlpha(255);
            v.setClickable(true);
        } else {
            v.getBackground().setAlpha(100);
            v.setClickable(false);
        }
    }

    protected boolean hasAliveDevice() {
        return MposManager.hasAliveDevice();
    }

    protected void saveCurDevice(DeviceInfo dev) {
        BaseApplication.getInstance().setCurDevice(dev);
    }

    protected DeviceInfo getCurDevice() {
        return BaseApplication.getInstance().getCurDeviceInfo();
    }

    /*
     *
     * 滑动返回与标题头放在一起
     */
    protected void initTitleAndSlid(int layoutId, int sTitle, boolean hasRight) {
        // Sliding must be set up with the outermost layout id. The overloads differ only in which
        // title options they pass on, and they default to showing the back button.
        initSildingFinish(layoutId);
        initTitleView(sTitle, hasRight, true);

    }

    protected void initTitleAndSlid(int layoutId, int sTitle, boolean hasRight,
                                    boolean hasLeft) {
        initSildingFinish(layoutId);
        initTitleView(sTitle, hasRight, hasLeft);

    }

    protected void initTitleAndSlid(int layoutId, int sTitle, boolean hasRight,
                                    boolean hasLeft, String rightName) {
        initSildingFinish(layoutId);
        initTitleView(sTitle, hasRight, hasLeft, rightName);

    }

    protected void initTitleAndSlid(int layoutId, int sTitle) {
        initSildingFinish(layoutId);
        initTitleView(sTitle, false, true);

    }

    protected void initTitleAndSlid(int layoutId, String sTitle) {
        initSildingFinish(layoutId);
        initTitleView(sTitle, false, true);

    }

    /**
     * 滑动返回,该方法将滑动返回功能在Activity上的实现
     * <p/>
     * 在子类中的onCreate中调用.
     * 参数为layout中最外层布局的ID.
     */
    protected void initSildingFinish(int layoutId) {
        // layoutId must name a SlidingFinishLayout, or the cast throws ClassCastException. A swipe
        // closes the screen with plain finish(), not finishWithAnim.
        SlidingFinishLayout slid = (SlidingFinishLayout) findViewById(layoutId);
        slid.setOnSildingFinishListener(new SlidingFinishLayout.OnSlidingFinishListener() {

            @Override
            public void onSlidingFinish() {
                BaseActivity.this.finish();

            }
        });

    }

    /**
     * 初始化标题头信息
     */
    protected void initTitleView(int sTitle, boolean isRight, boolean isLeft) {
        initTitleView(getString(sTitle), isRight, isLeft);

    }

    protected void initTitleView(String sTitle, boolean isRight, boolean isLeft) {
        initTitleView(sTitle, isRight, isLeft, null);
    }

    protected void initTitleView(int stitle, boolean isRight, boolean isLeft,
                                 String rightName) {
        initTitleView(getString(stitle), isRight, isLeft, rightName);

    }

    /**
     * 初始化标题头,采用自定义字体
     *
     * @param title      标题名
     * @param isRight    是否含有右边按钮
     * @param isLeft     是否含有左边按钮
     * @param rightTitle 右边按钮文字标题,如果为null 则为iconfont
     *                   字体图标
     */
    protected void initTitleView(String title, boolean isRight,
                                 boolean isLeft, String rightTitle) {
        btn_title_right = (Button) findViewById(R.id.btn_title_right);
        // With a null rightTitle, the right button shows the share-receipt text in the icon font
        // on a transparent background. Otherwise it shows the given text on the white/gray
        // selector.
        if (rightTitle == null) {
            btn_title_right.setText(R.string.btn_share_receipt);
            btn_title_right.setBackgroundResource(R.color.full_transparent);
            AssetMngUtil.setIconFontFor(this, btn_title_right);
        } else {
            btn_title_right.setText(rightTitle);
            btn_title_right.setBackgroundResource(R.drawable.selector_white_gray);
        }
        btn_title_back = (Button) findViewById(R.id.btn_title_left);
        AssetMngUtil.setIconFontFor(this, btn_title_back);
        ((TextView) findViewById(R.id.tv_title)).setText(title);

        btn_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });
        // Buttons are only hidden with GONE; their click listeners are still attached below.
        if (!isRight) {
            btn_title_right.setVisibility(View.GONE);
        }
        if (!isLeft) {
            btn_title_back.setVisibility(View.GONE);
        }
        // Routes the right button to the onRightBtnClick hook, which does nothing unless a
        // subclass overrides it.
        btn_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightBtnClick();
            }
        });

    }

    protected void initTitleView(String title, boolean isRight,
                                 boolean isLeft, String rightTitle, String leftTitle) {
        Button back = (Button) findViewById(R.id.btn_title_left);
        // The custom left text is set first, and the four-argument call then applies the icon font
        // to that same button.
        if (leftTitle != null) {
            back.setText(leftTitle);
        }
        initTitleView(title, isRight, isLeft, rightTitle);
    }

    protected void setTitleText(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    protected void onRightBtnClick() {
    }

    /**
     * 关闭键盘
     */
    @Override
    protected void closeKeyBoard() {
        // Focus is cleared first so the focused field gives up the keyboard. The decor view's
        // token is used so hiding works whichever view had focus.
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Returns false only on the first call and true on every call after, so a caller proceeds only
     * while this returns false. The first tap passes and later taps are ignored.
     */
    protected boolean isBtnClick() {
        if (!hasBtnClick) {
            hasBtnClick = true;
            return false;
        }
        return true;
    }

    protected boolean checkPwd(String pwd) {
        return RegexUtil.isPasswordValid(pwd);
    }

    protected boolean checkPhone(String phone) {
        return RegexUtil.isMobileNumValid(phone);
    }

    /**
     * Goes to the card-swipe screen when MposManager reports a live device, and otherwise to
     * device connection.
     */
    protected Intent get2posIntent() {

        if (hasAliveDevice()) {
            return new Intent(this, SwipCardActivity.class);
        } else {
            return new Intent(this, DeviceConnectActivity.class);
        }
    }

    protected String getEnd4CardNumber(String number) {
        // Needs more than four characters. "6222021234567890" gives "卡号：7890", while a number that
        // is exactly four digits long returns "".
        if (number != null && number.length() > 4) {
            return "卡号：" + number.substring(number.length() - 4, number.length());
        }
        return "";
    }

    protected void setClick(final View v) {
        v.setClickable(false);
        // The posted Runnable keeps a reference to the view and re-enables it after 500 ms.
        v.postDelayed(new Runnable() {

            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 500);
    }

    protected void clickInvalidInSecond(final View v, int sec) {
        v.setClickable(false);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, sec * 1000);
    }

    /**
     * 默认禁用一秒
     */
    protected void clickInvalidInSecond(final View v) {
        clickInvalidInSecond(v, 1);
    }

    protected OperateModel getOpModel() {
        // The cast throws ClassCastException if something other than an OperateModel was stored
        // under this key.
        return (OperateModel) BaseApplication.getInstance().getTempObject(OPERATE_MODEL_KEY);
    }

    protected void setOpModel(OperateModel model) {
        BaseApplication.getInstance().putObject(OPERATE_MODEL_KEY, model);
    }

    protected String getOrderNo() {
        // A millisecond timestamp, so two calls within the same millisecond return the same
        // number.
        return System.currentTimeMillis() + "";
    }

    /**
     * 金额大于0且不超过100000
     */
    protected boolean checkAmout(String amout) {
        return checkAmoutMax(amout, 100000);
    }

    /**
     * 不低于某一金额
     *
     * @param amout     输入金额
     * @param minAmount 最小金额
     */
    protected boolean checkAmoutMin(String amout, int minAmount) {
        // Unlike checkAmoutMax, the minimum checks do not require the amount to be positive.
        // compareTo ignores scale, so "10.00" passes a minimum of 10.
        return RegexUtil.isFacePayValid(amout)
                && new BigDecimal(amout).compareTo(new BigDecimal(minAmount)) >= 0;
    }

    /**
     * 不低于某一金额
     *
     * @param amout  输入金额
     * @param minout 最小金额
     */
    protected boolean checkAmoutMin(String amout, String minout) {
        return RegexUtil.isFacePayValid(amout)
                && new BigDecimal(amout).compareTo(new BigDecimal(minout)) >= 0;
    }

    /**
     * 不超过某一金额
     *
     * @param amout     输入金额
     * @param maxAmount 最大金额
     */
    protected boolean checkAmoutMax(String amout, int maxAmount) {
        // BigDecimal is built only after isFacePayValid accepts the string. The amount must be
        // above 0 and at most the maximum: "0" fails, and "100000.00" passes the checkAmout limit.
        if (RegexUtil.isFacePayValid(amout)) {
            BigDecimal amountb = new BigDecimal(amout);
            if (amountb.compareTo(new BigDecimal(0)) > 0
                    && amountb.compareTo(new BigDecimal(maxAmount)) <= 0) {
                return true;
            }
        }
        return false;

    }

    /**
     * 不超过某一金额
     *
     * @param amout  输入金额
     * @param maxout 最大金额
     */
    protected boolean checkAmoutMax(String amout, String maxout) {
        if (RegexUtil.isFacePayValid(amout)) {
            BigDecimal amountb = new BigDecimal(amout);
            if (amountb.compareTo(new BigDecimal(0)) > 0
                    && amountb.compareTo(new BigDecimal(maxout)) <= 0) {
                return true;
            }
        }
        return false;

    }

    protected BigDecimal getBigDecimal(String amout) {
        // Null, blank or unparseable text becomes 0. Because trim is used only for the blank test,
        // " 5" is not blank but new BigDecimal(" 5") throws, so it still yields 0.
        if (amout == null || amout.trim().equals("")) {
            return new BigDecimal("0");
        }
        try {
            return new BigDecimal(amout);
        } catch (Exception e) {
            return new BigDecimal("0");
        }
    }

    protected String decrypt(String src) {
        return TripleDes.getInstance().decryptEBC(src);
    }

    protected int compareNum(String num, String tonum) {
        // Because getBigDecimal maps bad input to zero, compareNum("abc", "0") returns 0, as if
        // the values were equal.
        return getBigDecimal(num).compareTo(getBigDecimal(tonum));
    }

    @Override
    protected void onLoadingCancel() {
        // Cancelling the loading dialog aborts the running request through HttpUtil, so its result
        // is not delivered.
        HttpUtil.abort();
    }

}
