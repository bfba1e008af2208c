/*
 * Runs a real-name registration form: the user enters name, ID number and bank card, picks the
 * issuing bank, branch, device and business area in child activities, takes four photos, obtains
 * an address by location, and submits it all through AuthSubmitTask. The status string passed in
 * the intent decides what can be edited; for any status except REGISTED the stored registration is
 * read from an application-level cache or fetched by QueryTask, and fillForm fills the fields and
 * starts the photo downloads. Four maps keyed by the photo request codes hold bitmaps, readiness
 * flags, image views and label views, and each photo's file path is built from its request code.
 * Location tries the Baidu client first and falls back to the platform network provider plus
 * reverse geocoding on failure or after ten seconds. onDestroy and onSaveInstanceState store the
 * status and form contents so that loadCachedStatus and onRestoreInstanceState can rebuild the
 * screen.
 */
package com.calmeto.mpos.money.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.BaseApplication;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.AuthInfo;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.self.RegistInfo;
import com.calmeto.mpos.money.db.Area;
import com.calmeto.mpos.money.db.DataBaseManager;
import com.calmeto.mpos.money.util.AssetMngUtil;
import com.calmeto.mpos.money.util.ImageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AuthSubmitTask;
import unnamed.FileUtils;
import unnamed.ImageDownloadTask;
import unnamed.Logger2;
import unnamed.PhotoPickerDialog;
import unnamed.QueryTask;
import unnamed.ReverseGeocodeTask;
import unnamed.StringUtils2;
import unnamed.TaskCallback;
import unnamed.ThreeButtonDialog;

/**
 * Serves as the click listener for the four selector rows and the address button; the photo views
 * and the submit button get their own listeners.
 */
public class RealAuthActivity extends BaseActivity implements View.OnClickListener {

    // 四张照片的请求码
    private final int REQ_ID_FRONT = 17;
    /**
     * Each of the four photo codes is at once a key of the photo maps, the requestCode given to
     * the camera, and the file name under the photo directory, so picFilePath(18) ends in /18.
     * They must differ from the selector codes below, because onActivityResult treats any code it
     * does not match as a photo.
     */
    private final int REQ_ID_BACK = 18;
    private final int REQ_BANK_CARD_FRONT = 19;
    private final int REQ_ID_BANK = 20;

    // 选择页面的请求码
    private final int REQ_SELECT_BANK = 33;
    /**
     * onActivityResult tests these selector codes first and sends every other OK result to the
     * photo branch.
     */
    private final int REQ_SELECT_BRANCH = 34;
    private final int REQ_SELECT_DEVICE = 35;
    private final int REQ_SELECT_OPERATE = 36;

    // 用于存放四张等比例缩放的图片Bitmap
    private Map<Integer, Bitmap> picBitmaps;
    // 用于标识四张图片是否拍摄成功
    private Map<Integer, Boolean> picReady;
    // 用于存放四张图片的View, 用于使用相机拍摄后给对应的ImageView赋值
    private Map<Integer, ImageView> picViews;
    // 存放后台图片类型到程序内部图片类型的映射，用于根据审核结果锁定照片
    private Map<String, Integer> picTypeCodes;
    // 存放对应的图片提示文字，用于审核失败时标红
    private Map<Integer, TextView> picLabelViews;

    // 注册状态 AUDITING 正在审核状态 SUCCESS 成功 FAIL 失败 BINDPOSFAIL 设备绑定失败
    private String registStatus;

    /**
     * The three text fields start disabled in the layout unless setupStatusView enables them,
     * which it does only for status REGISTED.
     */
    private EditText nameEdit;
    private EditText idEdit;
    private EditText bankCardEdit;

    private LinearLayout bankLayout;
    private LinearLayout branchLayout;
    private LinearLayout deviceLayout;
    private LinearLayout operateLayout;

    private TextView bankText;
    private TextView branchText;
    private TextView operateText;
    private TextView areaText;
    private TextView deviceText;
    private TextView hintText;

    private ImageView idFrontImage;
    private ImageView idBackImage;
    private ImageView bankCardFrontImage;
    private ImageView idBankImage;

    private TextView idFrontLabel;
    private TextView idBackLabel;
    private TextView bankCardFrontLabel;
    private TextView idBankLabel;

    private TextView iconBankText;
    private TextView iconDeviceText;
    private TextView iconBranchText;
    private TextView iconOperateText;

    private Button submitButton;

    // 和省、市、区代码关联的经营区域
    private String provinceCode;
    /**
     * Set by the area selector result, by fillForm or restoreFromRegist from a stored
     * registration, or by onRestoreInstanceState; validateInput requires all three before
     * submitting.
     */
    private String cityCode;
    private String countyCode;
    // 和银行代码关联的银行分支
    private String bankCode;
    /**
     * Cleared whenever a new bank is picked, because a branch is chosen under one bank; the branch
     * selector refuses to open while bankCode is empty.
     */
    private String branchCode;

    /**
     * Starts empty so validateInput blocks submission until a device comes back from the device
     * selector or from a stored registration.
     */
    private String deviceSn = "";

    /**
     * Maps are built before views because initViews fills picViews and picLabelViews; the form is
     * opened for editing and location starts only for status REGISTED.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(tag, "onCreate");
        setContentView(R.layout.activity_real_auth);
        initTitleAndSlid(R.id.root, R.string.title_real_auth, false, false);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // 读取注册状态
        Intent intent = getIntent();
        // May be null when the caller passed no status; every comparison below puts the literal
        // first, so a null status takes the non-REGISTED paths.
        registStatus = intent.getStringExtra("regist_status");
        Logger2.info(tag, "onCreate currentStatus : " + registStatus);

        // initMaps must run first: initViews puts into picLabelViews and picViews, which would
        // still be null otherwise.
        initMaps();
        initViews();

        // Only warns with a dialog offering network settings; loading continues whether or not a
        // connection exists.
        checkNetwork();

        // 重新注册时开放填写并开始定位
        if ("REGISTED".equals(registStatus)) {
            setupStatusView();
            startBaiduLocate();
        }

        // A fresh launch blanks the cached status so loadCachedStatus queries the server; when the
        // activity is recreated with saved state, the status cached by onDestroy is kept and
        // reused.
        if (savedInstanceState == null) {
            // 全新启动时不使用上次遗留的状态缓存
            BaseApplication.getInstance().putObject(statusKey, "");
        }
        // Must follow initViews, because the query callback writes straight into the views.
        loadCachedStatus();

    }

    /**
     * Every photo starts not ready, so checkPicsComplete blocks submission until each one is shot
     * or downloaded.
     */
    private void initMaps() {
        // 照片数据初始化
        picBitmaps = new HashMap<Integer, Bitmap>();
        picReady = new HashMap<Integer, Boolean>();
        picReady.put(REQ_ID_FRONT, false);
        picReady.put(REQ_ID_BACK, false);
        picReady.put(REQ_BANK_CARD_FRONT, false);
        picReady.put(REQ_ID_BANK, false);
        // 初始化照片展示的图片控件
        picViews = new HashMap<Integer, ImageView>();
        // 初始化后台图片类型标识到程序内标识的映射
        picTypeCodes = new HashMap<String, Integer>();
        // Translates the server's picture type strings to request codes; downloadPics and
        // markInvalidPics look types up here, and a string not listed maps to null.
        picTypeCodes.put("sfzzmPic", REQ_ID_FRONT);
        picTypeCodes.put("sfzfmPic", REQ_ID_BACK);
        picTypeCodes.put("jsyhkPic", REQ_BANK_CARD_FRONT);
        picTypeCodes.put("frckzPic", REQ_ID_BANK);
        // 初始化图片提示文字控件
        picLabelViews = new HashMap<Integer, TextView>();
    }

