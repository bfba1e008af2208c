/*
 * Builds and shows a modal list dialog during construction. Each row tap, or Cancel, sends one
 * account-selection reply to the device through a new ArqEmvLib bound to the service.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.talmeria.arqII.ArqEmvLib;
import android.talmeria.arqII.ArqService;

/**
 * EMV 账户类型选择：默认、储蓄、支票/借记、信用，取消也回送设备。设备随请求送来的一个字节，代码中看不出含义，不影响选择。
 */
public class AccountSelDialogActivity {

    public AccountSelDialogActivity(Context context, int content, final ArqService service) {
        final ArqEmvLib emvLib = new ArqEmvLib(context, service);
        // The reply constants are taken by position from the enum, in declaration order.
        final ArqEmvLib.AccountSelRes[] types = ArqEmvLib.AccountSelRes.values();
        String[] names = { "默认", "储蓄账户", "支票/借记账户", "信用账户" };
        // Not cancelable, so neither back nor an outside touch can close the dialog without a
        // reply.
        new AlertDialog.Builder(context)
                .setTitle("请选择账户类型")
                .setCancelable(false)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Offset by one: row 0 ("默认") sends the enum's second constant and row 3
                        // sends the fifth, so the enum must keep that order and have at least five
                        // constants.
                        emvLib.respAccountSelect(types[which + 1]);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        emvLib.respAccountSelect(ArqEmvLib.AccountSelRes.CANCEL);
                    }
                })
                .show();
    }
}
