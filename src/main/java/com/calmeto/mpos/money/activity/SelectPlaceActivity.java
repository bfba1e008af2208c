/*
 * Lets the user pick a bank branch and returns its name and code to the calling activity as the
 * result. The bank code comes in the launching intent. Province and city come back from
 * ProAndCityActivity through onActivityResult. Tapping the search icon runs a branch query with
 * those three values and the typed keyword, and the callback rebuilds the list from the response.
 * Tapping a row returns that row's branch through setResult, and the search is refused until a
 * province and city have been chosen.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.self.Branch;
import com.calmeto.mpos.money.util.AssetMngUtil;

import java.util.List;

import unnamed.BranchAdapter;
import unnamed.BranchQueryTask;
import unnamed.TaskCallback;

/**
 * 选择支行的界面
 *
 */
public class SelectPlaceActivity extends BaseActivity implements View.OnClickListener {

    // 图标字体及省市显示
    private TextView selectPlaceIcon, proCityText, searchText;

    // 选择省市的排版控件
    private RelativeLayout pandcLayout;

    private EditText keyWordInput;
    private ListView branchList;

    private BranchAdapter branchAdapter;
    /**
     * Replaced as a whole on every successful query; the row click handler indexes into this list,
     * so it must stay the same list the adapter shows.
     */
    private List<Branch.BranchInfo> branches;

    private String province;
    private String city;
    private String bankCode;

    /**
     * Every search from this screen uses this callback. On success it builds a new adapter instead
     * of updating the old one, so earlier results are dropped.
     */
    private TaskCallback branchCallback = new TaskCallback() {
        @Override
        public void onPreExecute() {
            showLoading("正在查询请稍等");
        }

        @Override
        public void onPostExecute(BaseEntity entity) {
            closeLoading();
            if (entity.isSuccess()) {
                // The response data is parsed into a Branch whose branch list becomes the backing
                // list for the new adapter.
                Branch branch = fromJson(entity.getData(), Branch.class);
                branches = branch.getBranchInfoList();

                branchAdapter = new BranchAdapter(SelectPlaceActivity.this, branches);

                branchList.setAdapter(branchAdapter);
            } else {
                showDialog(entity.getMsg());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_place);

        initTitleAndSlid(R.id.root, "选择支行");
        initViews();

        // Stays null if the caller did not put a "bank_code" extra, and is then passed to the
        // query as null.
        readBankCode();
    }

    private void initViews() {
        selectPlaceIcon = (TextView) findViewById(R.id.tv_select_place_icon);
        searchText = (TextView) findViewById(R.id.tv_key_word);
        AssetMngUtil.setIconFontFor(this, selectPlaceIcon);
        AssetMngUtil.setIconFontFor(this, searchText);

        proCityText = (TextView) findViewById(R.id.tv_pro_city);
        pandcLayout = (RelativeLayout) findViewById(R.id.rl_select_pandc);

        keyWordInput = (EditText) findViewById(R.id.et_key_word);
        branchList = (ListView) findViewById(R.id.lv_branch);

        pandcLayout.setOnClickListener(this);
        searchText.setOnClickListener(this);

        branchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The click position is used directly as an index into branches, which works
                // because this list has no header or footer views.
                intent.putExtra("branch_name", branches.get(position).getBranchName());
                intent.putExtra("branch_code", branches.get(position).getBranchCode());
                setResult(RESULT_OK, intent);
                finishWithAnim();
            }
        });
    }

    private void readBankCode() {
        bankCode = getIntent().getStringExtra("bank_code");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_select_pandc:
                Intent pcIntent = new Intent(this, ProAndCityActivity.class);
                // The request code is not checked in onActivityResult; only the result code
                // decides whether the pick is used.
                startActivityForResult(pcIntent, 0);
                loadActivityAnimation();
                break;
            case R.id.tv_key_word:
                // The label is empty until onActivityResult fills it, so this test is how the code
                // checks that province and city were chosen.
                if (proCityText.getText().toString().equals("")) {
                    showToast("请先选择省市");
                } else {
                    BranchQueryTask task = new BranchQueryTask(branchCallback);
                    task.queryBranch(province, city, bankCode, keyWordInput.getText().toString());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; a cancelled pick leaves the previous province, city and label
        // unchanged.
        if (-1 == resultCode) {
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            proCityText.setText(province + "\u3000" + city);
        }
    }
}