    /**
     * Looks up every widget and registers the photo views and labels under their request codes.
     * Only the submit button gets a listener here; the rest are wired later by setupStatusView.
     */
    private void initViews() {
        // 小图标字体引入
        iconBankText = (TextView) findViewById(R.id.tv_real_bank_icon);
        iconDeviceText = (TextView) findViewById(R.id.tv_real_device_icon);
        iconBranchText = (TextView) findViewById(R.id.tv_real_bank_switch_icon);
        iconOperateText = (TextView) findViewById(R.id.tv_real_operate_icon);
        AssetMngUtil.setIconFontFor(this, iconBankText);
        AssetMngUtil.setIconFontFor(this, iconDeviceText);
        AssetMngUtil.setIconFontFor(this, iconBranchText);
        AssetMngUtil.setIconFontFor(this, iconOperateText);

        nameEdit = (EditText) findViewById(R.id.et_real_name);
        idEdit = (EditText) findViewById(R.id.et_real_id);
        bankCardEdit = (EditText) findViewById(R.id.et_real_bankno);

        bankLayout = (LinearLayout) findViewById(R.id.ll_real_bank);
        branchLayout = (LinearLayout) findViewById(R.id.ll_real_bank_switch);
        deviceLayout = (LinearLayout) findViewById(R.id.ll_real_device);
        operateLayout = (LinearLayout) findViewById(R.id.ll_real_operate);

        submitButton = (Button) findViewById(R.id.btn_real_auth_submit);
        addressButton = (Button) findViewById(R.id.btn_real_get_address);

        operateText = (TextView) findViewById(R.id.tv_real_operate);
        bankText = (TextView) findViewById(R.id.tv_real_bank);
        branchText = (TextView) findViewById(R.id.tv_real_bank_switch);
        areaText = (TextView) findViewById(R.id.tv_real_area);
        deviceText = (TextView) findViewById(R.id.tv_real_device);
        hintText = (TextView) findViewById(R.id.tv_real_hint);

        idFrontImage = (ImageView) findViewById(R.id.iv_id_front);
        idBackImage = (ImageView) findViewById(R.id.iv_id_back);
        bankCardFrontImage = (ImageView) findViewById(R.id.iv_bankcard_front);
        idBankImage = (ImageView) findViewById(R.id.iv_id_bank);

        idFrontLabel = (TextView) findViewById(R.id.tv_id_front);
        idBackLabel = (TextView) findViewById(R.id.tv_id_back);
        bankCardFrontLabel = (TextView) findViewById(R.id.tv_bankcard_front);
        idBankLabel = (TextView) findViewById(R.id.tv_id_bank);

        picLabelViews.put(REQ_ID_FRONT, idFrontLabel);
        picLabelViews.put(REQ_ID_BACK, idBackLabel);
        picLabelViews.put(REQ_BANK_CARD_FRONT, bankCardFrontLabel);
        picLabelViews.put(REQ_ID_BANK, idBankLabel);

        picViews.put(REQ_ID_FRONT, idFrontImage);
        picViews.put(REQ_ID_BACK, idBackImage);
        picViews.put(REQ_BANK_CARD_FRONT, bankCardFrontImage);
        picViews.put(REQ_ID_BANK, idBankImage);

        // The submit listener is attached for every status, because its click decides between
        // closing the screen and validating and submitting.
        submitButton.setOnClickListener(submitClickListener);
    }

