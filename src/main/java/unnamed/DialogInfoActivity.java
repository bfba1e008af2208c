/*
 * Shows the device's prompt title and message in a plain dialog and acknowledges the prompt to the
 * device.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.talmeria.arqII.ArqEmvLib;
import android.talmeria.arqII.ArqService;
import android.talmeria.arqII.DialogContent;

/**
 * EMV 提示信息：显示设备送来的标题和消息，并告诉设备已显示。
 */
public class DialogInfoActivity {

    public DialogInfoActivity(Context context, DialogContent content, final ArqService service) {
        final ArqEmvLib emvLib = new ArqEmvLib(context, service);
        new AlertDialog.Builder(context)
                .setTitle(content.getDialogTitle())
                .setMessage(content.getDialogMsg())
                .setPositiveButton("确定", null)
                .show();
        // The acknowledgement goes out right after show() returns, not when OK is tapped. The OK
        // button has no listener and only closes the dialog.
        emvLib.respDisplayPromptDialog();
    }
}
