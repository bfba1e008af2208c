/*
 * Drives the home screen's side drawer: it shows the logged-in merchant's id and name, lists
 * operations built from two parallel string arrays, and reacts to taps by list position. Position
 * 0 opens device management and then notifies the host through its OnCompleteListener. Position 1
 * resets through MposManager, and position 2 starts a server version check whose response is
 * handled in onPostExecute. A response offering a newer version leads through an update dialog to
 * startDownload, whose ApkDownloadTask reports to downloadCallback. The downloaded package is
 * opened for installation only after isSignedAsThisApp matches its signatures to the installed
 * app's, and the exit button hands control to the host's LogoutListener.
 */
package com.calmeto.mpos.money.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.activity.DeviceManageActivity;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.Update;
import com.calmeto.mpos.money.util.AssetMngUtil;
import com.calmeto.mpos.money.util.PkgManager;
import com.calmeto.mpos.support.MposManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import unnamed.AppVersionTask;
import unnamed.ApkDownloadTask;
import unnamed.BaseFragment;
import unnamed.LogoutListener;
import unnamed.OnCompleteListener;
import unnamed.ThreeButtonDialog;
import unnamed.ToastUtil;

public class HomeDrawerFrag extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Both listeners are the host activity itself, cast in onAttach.
     */
    private LogoutListener logoutListener;
    private OnCompleteListener drawerCallback;

    private ListView drawerListView;
    private TextView merchantIdText;
    private TextView merchantNameText;
    private FrameLayout exitButton;

    private String[] operationIconIds;
    private String[] operationNames;

    private TextView exitLabel;
    private TextView serviceLabel;

    private OperationAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        logoutListener = (LogoutListener) activity;
        drawerCallback = (OnCompleteListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not resolved
        // against the drawer container.
        View view = inflater.inflate(R.layout.fragment_home_drawer, null, false);

        exitLabel = (TextView) view.findViewById(R.id.home_drawer_exit_label);
        serviceLabel = (TextView) view.findViewById(R.id.home_drawer_service_label);

        merchantIdText = (TextView) view.findViewById(R.id.frag_drawer_merchant_id);
        merchantNameText = (TextView) view.findViewById(R.id.frag_drawer_merchant_name);

        drawerListView = (ListView) view.findViewById(R.id.frag_drawer_listview);
        exitButton = (FrameLayout) view.findViewById(R.id.frag_drawer_exit);

        // Both labels render their text in the icon font, and their size is fixed at 18sp
        // afterwards.
        AssetMngUtil.setIconFontFor(getActivity(), exitLabel);
        AssetMngUtil.setIconFontFor(getActivity(), serviceLabel);

        exitLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        serviceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        // Requires a login bean; if getLoginBean() returns null, the chained call throws
        // NullPointerException.
        merchantIdText.setText(LoginInfo.getInstance().getLoginBean().getMerchId());
        merchantNameText.setText(LoginInfo.getInstance().getLoginBean().getMerchName());

        exitButton.setOnClickListener(this);

        // The two arrays are used in parallel: the adapter counts rows by the icon array and reads
        // the name at the same index, so the name array must be at least as long.
        operationIconIds = getResources().getStringArray(R.array.frag_drawer_operations_icon_id);
        operationNames = getResources().getStringArray(R.array.frag_drawer_operations_name);

        adapter = new OperationAdapter(getActivity(), operationIconIds, operationNames);
        drawerListView.setAdapter(adapter);
        drawerListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = null;

        switch (position) {
        case 0:
            intent = new Intent(getActivity(), DeviceManageActivity.class);
            break;
        case 1:
            // Reset runs only while a device is connected; otherwise a toast asks the user to
            // connect one.
            if (hasAliveDevice()) {
                try {
                    showLoading("正在重置请稍后", false);
                    MposManager.reset();
                    // The loading dialog is closed and the completion warning is shown on a fixed
                    // 3000 ms timer posted to the list view, not in response to the reset
                    // finishing. Only an exception thrown synchronously by MposManager.reset
                    // reaches the catch.
                    drawerListView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dismissLoading();
                            showWarning("重置完成");
                        }
                    }, 3000);
                } catch (Exception e) {
                    dismissLoading();
                    showWarning("重置失败");
                }

            } else {
                ToastUtil.showToast("请先连接设备");
            }
            break;
        case 2:
            // Starts the server version check; its response is handled in onPostExecute.
            restoreTransition();
            break;
        case 3:
            // Shows the already-latest message directly without contacting the server.
            showWarning("您当前已是最新版本");
            break;
        default:
            break;
        }
        if (intent != null) {
            startActivity(intent);
            drawerCallback.onComplete();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // The exit button is the only view registered with this click listener.
        case R.id.frag_drawer_exit:
            logoutListener.logout();
            break;

        default:
            break;
        }
    }

    private void restoreTransition() {
        // Sends the app version and OS version from PkgManager, passing this fragment to the task
        // as its callback target; activity is an inherited field.
        new AppVersionTask(this).submitVersionCheck(PkgManager.getVersion(activity), PkgManager.getOSVersion());
    }

    @Override
    public void onPreExecute() {
        // Nothing to do
    }

    @Override
    public void onPostExecute(BaseEntity entity) {
        if (!entity.isSuccess()) {
            showWarning(entity.getMsg());
        } else {

            final Update update = fromJson(entity.getData(), Update.class);
            if ("0".equals(update.getUpdateFlag())) {
                showWarning("您当前已是最新版本");
            } else {
                // The Update's getFileMD5 value is what ApkDownloadTask receives as the apk name.
                final String apkName = update.getFileMD5();
                final boolean force = "1".equals(update.getUpdateFlag());

                showUpdateDialog(force, "新版本：" + update.getAppVersion() + "\n\n" + update.getUpdateInfo(),
                        new ThreeButtonDialog.ButtonListener() {

                            @Override
                            public void onConfirm(Dialog dialog) {
                                startDownload(update, force, apkName);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                            }
                        });
            }
        }
    }

    private void showUpdateDialog(boolean forceUpdate, String message, ThreeButtonDialog.ButtonListener listener) {
        // The dialog is kept in the inherited messageDialog field and reused, so each call
        // overwrites its title, text, listener and buttons.
        if (messageDialog == null) {
            messageDialog = new ThreeButtonDialog(activity);
        }
        messageDialog.setTitleText("版本更新");
        messageDialog.setHint(message);
        messageDialog.setListener(listener);
        // Mode 1 with only a neutral button gives a forced update no way to decline; mode 2 adds
        // the ignore button.
        if (forceUpdate) {
            messageDialog.setButtonMode(1);
            messageDialog.setNeutralText("更新");
        } else {
            messageDialog.setButtonMode(2);
            messageDialog.setPositiveText("更新");
            messageDialog.setNegativeText("忽略");
        }
        messageDialog.showDialog(false);
    }

    private ApkDownloadTask.DownloadListener downloadCallback = new ApkDownloadTask.DownloadListener() {

        // The received apkName is used as the path of the downloaded file. A file that fails the
        // signature check is deleted before returning, and any exception while checking or
        // launching shows an install-failed toast instead.
        @Override
        public void onSuccess(String apkName) {
            try {
                File target = new File(apkName);
                if (!isSignedAsThisApp(target.toString())) {
                    target.delete();
                    ToastUtil.showToast("安装包校验失败");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + target.toString()), "application/vnd.android.package-archive");
                startActivity(intent);
            } catch (Exception e) {
                ToastUtil.showToast("安装失败");
            }
        }

        @Override
        public void onFailure(String reason) {
            ToastUtil.showToast(reason);
        }
    };

    /**
     * Accepts the archive only if it parses, declares this app's package name and carries a
     * signature set equal to the installed one. Comparing as HashSets ignores order and
     * duplicates: installed {A,B} against archive [B,A] passes, while an archive with only A, or
     * with A, B and C, fails. An empty or missing signature array on either side is rejected, and
     * a missing installed package returns false.
     */
    private boolean isSignedAsThisApp(String archivePath) {
        try {
            PackageManager pm = activity.getPackageManager();
            String ownPackage = activity.getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !ownPackage.equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(ownPackage, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void startDownload(final Update update, final boolean force, String apkName) {
        // The task is created before the dialog so the cancel button's handler can cancel it.
        final ApkDownloadTask downloadTask = new ApkDownloadTask(downloadCallback, apkName);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("正在下载新版本");
        View view = LayoutInflater.from(activity).inflate(R.layout.progress_update, null);
        ProgressBar bar = (ProgressBar) view.findViewById(R.id.update_progress);
        TextView barText = (TextView) view.findViewById(R.id.update_progress_text);
        builder.setView(view);

        // For a forced update, cancelling also finishes the host activity, so the user cannot go
        // on without updating; for an optional one it only stops the download and closes the
        // dialog.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (force) {
                    downloadTask.cancel(true);
                    ToastUtil.showToast("请您完成更新");
                    activity.finish();
                } else {
                    downloadTask.cancel(true);
                    dialog.dismiss();
                }
            }
        });
        Dialog dialog = builder.create();
        // Back presses and outside touches cannot dismiss the dialog, which leaves the cancel
        // button as the only way out while downloading.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        // The task is given the dialog's progress bar and text view to show download progress.
        downloadTask.startDownload(update, bar, barText);
    }

    /**
     * Backs the drawer list; each row's position is its item id and its index into both arrays.
     */
    class OperationAdapter extends BaseAdapter {

        private Context context;

        private String[] itemNames;

        private String[] iconIds;

        @Override
        public Object getItem(int position) {
            return getItemName(position);
        }

        public OperationAdapter(Context context, String[] iconIds, String[] itemNames) {
            this.context = context;
            this.itemNames = itemNames;
            this.iconIds = iconIds;
        }

        @Override
        public int getCount() {
            // The row count follows the icon array alone.
            return iconIds.length;
        }

        public String getItemName(int position) {
            return itemNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemViewHolder holder;
            // Rows are recycled: a row is inflated and its views cached in an ItemViewHolder tag
            // only when convertView is null.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_home_drawer_listview_item, null);
                holder = new ItemViewHolder();
                holder.iconView = ((TextView) convertView.findViewById(R.id.frag_drawer_listview_item_icon));
                // The name view is looked up by R.id.frag_drawer_merchant_name inside the row
                // layout, the same id the fragment uses for its header.
                holder.nameView = ((TextView) convertView.findViewById(R.id.frag_drawer_merchant_name));
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            // The icon string is shown as text and becomes a glyph through the icon font applied
            // below.
            holder.iconView.setText(iconIds[position]);

            String name = getItemName(position);
            // Only the item whose name equals the literal "检查更新" gets the current app version
            // appended, giving the name followed by the version in parentheses.
            if ("检查更新".equals(name)) {
                name += "(" + PkgManager.getVersion(getActivity()) + ")";
            }
            holder.nameView.setText(name);
            AssetMngUtil.setIconFontFor(context, holder.iconView);
            holder.iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            return convertView;
        }

        public class ItemViewHolder {

            TextView iconView;

            TextView nameView;
        }
    }

}