    /**
     * Sets interactivity from registStatus: AUDITING, SUCCESS and OPSUCCESS only relabel the
     * submit button, and BINDPOSFAIL unlocks only the device row. Any other status, including null
     * and FAIL, gets photo listeners, and REGISTED also enables the text fields, selectors and
     * address button.
     */
    private void setupStatusView() {
        // 审核中或已成功时只能返回
        if ("AUDITING".equals(registStatus) || "SUCCESS".equals(registStatus) || "OPSUCCESS".equals(registStatus)) {
            submitButton.setText("返回");
        }

        // 设备绑定失败时只允许重新绑定设备
        else if ("BINDPOSFAIL".equals(registStatus)) {
            deviceLayout.setOnClickListener(this);
            deviceLayout.setClickable(true);
            submitButton.setText("提交");
        }

        else {
            if ("REGISTED".equals(registStatus)) {
                // 个人信息可填写，发卡行选择，支行选择，设备绑定栏可以点击，经营地址选择，照片栏可以点击重新拍摄
                nameEdit.setEnabled(true);
                bankCardEdit.setEnabled(true);
                idEdit.setEnabled(true);
                // The grouping watcher is attached only here, so card numbers shown for other
                // statuses are not reformatted as they are set.
                bankCardEdit.addTextChangedListener(cardNoWatcher);
                bankLayout.setClickable(true);
                branchLayout.setClickable(true);
                deviceLayout.setClickable(true);
                operateLayout.setClickable(true);
                addressButton.setClickable(true);

                bankLayout.setOnClickListener(this);
                branchLayout.setOnClickListener(this);
                deviceLayout.setOnClickListener(this);
                operateLayout.setOnClickListener(this);
                addressButton.setOnClickListener(this);

            }

            // A photo that is ready opens the picker dialog on its stored file, where the user can
            // choose to retake it; a photo not yet taken goes straight to the camera with its
            // request code.
            for (final Integer type : picViews.keySet()) {
                final ImageView imageView = picViews.get(type);

                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        clickInvalidInSecond(imageView, 3);
                        if (picReady.get(type)) {

                            // A new PhotoPickerDialog is built on every tap and given the shared
                            // photoPickerListener, so a retake always routes to takePhoto with
                            // this view's code.
                            photoDialog = null;
                            if (photoDialog == null) {
                                photoDialog = new PhotoPickerDialog(RealAuthActivity.this, false);
                            }
                            photoDialog.setPickerListener(photoPickerListener);
                            photoDialog.showPhoto(type, picFilePath(type));

                        } else {
                            takePhoto(type);
                        }

                    }
                });

            }
        }

    }

    /**
     * Does nothing for REGISTED, whose form starts blank. For any other status, a non-empty cached
     * status left by onDestroy is reused together with any cached RegistInfo, and
     * onRestoreInstanceState then rebuilds the form from it; a missing or empty cache starts a
     * query for the logged-in user.
     */
    private void loadCachedStatus() {
        if (!"REGISTED".equals(registStatus)) {
            Object tmpStatus = BaseApplication.getInstance().getTempObject(statusKey);
            // The empty string is what onCreate writes on a fresh launch, so it counts as no cache
            // and forces a server query.
            if (tmpStatus == null || "".equals(tmpStatus)) {
                QueryTask queryTask = new QueryTask(queryCallback);
                queryTask.query(LoginInfo.getInstance().getUsrNm());
            } else {
                Logger2.info(tag, "destory_cur_status : " + tmpStatus.toString());
                // The cached status replaces the intent's status, so the later rebuild uses the
                // state stored when the activity was destroyed.
                registStatus = tmpStatus.toString();
                Object registInfo = BaseApplication.getInstance().getTempObject(registInfoKey);
                if (registInfo != null) {
                    // 如果缓存中存在注册信息，则保存下来
                    cachedRegistInfo = (RegistInfo) registInfo;
                }
            }
        }
    }

    /**
     * Handles the registration query. A server error or unparsable data shows a dialog and only
     * relabels the submit button. A parsed record with no status does the same, but registStatus
     * has already been overwritten with that null or empty value.
     */
    private TaskCallback queryCallback = new TaskCallback() {

        @Override
        public void onPreExecute() {
            showLoading("正在查询，请稍等");
        }

        @Override
        public void onPostExecute(BaseEntity entity) {
            closeLoading();
            if (entity.isSuccess()) {
                // A null result from fromJson is treated as a failed query, the same as a server
                // error.
                RegistInfo info = fromJson(entity.getData(), RegistInfo.class);
                if (info == null) {
                    showDialog("查询信息失败");
                    submitButton.setText("返回");
                } else {
                    registStatus = info.getStatus();
                    if (registStatus == null || registStatus.equals("")) {
                        showDialog("查询状态失败");
                        submitButton.setText("返回");
                    } else {

                        // The status is copied into LoginInfo. The parsed record is also kept in
                        // cachedRegistInfo, which onDestroy caches when the activity is torn down
                        // without the user leaving, and onRestoreInstanceState uses to rebuild the
                        // form for non-REGISTED statuses.
                        LoginInfo.getInstance().setRegistStatus(registStatus);
                        cachedRegistInfo = info;
                        // 填写信息
                        fillForm(info);
                    }
                }
            } else {
                showDialog(entity.getMsg());
                submitButton.setText("返回");
            }
        }
    };

    // 注册信息缓存,用onRestore与onDestory方法重建
    RegistInfo cachedRegistInfo;

    /**
     * Fills every field from a stored registration: the name, ID and card number pass through
     * decrypt, the bank name comes from the parallel bank arrays, and area names come from the
     * local area database. It also copies the codes that validateInput checks, then downloads the
     * photos.
     */
    private void fillForm(final RegistInfo info) {
        // 根据注册状态和拍照得失败时类型显示信息
        setupStatusView();

        // 用户真实姓名
        nameEdit.setText(decrypt(info.getName()));
        // 身份证号
        idEdit.setText(decrypt(info.getIdCardNo()));
        // 银行卡号
        bankCardEdit.setText(decrypt(info.getBankCardNo()));
        // 发卡行
        bankText.setText(bankNameByCode(info.getBankCardName()));
        // 支行
        branchText.setText(info.getBranchName());
        // 经营地址
        areaText.setText(info.getOperAddress());
        // Each lookup result is dereferenced below without a null check, so each stored area code
        // must exist in the local database.
        Area province = DataBaseManager.getInstance().getAreaByCode(info.getOperProvince());
        Area city = DataBaseManager.getInstance().getAreaByCode(info.getOperCity());
        Area county = DataBaseManager.getInstance().getAreaByCode(info.getOperCounty());
        // Joined with plain spaces, whereas onActivityResult uses full-width spaces;
        // onSaveInstanceState splits only on the full-width space, so area names shown from here
        // are not saved there.
        operateText.setText(province.getAreaName() + " " + city.getAreaName() + " " + county.getAreaName());
        // 照片
        final List<RegistInfo.PicInfo> picInfo = info.getPicInfo();
        // 设备选择
        if ("BINDPOSFAIL".equals(registStatus)) {
            // After a failed device binding the old serial is dropped, so validateInput blocks
            // submission until the device row, unlocked by setupStatusView, returns a new one.
            deviceSn = "";
            deviceText.setText("请重新连接设备");
            deviceText.setTextColor(Color.RED);
        } else {
            deviceSn = info.getTermSn();
            deviceText.setText(info.getTermSn());
        }

        provinceCode = info.getOperProvince();
        cityCode = info.getOperCity();
        countyCode = info.getOperCounty();
        bankCode = info.getBankCardName();
        branchCode = info.getBranchCode();

        // downloadPics marks every known photo type ready before the files arrive; the download
        // callback clears a flag again if that file cannot be loaded.
        downloadPics(picInfo);

        // markInvalidPics runs after downloadPics, so its flags, which are false only for the
        // rejected photos, override the all-ready state set by the downloads.
        if ("FAIL".equals(registStatus)) {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText("审核失败：" + info.getError());
            markInvalidPics(info.getErrorType());
        }
    }

    /**
     * Linear search of REG_BANK_CODE that returns the name at the same index of REG_BANK. equals
     * is called on the array entry, so a null or unknown code never matches and yields an empty
     * string.
     */
    private String bankNameByCode(String code) {
        int bankSize = REG_BANK_CODE.length;
        for (int i = 0; i < bankSize; i++) {
            if (REG_BANK_CODE[i].equals(code)) {
                return REG_BANK[i];
            }
        }
        return "";
    }

    /**
     * Assumes every photo passed, clears the flag of each type named in the error list, and
     * rebinds each view. Passed photos open the picker created with true; rejected ones get a red
     * label and open it created with false. Both paths lead to a retake through
     * photoPickerListener.
     */
    private void markInvalidPics(List<RegistInfo.ErrorType> list) {
        // 默认为合格
        picReady.put(REQ_ID_FRONT, true);
        picReady.put(REQ_ID_BACK, true);
        picReady.put(REQ_BANK_CARD_FRONT, true);
        picReady.put(REQ_ID_BANK, true);
        // 处理错误照片
        for (RegistInfo.ErrorType type : list) {
            // Each error's type string is translated through picTypeCodes to the request code
            // whose flag is cleared.
            picReady.put(picTypeCodes.get(type.geteType()), false);
        }

        // Iterates picViews rather than picReady, so exactly the four registered views get new
        // listeners that replace the ones setupStatusView set.
        for (final Integer type : picViews.keySet()) {
            final ImageView imageView = picViews.get(type);
            if (picReady.get(type)) {
                // 合格的只提供重新拍摄功能
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        clickInvalidInSecond(imageView, 3);
                        photoDialog = null;
                        if (photoDialog == null) {
                            photoDialog = new PhotoPickerDialog(RealAuthActivity.this, true);
                        }
                        photoDialog.setPickerListener(photoPickerListener);
                        photoDialog.showPhoto(type, picFilePath(type));

                    }
                });
            } else {
                picLabelViews.get(type).setTextColor(Color.RED);
                // 不合格的，只展示图片，提供重新拍摄，失败图片标红
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        clickInvalidInSecond(imageView, 3);
                        photoDialog = null;
                        if (photoDialog == null) {
                            photoDialog = new PhotoPickerDialog(RealAuthActivity.this, false);
                        }
                        photoDialog.setPickerListener(photoPickerListener);
                        photoDialog.showPhoto(type, picFilePath(type));

                    }
                });

            }

        }

    }

    /**
     * Frees the bitmap stored for a request code and removes its entry. Every caller stores the
     * replacement and sets it on the view immediately after, so the view never keeps drawing the
     * recycled bitmap.
     */
    private void recycleBitmap(int req) {
        Bitmap oldbitmap = picBitmaps.get(req);
        if (oldbitmap != null && !oldbitmap.isRecycled()) {
            oldbitmap.recycle();
        }

        System.gc();

        picBitmaps.remove(req);
    }

    /**
     * Debounce flag for the selector rows and the address button: the first tap sets it, and a
     * runnable posted on areaText clears it one second later, so taps in between are ignored.
     */
    private boolean clickLocked;

    @Override
    public void onClick(View arg0) {
        // promptLocationSettings triggers the address button with performClick ten seconds after
        // opening settings, so that retry also passes through this debounce.
        if (!clickLocked) {
            clickLocked = true;
            areaText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                }
            }, 1000);
        } else {
            return;
        }

        // The request code chosen here is matched in onActivityResult when the child returns
        // RESULT_OK.
        int id = arg0.getId();
        Intent intent = new Intent();
        int reqCode = 0;
        switch (id) {

        case R.id.ll_real_bank:
            reqCode = REQ_SELECT_BANK;
            intent.setClass(this, BankRegActivity.class);
            break;
        case R.id.ll_real_bank_switch:
            // The branch row needs a bank first, because bankCode is passed to the branch selector
            // as the bank_code extra.
            if (bankCode == null || bankCode.equals("")) {
                showToast("请先选择银行");
                return;
            }

            reqCode = REQ_SELECT_BRANCH;
            intent.setClass(this, SelectPlaceActivity.class);
            intent.putExtra("bank_code", bankCode);
            break;
        case R.id.ll_real_device:
            reqCode = REQ_SELECT_DEVICE;
            intent.setClass(this, DeviceRegistActivity.class);
            break;
        case R.id.ll_real_operate:
            reqCode = REQ_SELECT_OPERATE;
            intent.setClass(this, SelectOperateActivity.class);
            break;
        // The address button restarts Baidu location and returns before any activity is launched.
        case R.id.btn_real_get_address:
            startBaiduLocate();
            return;
        default:
            break;
        }

        startActivityForResult(intent, reqCode);
        loadActivityAnimation();
    }

    /**
     * Text length before the latest edit; beforeTextChanged stores it and formatCardNo compares it
     * to tell typing from deleting.
     */
    private int lastTextLength;

    /**
     * Only onTextChanged acts; it passes the whole new text to formatCardNo.
     */
    private TextWatcher cardNoWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            formatCardNo(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastTextLength = s.toString().length();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Appends a space whenever the text has just grown by one character to 4, 9, 14 or 19. For
     * example, typing the fourth digit turns 1234 into "1234 ". That append fires the watcher
     * again with length 5 after 4, which matches no case, so it does not repeat. Deleting back to
     * 4 characters adds nothing, because the previous length was 5.
     */
    private void formatCardNo(String s) {
        int length = s.length();

        if (length == 4 && lastTextLength == 3) {
            bankCardEdit.append(" ");
        }

        else if (length == 9 && lastTextLength == 8) {
            bankCardEdit.append(" ");
        }

        else if (length == 14 && lastTextLength == 13) {
            bankCardEdit.append(" ");
        }

        else if (length == 19 && lastTextLength == 18) {
            bankCardEdit.append(" ");
        }

    }

    /**
     * Handles the submit button for every status: it closes the screen for finished or pending
     * audits, and otherwise validates the form and starts an AuthSubmitTask.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The button is disabled for half a second so a double tap cannot start two
            // submissions.
            submitButton.setClickable(false);
            submitButton.postDelayed(new Runnable() {

                @Override
                public void run() {
                    submitButton.setClickable(true);
                }
            }, 500);

            // For finished or pending audits the button only closes the screen; leaving is set so
            // onDestroy does not cache the status.
            if ("SUCCESS".equals(registStatus) || "AUDITING".equals(registStatus) || "OPSUCCESS".equals(registStatus)) {
                leaving = true;
                finishWithAnim();
                return;
            }

            // validateInput returns true when something is missing, after it has already shown the
            // reason.
            if (validateInput()) {
                return;
            }
            // 提交数据
            AuthSubmitTask task = new AuthSubmitTask(submitCallback);
            // The card number is sent without its grouping spaces, and each photo is sent as the
            // file path built from its request code, where the camera or the download wrote it.
            task.submitAuthInfo(deviceSn, idEdit.getText().toString().trim(), nameEdit.getText().toString().trim(),
                    bankCardEdit.getText().toString().replace(" ", ""), bankCode, branchCode, provinceCode, cityCode,
                    countyCode, areaText.getText().toString(), picFilePath(REQ_ID_FRONT), picFilePath(REQ_ID_BACK),
                    picFilePath(REQ_BANK_CARD_FRONT), picFilePath(REQ_ID_BANK));
        }
    };

    /**
     * On success the message depends on the status at submit time: REGISTED gets the
     * registration-complete text, FAIL or BINDPOSFAIL the please-check-later text, and any other
     * status an empty message. Confirming the dialog closes the screen with leaving set.
     */
    private TaskCallback submitCallback = new TaskCallback() {

        @Override
        public void onPreExecute() {
            showLoading("正在提交资料请稍后", false);
        }

        @Override
        public void onPostExecute(BaseEntity entity) {
            closeLoading();
            // A failed submission only shows the server message, so the form stays filled for
            // another attempt.
            if (entity.isSuccess()) {
                String msg = "";
                if ("REGISTED".equals(RealAuthActivity.this.registStatus)) {
                    msg = "注册完成,可以立即登录进行交易";
                } else if ("FAIL".equals(RealAuthActivity.this.registStatus)
                        || "BINDPOSFAIL".equals(RealAuthActivity.this.registStatus)) {
                    msg = "提交成功，请稍后查询";
                }
                showDialog(msg, false, new ThreeButtonDialog.ButtonListener() {

                    @Override
                    public void onConfirm(Dialog dialog) {
                        leaving = true;
                        finishWithAnim();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                    }
                });
            } else {
                showDialog(entity.getMsg());
            }
        }
    };

    /**
     * Stops at the first problem, so the user sees one message at a time. The checks run in this
     * order: the three area codes, bank, branch, device serial, located address, card number, ID
     * number and name, then the photos, and finally an ID shorter than 14 characters.
     */
    private boolean validateInput() {
        // The located address is checked with validateField, so the location-failure text written
        // into areaText shows as a dialog rather than a toast.
        if (validateField(provinceCode, "请填写经营地址") || validateField(cityCode, "请填写经营地址")
                || validateField(countyCode, "请填写经营地址") || validateField(bankCode, "请选择发卡行")
                || validateField(branchCode, "请选择支行") ||

                validateField(deviceSn, "请连接设备") || validateField(areaText.getText().toString(), "定位失败，请开启位置服务，或更换手机注册")

                || validateField(bankCardEdit.getText().toString(), "请填写卡号")
                || validateField(idEdit.getText().toString(), "请填写身份证号") || validateField(nameEdit.getText().toString(), "请填写真实姓名")) {
            return true;
        }

        if (checkPicsComplete()) {
            return true;
        }

        // Counts raw characters: a 13-character entry is rejected, and 14 or more pass this check.
        if (idEdit.getText().toString().length() < 14) {
            showToast("请输入正确位身份证");
            return true;
        }

        if (areaText.getText().toString().equals("")) {
            showToast("获取地理位置失败，请开启定位服务");
        }

        return false;
    }

    /**
     * Returns true, after telling the user, when the value is null, blank after trimming, or
     * exactly the location-failure text that fallbackLocate and reverseGeocode write into
     * areaText. A blank value gets a toast and the failure text gets a dialog; for example, "  "
     * shows the toast and returns true.
     */
    public boolean validateField(String field, String tip) {
        if (field == null || field.trim().equals("")) {
            showToast(tip);
            return true;
        } else if (field.equals("定位失败")) {
            showDialog(tip);
            return true;
        }
        return false;
    }

    /**
     * Returns true when any photo is missing: picReady must hold exactly four keys and every flag
     * must be true. For status FAIL the message asks the user to retake the rejected photos.
     */
    private boolean checkPicsComplete() {

        Set<Integer> picsTypes = picReady.keySet();
        // Guards against entries beyond the four photo codes, since any extra key also makes the
        // form count as incomplete.
        if (picsTypes.size() != 4) {
            showToast("照片信息不完整");
            return true;
        }

        for (Integer t : picsTypes) {
            if (!picReady.get(t)) {
                if (registStatus.equals("FAIL")) {
                    showToast("请重新拍照审核失败照片");
                } else {
                    showToast("照片信息不完整");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Created in onCreate and used only by the fallback path when Baidu location fails or times
     * out.
     */
    LocationManager locationManager;// 定位管理器
    Location currentLocation;// 位置数据
    /**
     * Rebuilt on each photo tap; kept as a field only so the listeners can share it.
     */
    private PhotoPickerDialog photoDialog;

    /**
     * 下载注册信息中已拍摄的图片
     */
    private void downloadPics(List<RegistInfo.PicInfo> picInfo) {
        // Resets the counter the download callback uses to close the loading indicator after four
        // results. A list that does not have exactly four entries stops here with a dialog and
        // starts no download.
        downloadedCount = 0;
        if (picInfo.size() != 4) {
            showDialog("照片信息不全");
            return;
        }
        for (RegistInfo.PicInfo info : picInfo) {
            // A type missing from picTypeCodes is skipped but still counted, so the callback can
            // still reach its total of four.
            Integer t = picTypeCodes.get(info.getpType());
            if (t != null) {
                picReady.put(t, true);
                // 根据图片ID建立新的Task对象
                ImageDownloadTask task = new ImageDownloadTask(downloadCallback);
                Logger2.info(tag, "图片类型 ：" + info.getpType());
                // The file name given is the request code as text, so the download lands at the
                // path picFilePath builds. The callback expects the same code back in the entity's
                // message.
                task.startDownload(decrypt(info.getpLink()), FileUtils.getExternalStoragePath() + "/yeepay/log/", ""
                        + t);
            } else {
                // 未知类型的照片不下载，直接计入完成数量
                downloadedCount++;
            }
        }
    }

    /**
     * Counts finished downloads plus skipped entries; the loading indicator closes when it reaches
     * 4, whether or not each download succeeded.
     */
    private int downloadedCount = 0;
    /**
     * Each result decodes the saved file into the matching view. A file that cannot be decoded
     * clears that photo's ready flag, so the user must retake it before submitting.
     */
    private TaskCallback downloadCallback = new TaskCallback() {

        @Override
        public void onPreExecute() {
            Logger2.info(tag, "downFileListener  onPreExecute");
            showLoading("正在加载照片，请稍后");
        }

        @Override
        public void onPostExecute(BaseEntity entity) {
            Logger2.info(tag, "downFileListener  onPostExecute");

            // The counter rises before the result is checked, so failed downloads still count
            // toward closing the loading indicator.
            downloadedCount++;
            if (downloadedCount == 4) {
                closeLoading();
            }

            if (entity.isSuccess()) {
                int reqcode = 0;
                try {
                    // If parsing throws, reqcode stays 0; picReady has no key 0, so the catch
                    // changes no flag and only shows the toast.
                    reqcode = Integer.parseInt(entity.getMsg());
                    Bitmap bitmap = ImageUtil.getBitmap(picFilePath(reqcode));
                    if (bitmap == null) {
                        throw new IllegalStateException("bitmap is null");
                    }
                    // The old bitmap is freed before the new one takes its map slot and is set on
                    // the view.
                    recycleBitmap(reqcode);
                    picBitmaps.put(reqcode, bitmap);
                    picViews.get(reqcode).setImageBitmap(picBitmaps.get(reqcode));
                } catch (Exception e) {
                    Logger2.info(tag, "照片加载失败 : " + e);
                    if (picReady.containsKey(reqcode)) {
                        picReady.put(reqcode, false);
                    }
                    showToast("照片加载失败，请重新拍摄");
                }
            } else {
                showToast(entity.getMsg());
            }
        }

    };

    /**
     * A return from a selector updates its code and label; any other OK result is treated as a
     * finished camera capture for that request code. Non-OK results, such as a cancelled camera,
     * change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.info(tag, "onActivityResult");
        if (resultCode == Activity.RESULT_OK) {
            // The bank selector returns bank_name and bank_code.
            if (requestCode == REQ_SELECT_BANK) {
                bankText.setText(data.getStringExtra("bank_name"));
                bankCode = data.getStringExtra("bank_code");
                // A new bank invalidates any branch chosen earlier, so the branch code and label
                // are both cleared.
                branchCode = "";
                branchText.setText("");
            } else if (requestCode == REQ_SELECT_BRANCH) {
                branchCode = data.getStringExtra("branch_code");
                branchText.setText(data.getStringExtra("branch_name"));
            } else if (requestCode == REQ_SELECT_DEVICE) {
                deviceSn = data.getStringExtra("device_sn");
                deviceText.setText(deviceSn);
            } else if (requestCode == REQ_SELECT_OPERATE) {
                String provinceStr = data.getStringExtra("operat_province");
                String cityStr = data.getStringExtra("operat_city");
                String countryStr = data.getStringExtra("operat_county");
                provinceCode = data.getStringExtra("operat_province_code");
                cityCode = data.getStringExtra("operat_city_code");
                countyCode = data.getStringExtra("operat_county_code");
                // Joined with full-width spaces, which onSaveInstanceState splits on to recover
                // the three names.
                operateText.setText(provinceStr + "　" + cityStr + "　" + countryStr);
            } else {
                try {
                    Logger2.info(tag, "开始显示照片");

                    String filePath = picFilePath(requestCode);
                    // An empty path means picFilePath found no external storage, so the photo
                    // cannot be read.
                    if ("".equals(filePath)) {
                        showToast("SD不存在，请重试");
                        return;
                    } else {
                        // 得到缩小的图片
                        Bitmap bitmap = ImageUtil.getBitmapCompress(filePath);
                        // A capture that cannot be decoded leaves the ready flag as it was and
                        // asks the user to try again.
                        if (bitmap == null) {
                            showToast("图片获取失败，请重试");
                            return;
                        }

                        Logger2.info(tag, "bitmap getRowBytes ：" + bitmap.getRowBytes());
                        Logger2.info(tag, "bitmap getByteCount ：" + bitmap.getByteCount());

                        // 先回收旧图片，修改状态
                        recycleBitmap(requestCode);
                        // The photo is marked ready only after it has been decoded, so
                        // checkPicsComplete counts only photos the app could read.
                        picReady.put(requestCode, true);
                        picBitmaps.put(requestCode, bitmap);
                        // 显示在界面中
                        Set<Integer> reqCodes = picReady.keySet();

                        // 重新注册时显示已拍摄的照片
                        if ("REGISTED".equals(registStatus)) {
                            // For REGISTED only the photos taken so far are shown; the others keep
                            // their placeholder.
                            for (Integer i : reqCodes) {
                                if (picReady.get(i)) {
                                    picViews.get(i).setImageBitmap(picBitmaps.get(i));
                                }
                            }
                        } else {
                            // 不是重新注册时显示全部，用12缩小
                            for (Integer i : reqCodes) {
                                // For other statuses every photo is reloaded from its file with
                                // getBitmap12, which replaces the bitmap just stored for this
                                // capture as well.
                                recycleBitmap(i);
                                Bitmap b12 = ImageUtil.getBitmap12(picFilePath(i));
                                picBitmaps.put(i, b12);
                                picViews.get(i).setImageBitmap(picBitmaps.get(i));
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.info(tag, "照片显示失败 : " + e);
                    // Any exception while showing the photo clears its ready flag, so the user has
                    // to retake it.
                    if (picReady.containsKey(requestCode)) {
                        picReady.put(requestCode, false);
                    }
                    showToast("图片获取失败，请重试");
                }
            }

        }
    }

    /**
     * Starts the camera with EXTRA_OUTPUT set to the photo's fixed file, so a new capture
     * overwrites the previous one and onActivityResult reads it from the same path. If no camera
     * app can be started, the catch shows a dialog.
     */
    private void takePhoto(int reqCoder) {

        try {
            // startActivityForResult throws when no app handles ACTION_IMAGE_CAPTURE, which is the
            // case the catch reports.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, createPhotoUri(reqCoder));
            startActivityForResult(intent, reqCoder);
        } catch (Exception e) {
            showDialog("请检查是否安装照相程序");
        }
    }

    /**
     * Creates the photo directory if needed and returns a file Uri for the request code; if the
     * directory cannot be created, or an exception occurs, it returns null.
     */
    private Uri createPhotoUri(int reqCode) {
        try {
            File savePath = new File(FileUtils.getExternalStoragePath() + "/yeepay/log/");
            // mkdirs runs only when the directory is missing; null is returned only if that
            // creation fails.
            if (!savePath.exists() && !savePath.mkdirs()) {
                return null; // 如果创建不成功，返回NULL
            } else {
                return Uri.fromFile(new File(picFilePath(reqCode)));
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the storage root, a fixed subdirectory and the request code, e.g. code 19 gives a
     * path ending in /19. Codes below 1 and a null storage root give an empty string, which
     * onActivityResult checks for.
     */
    private String picFilePath(int reqCode) {
        if (reqCode < 1) {
            return "";
        }

        // The same root and subdirectory are used by createPhotoUri and downloadPics, so captures,
        // downloads and reads all meet at one file per code.
        String SDPath = FileUtils.getExternalStoragePath();
        if (SDPath == null) {
            return "";
        } else {
            return SDPath + "/yeepay/log/" + reqCode;
        }
    }

    /**
     * A retake chosen in the picker dialog goes straight to the camera with the same request code;
     * cancelling does nothing.
     */
    private PhotoPickerDialog.PickerListener photoPickerListener = new PhotoPickerDialog.PickerListener() {

        @Override
        public void onTakePhoto(Dialog dialog, int reqCode) {
            takePhoto(reqCode);
        }

        @Override
        public void onCancel(Dialog dialog) {

        }

    };

    // 百度定位策略
    boolean addressLocked;
    /**
     * Holds the last Baidu address; the ten-second check in startBaiduLocate starts the fallback
     * while it is still null or empty. addressLocked, above, is set by the fallback and stops
     * later network fixes from being geocoded.
     */
    String baiduAddress = "";

    private Button addressButton;
    /**
     * Kept so it can be unregistered from the application's shared location client before a new
     * request starts and in onDestroy.
     */
    private BDLocationListener baiduListener;
    private LocationListener fallbackListener;

    /**
     * Asks the shared Baidu client for a single fix with an address. Only a network-type fix is
     * accepted; anything else, or no address within ten seconds, hands over to fallbackLocate.
     */
    private void startBaiduLocate() {
        Logger2.info(tag, "百度定位开始 ");
        try {
            // Ten seconds later, if no Baidu address has arrived, the platform fallback runs even
            // though the Baidu request may still be pending.
            areaText.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (baiduAddress == null || StringUtils2.isEmpty(baiduAddress)) {
                        fallbackLocate();
                    }
                }
            }, 10000);
        } catch (Exception e) {
        }

        // The previous listener is removed first so that repeated presses of the address button do
        // not stack listeners on the shared client.
        if (baiduListener != null) {
            BaseApplication.getInstance().mLocationClient.unRegisterLocationListener(baiduListener);
        }
        baiduListener = new BDLocationListener() {

            @Override
            public void onReceiveLocation(final BDLocation location) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Results arrive off the UI thread, hence runOnUiThread; a null result or
                        // any location type other than a network fix counts as failure.
                        if (location == null || BDLocation.TypeNetWorkLocation != location.getLocType()) {
                            Logger2.info(tag, "百度定位失败");
                            fallbackLocate();
                        } else {
                            baiduAddress = location.getAddrStr();

                            Logger2.info(tag, "百度定位成功 : " + baiduAddress);

                            // Drops the leading two-character 中国 prefix so only the part after the
                            // country is shown.
                            if (baiduAddress != null && baiduAddress.startsWith("中国")) {
                                areaText.setText(baiduAddress.substring(2, baiduAddress.length()));
                            } else {
                                areaText.setText(baiduAddress);
                            }

                        }
                        // 定位结束后关闭定位
                        BaseApplication.getInstance().mLocationClient.stop();
                    }
                });

            }
        };
        // Registered before the options are set and the client is started, so the first result is
        // delivered to this listener.
        BaseApplication.getInstance().mLocationClient.registerLocationListener(baiduListener);

        // Battery-saving mode with address lookup; a scan span of 0 asks for a single fix rather
        // than periodic updates.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
        option.setCoorType("gcj02");// 设置坐标类型为gcj02
        option.setScanSpan(0);// 定位请求间隔为0
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setIgnoreKillProcess(false);

        BaseApplication.getInstance().mLocationClient.setLocOption(option);

        Logger2.info(tag, "百度开始定位");
        // The listener stops the client after the first result, so each press of the address
        // button produces one request.
        BaseApplication.getInstance().mLocationClient.start();

    }

    /**
     * Checks isDestroyed first because the delayed check from startBaiduLocate can fire after the
     * screen is gone.
     */
    private void fallbackLocate() {
        if (isDestroyed()) {
            return;
        }
        // Uses the cached network fix when there is one; otherwise it asks for live network
        // updates.
        currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (currentLocation == null) {

            Logger2.info(tag, "currentLocation is null");

            // A disabled network provider leads to a settings prompt; an enabled provider with no
            // fix shows the failure text in red and sets addressLocked.
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // 禁用或未启用网络定位，提示打开

                promptLocationSettings();
            } else {
                // 启用网络定位，设置定位标识状态
                Logger2.info(tag, "currentLocation is open");
                // This exact text is what validateField recognizes, so submission is blocked with
                // a dialog until an address replaces it.
                areaText.setText("定位失败");
                areaText.setTextColor(Color.RED);
                addressLocked = true;
            }
            // 继续网络定位，以便更新位置信息

            final int MIN_TIME = 0;
            // Zero time and distance ask the provider for every update it can produce.
            final int MIN_DISTANCE = 0;

            // A listener from an earlier attempt is removed before the new one is registered, so
            // only one listener receives updates.
            if (fallbackListener != null) {
                locationManager.removeUpdates(fallbackListener);
            }
            fallbackListener = new LocationListener() {

                        @Override
                        public void onLocationChanged(Location location) {
                            if (location != null) {
                                if (!addressLocked) {
                                    Logger2.info(tag, "onLocationChanged");
                                    reverseGeocode(location.getLatitude(), location.getLongitude());
                                }
                            }

                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }

                        @Override
                        public void onProviderEnabled(String provider) {

                        }

                        @Override
                        public void onProviderDisabled(String provider) {

                        }
                    };
            // Each update is geocoded through reverseGeocode, which does nothing while
            // addressLocked is set.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE,
                    fallbackListener);
        } else {
            // 存在位置数据，直接显示
            Logger2.info(tag, "currentLocation 不为空");
            // With a cached fix the address is geocoded at once and no updates are requested.
            reverseGeocode(currentLocation.getLatitude(), currentLocation.getLongitude());
        }
    }

    /**
     * Prompts only when the window has focus, so no dialog is shown while another screen is in
     * front.
     */
    private void promptLocationSettings() {
        Logger2.info(tag, "hasWindowFocus " + hasWindowFocus());
        // Without focus the method returns silently and areaText keeps its previous text.
        if (hasWindowFocus()) {

            showDialog("请在设置中，开启位置服务", false, new ThreeButtonDialog.ButtonListener() {

                @Override
                public void onConfirm(Dialog dialog) {
                    try {
                        // Falls back to the general settings screen if the location settings
                        // screen cannot be started.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }
                    // Ten seconds after settings open, the address button is clicked to start
                    // location again.
                    addressButton.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            addressButton.performClick();
                        }
                    }, 10000);
                }

                @Override
                public void onCancel(Dialog dialog) {

                }
            });

        }
    }

    /**
     * Does nothing once addressLocked is set. An empty result writes the failure text in red and
     * unlocks, so a later fix can try again; a non-empty result shows the address and locks.
     */
    private void reverseGeocode(double latitide, double longtitude) {
        if (!addressLocked) {
            Logger2.info(tag, "正在逆地理编码" + "lat : " + latitide + " lon : " + longtitude);
            ReverseGeocodeTask task = new ReverseGeocodeTask(this, new ReverseGeocodeTask.GeocodeCallback() {

                @Override
                public void onResult(String address) {
                    // Checks the result for emptiness with StringUtils2, so a null or empty
                    // address is treated as a failure.
                    if (StringUtils2.isEmpty(address)) {
                        addressLocked = false;
                        areaText.setText("定位失败");
                        areaText.setTextColor(Color.RED);
                    } else {
                        addressLocked = true;
                        areaText.setText(address);
                    }

                }
            });
            task.requestAddress(latitide, longtitude);
        }
    }

    /**
     * The dialog offers setNet on confirm; cancelling leaves the screen as it is.
     */
    private void checkNetwork() {
        if (!checkNetworkConnection()) {
            showDialog("网络连接失败,请配置网络", true, new ThreeButtonDialog.ButtonListener() {

                @Override
                public void onConfirm(Dialog dialog) {
                    setNet();
                }

                @Override
                public void onCancel(Dialog dialog) {

                }
            });
        }
    }

    /**
     * Set whenever the user leaves on purpose (back key, the close-only submit path, or confirming
     * the success dialog); onDestroy then does not cache the status or the registration info.
     */
    boolean leaving;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Logger2.info(tag, "onBackPressed");
        leaving = true;
    }

    /**
     * Application-level cache keys shared by onCreate, loadCachedStatus and onDestroy.
     */
    final String statusKey = "cur_status";
    final String registInfoKey = "destory_registinfo";

    /**
     * Removes both location listeners so no callback reaches this destroyed activity. Unless the
     * user left on purpose, it also caches the status and registration info so that
     * loadCachedStatus can use them when the activity is recreated.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeLoading();
        Logger2.info(tag, "onDestroy");
        // The shared Baidu client belongs to the application and outlives this activity, so its
        // listener must be unregistered explicitly.
        if (baiduListener != null) {
            BaseApplication.getInstance().mLocationClient.unRegisterLocationListener(baiduListener);
        }
        if (fallbackListener != null) {
            locationManager.removeUpdates(fallbackListener);
        }
        // Caching is skipped when leaving is set, so the status from a finished session is not
        // stored.
        if (!leaving) {
            BaseApplication.getInstance().putObject(statusKey, registStatus);
            if (cachedRegistInfo != null) {
                BaseApplication.getInstance().putObject(registInfoKey, cachedRegistInfo);
            }
        }
    }

    /**
     * Saves the form into an AuthInfo. Each ready photo is saved only as its request code, because
     * the image itself stays on disk at picFilePath and is reloaded from there.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger2.info(tag, "onSaveInstanceState");
        AuthInfo authInfo = new AuthInfo();
        authInfo.setBank_code(bankCode);
        authInfo.setBank_code_show(bankText.getText().toString());
        authInfo.setBranch_code(branchCode);
        authInfo.setBranch_code_show(branchText.getText().toString());
        authInfo.setCardNo(bankCardEdit.getText().toString());
        authInfo.setIdNo(idEdit.getText().toString());
        authInfo.setName(nameEdit.getText().toString());
        // Area names are saved only when a city code is set and the label splits into exactly
        // three parts on the full-width space.
        if (!StringUtils2.isEmpty(cityCode)) {
            String operate = operateText.getText().toString();
            if (operate.contains("　") && operate.split("　").length == 3) {
                String[] strings = operate.split("　");
                authInfo.setProvince_code(provinceCode);
                authInfo.setProvince_code_show(strings[0]);
                authInfo.setCity_code(cityCode);
                authInfo.setCity_code_show(strings[1]);
                authInfo.setCounty_code(countyCode);
                authInfo.setCounty_code_show(strings[2]);
            }
        }
        authInfo.setOpeAddress(areaText.getText().toString());
        authInfo.setDevicesn(deviceSn);

        // A flag that is not ready leaves that field unset, and onRestoreInstanceState treats the
        // value 0 as not ready.
        if (picReady.get(REQ_ID_FRONT)) {
            authInfo.setPic_bit_1(REQ_ID_FRONT);
        }
        if (picReady.get(REQ_ID_BACK)) {
            authInfo.setPic_bit_2(REQ_ID_BACK);
        }
        if (picReady.get(REQ_BANK_CARD_FRONT)) {
            authInfo.setPic_bit_3(REQ_BANK_CARD_FRONT);
        }
        if (picReady.get(REQ_ID_BANK)) {
            authInfo.setPic_bit_4(REQ_ID_BANK);
        }

        outState.putSerializable("authInfo", authInfo);
    }

    /**
     * Runs after onCreate. For non-REGISTED statuses it ignores most saved fields, rebuilds the
     * form from cachedRegistInfo, then marks the saved photos ready. For REGISTED it restores each
     * saved field and reloads each ready photo from its file.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger2.info(tag, "onRestoreInstanceState");
        Logger2.info(tag, "当前状态" + registStatus);
        AuthInfo authInfo = null;
        if (savedInstanceState.containsKey("authInfo")) {
            try {
                // A failed cast leaves authInfo null, and the method then returns without
                // restoring anything.
                authInfo = (AuthInfo) savedInstanceState.getSerializable("authInfo");
            } catch (Exception e) {
            }
        }
        // Without saved form data the screen stays as onCreate built it.
        if (authInfo == null) {
            return;
        }
        // Non-REGISTED forms are rebuilt from the registration cached by loadCachedStatus; if
        // there is none, nothing is restored.
        if (!"REGISTED".equals(registStatus)) {
            if (cachedRegistInfo != null) {
                restoreFromRegist(cachedRegistInfo);

                // These flags are applied after restoreFromRegist, so a photo saved as ready
                // counts as ready even if markInvalidPics cleared its flag.
                if (authInfo.getPic_bit_1() != 0) {
                    picReady.put(REQ_ID_FRONT, true);
                }
                if (authInfo.getPic_bit_2() != 0) {
                    picReady.put(REQ_ID_BACK, true);
                }
                if (authInfo.getPic_bit_3() != 0) {
                    picReady.put(REQ_BANK_CARD_FRONT, true);
                }
                if (authInfo.getPic_bit_4() != 0) {
                    picReady.put(REQ_ID_BANK, true);
                }
            }
        } else {
            // For REGISTED the saved codes and their display texts are restored together, so each
            // label matches the code validateInput checks.
            bankCode = authInfo.getBank_code();
            bankText.setText(authInfo.getBank_code_show());
            branchCode = authInfo.getBranch_code();
            branchText.setText(authInfo.getBranch_code_show());
            bankCardEdit.setText(authInfo.getCardNo());
            idEdit.setText(authInfo.getIdNo());
            nameEdit.setText(authInfo.getName());
            if (!StringUtils2.isEmpty(authInfo.getCity_code())) {
                cityCode = authInfo.getCity_code();
                provinceCode = authInfo.getProvince_code();
                countyCode = authInfo.getCounty_code();
                operateText.setText(authInfo.getProvince_code_show() + "　" + authInfo.getCity_code_show() + "　"
                        + authInfo.getCounty_code_show());
            }
            deviceSn = authInfo.getDevicesn();
            if (!StringUtils2.isEmpty(deviceSn)) {
                deviceText.setText(deviceSn);
            }
            if (!StringUtils2.isEmpty(authInfo.getOpeAddress())) {
                areaText.setText(authInfo.getOpeAddress());
            }
            // Each saved photo is re-marked ready and its bitmap reloaded from the file the camera
            // wrote before recreation.
            if (authInfo.getPic_bit_1() != 0) {
                picReady.put(REQ_ID_FRONT, true);
                recycleBitmap(REQ_ID_FRONT);
                picBitmaps.put(REQ_ID_FRONT, ImageUtil.getBitmap12(picFilePath(REQ_ID_FRONT)));
                picViews.get(REQ_ID_FRONT).setImageBitmap(picBitmaps.get(REQ_ID_FRONT));
            }
            if (authInfo.getPic_bit_2() != 0) {
                picReady.put(REQ_ID_BACK, true);
                recycleBitmap(REQ_ID_BACK);
                picBitmaps.put(REQ_ID_BACK, ImageUtil.getBitmap12(picFilePath(REQ_ID_BACK)));
                picViews.get(REQ_ID_BACK).setImageBitmap(picBitmaps.get(REQ_ID_BACK));
            }
            if (authInfo.getPic_bit_3() != 0) {
                picReady.put(REQ_BANK_CARD_FRONT, true);
                recycleBitmap(REQ_BANK_CARD_FRONT);
                picBitmaps.put(REQ_BANK_CARD_FRONT, ImageUtil.getBitmap12(picFilePath(REQ_BANK_CARD_FRONT)));
                picViews.get(REQ_BANK_CARD_FRONT).setImageBitmap(picBitmaps.get(REQ_BANK_CARD_FRONT));
            }
            if (authInfo.getPic_bit_4() != 0) {
                picReady.put(REQ_ID_BANK, true);
                recycleBitmap(REQ_ID_BANK);
                picBitmaps.put(REQ_ID_BANK, ImageUtil.getBitmap12(picFilePath(REQ_ID_BANK)));
                picViews.get(REQ_ID_BANK).setImageBitmap(picBitmaps.get(REQ_ID_BANK));
            }
        }

    }

    /**
     * Does what fillForm does, except that it downloads no photos. For FAIL it marks the rejected
     * photos and reloads all four from the files already on disk.
     */
    private void restoreFromRegist(RegistInfo info) {
        // 根据注册状态和拍照得失败时类型显示信息
        setupStatusView();

        // 用户真实姓名
        nameEdit.setText(decrypt(info.getName()));
        // 身份证号
        idEdit.setText(decrypt(info.getIdCardNo()));
        // 银行卡号
        bankCardEdit.setText(decrypt(info.getBankCardNo()));
        // 发卡行
        bankText.setText(bankNameByCode(info.getBankCardName()));
        // 支行
        branchText.setText(info.getBranchName());
        // 经营地址
        areaText.setText(info.getOperAddress());
        // As in fillForm, each stored area code must exist in the local database, because the
        // results are dereferenced directly.
        Area province = DataBaseManager.getInstance().getAreaByCode(info.getOperProvince());
        Area city = DataBaseManager.getInstance().getAreaByCode(info.getOperCity());
        Area county = DataBaseManager.getInstance().getAreaByCode(info.getOperCounty());
        operateText.setText(province.getAreaName() + " " + city.getAreaName() + " " + county.getAreaName());
        // 照片
        info.getPicInfo();
        // 设备选择
        if ("BINDPOSFAIL".equals(registStatus)) {
            deviceSn = "";
            deviceText.setText("请重新连接设备");
            deviceText.setTextColor(Color.RED);
        } else {
            deviceSn = info.getTermSn();
            deviceText.setText(info.getTermSn());
        }

        provinceCode = info.getOperProvince();
        cityCode = info.getOperCity();
        countyCode = info.getOperCounty();
        bankCode = info.getBankCardName();
        branchCode = info.getBranchCode();

        // For FAIL the rejected photos are marked before the bitmaps are reloaded, so labels and
        // listeners match the audit result.
        if ("FAIL".equals(registStatus)) {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText("审核失败：" + info.getError());
            markInvalidPics(info.getErrorType());
            // Loads every photo from its file with getBitmap12, because no download runs on this
            // path.
            for (Integer i : picReady.keySet()) {
                recycleBitmap(i);
                Bitmap b12 = ImageUtil.getBitmap12(picFilePath(i));
                picBitmaps.put(i, b12);
                picViews.get(i).setImageBitmap(picBitmaps.get(i));
            }
        }
    }
}
