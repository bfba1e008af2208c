/*
 * Works like the registration bank picker but reads its rows from BIND_BANKNAMES and
 * BIND_BANKCODES. buildBankList builds one SortModel per name. initList shows the rows through a
 * CreditListAdapter created with a false flag. A tap returns the row's bank_name and bank_code to
 * the caller through setResult and then closes the screen.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.SortModel;
import com.calmeto.mpos.money.util.RegexUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.CreditListAdapter;
import unnamed.PinyinUtils;

public class BankRegforBindcardActivity extends BaseActivity {
    private ListView bankListView;
    private List<SortModel> bankList;
    private CreditListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_bank);
        initTitleAndSlid(R.id.root, R.string.title_bank_reg, false);
        initList();
    }

    private void initList() {
        bankListView = (ListView) findViewById(R.id.lv_bank_reg);
        bankList = buildBankList();
        // Unlike the registration picker, this passes false as the adapter's third argument. The
        // click handler below still indexes bankList directly, so the adapter must keep the list's
        // order.
        adapter = new CreditListAdapter(this, bankList, false);
        bankListView.setAdapter(adapter);
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                SortModel sortModel = bankList.get(position);
                Intent i = new Intent();
                i.putExtra("bank_name", sortModel.getName());
                i.putExtra("bank_code", sortModel.getBankCode());
                // setResult has to come before finishWithAnim, or the calling activity would get
                // no extras.
                setResult(RESULT_OK, i);
                finishWithAnim();
            }
        });
    }

    private List<SortModel> buildBankList() {
        List<SortModel> l = new ArrayList<SortModel>();
        // BIND_BANKCODES is indexed alongside BIND_BANKNAMES, so the code array must be at least
        // as long as the name array to avoid ArrayIndexOutOfBoundsException.
        for (int i = 0; i < BIND_BANKNAMES.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(BIND_BANKNAMES[i]);
            String[] arry = PinyinUtils.toPinyinParts(BIND_BANKNAMES[i]);
            // Only elements 0 and 1 of the pinyin parts are used to pick the icon, so every bank
            // name must yield at least two parts.
            sortModel.setIconName(RegexUtil.getCreditIconName(arry[0], arry[1]));
            sortModel.setSortLetters("#");
            sortModel.setBankCode(BIND_BANKCODES[i]);
            l.add(sortModel);
        }
        return l;
    }

}
