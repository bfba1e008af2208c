/*
 * Shows the card number in a dialog that cannot be cancelled and asks the operator to accept or
 * refuse the issuer referral. The choice is reported to the device through an ArqEmvLib bound to
 * the given service. The constructor does all the work.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.talmeria.arqII.ArqEmvLib;
import android.talmeria.arqII.ArqService;
import android.talmeria.arqII.IssRefContent;

/**
 * EMV 发卡行参考：显示卡号，由操作员接受或拒绝，结果回送设备。
 */
public class IssRefDialogActivity {

    public IssRefDialogActivity(Context context, IssRefContent content, final ArqService service) {
        final ArqEmvLib emvLib = new ArqEmvLib(context, service);
        // The dialog cannot be cancelled, so the device gets its answer only from one of the two
        // buttons.
        new AlertDialog.Builder(context)
                .setTitle("请联系发卡行")
                .setMessage("卡号：" + content.getPan())
                .setCancelable(false)
                .setPositiveButton("接受", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACCEPT reports that the referral was accepted.
                        emvLib.respReferBank(ArqEmvLib.IssReqRes.ACCEPT);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DENIAL reports that the referral was refused.
                        emvLib.respReferBank(ArqEmvLib.IssReqRes.DENIAL);
                    }
                })
                .show();
    }
}
