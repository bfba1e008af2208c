/*
 * Shows a list of the device's candidate applications during construction. It replies with the
 * zero-based index of the tapped row through a new ArqEmvLib.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.talmeria.arqII.ArqEmvLib;
import android.talmeria.arqII.ArqService;
import android.talmeria.arqII.CandidateList;

/**
 * EMV 候选应用选择：持卡人选一个应用，序号回送设备。
 */
public class DialogCandidateListActivity {

    public DialogCandidateListActivity(Context context, CandidateList content, final ArqService service) {
        final ArqEmvLib emvLib = new ArqEmvLib(context, service);
        // It has no cancel button and is not cancelable, so the dialog closes only when an
        // application is picked.
        new AlertDialog.Builder(context)
                .setTitle("请选择应用")
                .setCancelable(false)
                .setItems(content.getCandidateList(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        emvLib.respAppListSelect(which);
                    }
                })
                .show();
    }
}
