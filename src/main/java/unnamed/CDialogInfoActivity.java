/*
 * Shows a modal dialog during construction, using the title and message the device supplied. OK
 * sends ENTER and Cancel sends ESC, through a new ArqEmvLib made for each dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.talmeria.arqII.ArqEmvLib;
import android.talmeria.arqII.ArqService;
import android.talmeria.arqII.DialogContent;

/**
 * EMV 确认信息：持卡人确认或取消，结果回送设备。
 */
public class CDialogInfoActivity {

    public CDialogInfoActivity(Context context, DialogContent content, final ArqService service) {
        final ArqEmvLib emvLib = new ArqEmvLib(context, service);
        // Not cancelable, so the back key cannot close the dialog without sending a reply.
        new AlertDialog.Builder(context)
                .setTitle(content.getDialogTitle())
                .setMessage(content.getDialogMsg())
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        emvLib.respConfirmDialog(ArqEmvLib.ConfirmRes.ENTER);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        emvLib.respConfirmDialog(ArqEmvLib.ConfirmRes.ESC);
                    }
                })
                .show();
    }
}
