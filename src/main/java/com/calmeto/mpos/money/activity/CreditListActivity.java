/*
 * Shows a list of credit banks the user can pick from and returns the chosen name to the caller.
 * The list holds twelve fixed bank names, each with the sort letter "#", followed by the entries
 * from DataBaseManager's getCreditBiz. The list is sorted with PinyinComparator and shown through
 * CreditListAdapter. Touching a side-bar letter jumps to that letter's section. Tapping a row sets
 * RESULT_OK with the extra "intent_extra_card_name" and finishes the screen.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.mpos.core.ui.SideBar;
import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.SortModel;
import com.calmeto.mpos.money.db.DataBaseManager;
import com.calmeto.mpos.money.util.PinyinComparator;
import com.calmeto.mpos.money.util.RegexUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CreditListAdapter;
import unnamed.PinyinUtils;

public class CreditListActivity extends BaseActivity {
    private PinyinComparator pinyinComparator;
    private ListView listView;
    private CreditListAdapter bankAdapter;
    private SideBar sideBar;
    private TextView indexTextView;
    private List<SortModel> sortModels;

    /**
     * Fixed bank names; buildBankList gives every one of them the sort letter "#".
     */
    private String[] bankNames = {"招商银行", "交通银行", "建设银行", "中信银行", "广发银行", "平安银行",
            "光大银行", "工商银行", "中国银行", "民生银行", "兴业银行", "农业银行"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_list);
        initTitleAndSlid(R.id.root, R.string.title_credit_list);
        initViews();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_credit_list);
        indexTextView = (TextView) findViewById(R.id.tv_index_show);

        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidebar_credit_list);
        sideBar.setTextView(indexTextView);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // A three-character label jumps to the top of the list. Any other label jumps to
                // the section for its first character.
                if (s.length() == 3) {
                    listView.setSelection(0);
                } else {
                    int position = bankAdapter.getPositionForSection(s.charAt(0));
                    // -1 means no row exists for that letter, so the list stays where it is.
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }

            }
        });

        sortModels = buildBankList(bankNames, CREDIT_BANKNAMES);
        // The list is sorted in place before it reaches the adapter. onItemClick indexes
        // sortModels by the clicked position, so both must keep this same order.
        Collections.sort(sortModels, pinyinComparator);

        bankAdapter = new CreditListAdapter(this, sortModels);
        listView.setAdapter(bankAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("intent_extra_card_name", sortModels.get(position).getName()));
                finishWithAnim();
            }
        });
    }


    /**
     * Builds one SortModel per fixed name, then appends the database entries after them.
     */
    private List<SortModel> buildBankList(String[] bankNames, String[] bankIconNames) {
        List<SortModel> bankList = new ArrayList<SortModel>();

        SortModel bankModel;
        for (int i = 0; i < bankNames.length; i++) {
            bankModel = new SortModel();
            bankModel.setName(bankNames[i]);
            String[] pinyinParts = PinyinUtils.toPinyinParts(bankNames[i]);
            // The icon name is built from the first two parts of the bank name's pinyin.
            bankModel.setIconName(RegexUtil.getCreditIconName(pinyinParts[0], pinyinParts[1]));
            bankModel.setSortLetters("#");
            bankList.add(bankModel);
        }

        bankList.addAll(DataBaseManager.getInstance().getCreditBiz());
        return bankList;
    }
}
