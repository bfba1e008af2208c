/*
 * Shows a non-cancellable dialog with the cardholder's ID type and number, and sends the
 * operator's choice back to the device. The constructor does all the work and keeps no fields.
 * Each button's listener answers through the same ArqEmvLib, which is bound to the given service.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.talmeria.arqII.ArqEmvLib;
import android.talmeria.arqII.ArqService;
import android.talmeria.arqII.CertConfirmContent;

/**
 * EMV 持卡人证件确认：显示证件类型和号码，确认或取消，结果回送设备。
 */
public class DialogCertConfirmActivity {

    public DialogCertConfirmActivity(Context context, CertConfirmContent content, final ArqService service) {
        // Final so that both anonymous listeners can capture it.
        final ArqEmvLib emvLib = new ArqEmvLib(context, service);
        // With setCancelable(false), the back key and outside taps do not close the dialog, so the
        // device gets its answer only from one of the two buttons below.
        new AlertDialog.Builder(context)
                .setTitle("请核对持卡人证件")
                .setMessage(content.getCertType() + "\n" + content.getCertNo())
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ENTER tells the device that the document was confirmed.
                        emvLib.respCredentialsConfirm(ArqEmvLib.ConfirmRes.ENTER);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ESC tells the device that the check was refused.
                        emvLib.respCredentialsConfirm(ArqEmvLib.ConfirmRes.ESC);
                    }
                })
                .show();
    }
}
