/*
 * Exchange screen that turns beans into coins. The bean balance arrives as the "bean_count" string
 * extra and sits in the R.id.bean_count TextView. Validation, the live preview and the
 * post-exchange update all parse it from there. A button tap validates the typed amount and opens
 * an AuthCodeInputDialog; its confirmation calls onAuthCodeConfirmed, which calls requestExchange.
 * On success the shown balance and the cached Finance are lowered, and the record list is
 * reloaded. Records are fetched as page 0 of size 50, in onCreate and after each exchange, and
 * shown through a three-column ArrayAdapter over mExchangeRecordList.
 */
package com.quaberia.xiuchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.AuthCodeInputDialog;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.ExchangeRecordListResult;
import com.lorrovio.lib.model.Finance;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;
import com.lorrovio.sdk.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 兑换金币
 */
public class ExchangeActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    /**
     * Intent extra key; its value is shown as given, and the rest of the code parses it as an int.
     */
    private static final String BEAN_COUNT = "bean_count";
    private static final int PAGE_SIZE = 50;
    /**
     * Start index into the 16-character "yyyy/MM/dd HH:mm" text. Index 5 skips the four-digit year
     * and its slash, leaving "MM/dd HH:mm".
     */
    private static final int TIME_START_INDEX = 5;
    /**
     * End index for the substring; it equals the full pattern length of 16, so the text keeps
     * everything up to the minutes.
     */
    private static final int TIME_END_SIZE = 16;
    private EditText mEditText;
    private TextView mTextView;
    /**
     * Each element is {time, bean text, coin text}, read by position in the adapter's getView.
     */
    private List<String[]> mExchangeRecordList = new ArrayList<String[]>();
    private ArrayAdapter<String[]> mExchangeRecordAdapter;

    @Override
    public void onAuthCodeConfirmed(String authCode) {
        // Parses the input again at confirm time; it relies on the field still holding the digits
        // checked in onClick.
        requestExchange(Integer.parseInt(mEditText.getText().toString()), authCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_exchange:

                // Checks run in order: empty input, zero, then more than the shown balance. For
                // example, with a balance of 30, "0" shows exchange_coin_null, "40" shows
                // exchange_coin_lack, and "25" opens the dialog.
                if(StringUtils.isEmpty(mEditText.getText().toString())) {
                    ToastUtils.showToastRes(R.string.exchange_input_null, 0);
                } else if(Integer.parseInt(mEditText.getText().toString()) == 0) {
                    ToastUtils.showToastRes(R.string.exchange_coin_null, 0);
                } else if(Integer.parseInt(mEditText.getText().toString())
                        > Integer.parseInt(((TextView)findViewById(R.id.bean_count)).getText().toString())) {
                    ToastUtils.showToastRes(R.string.exchange_coin_lack, 0);
                } else {
                    // The activity is passed as the dialog's listener; confirming it leads to
                    // onAuthCodeConfirmed.
                    AuthCodeInputDialog AuthCodeInputDialog = new AuthCodeInputDialog(this, this);
                    AuthCodeInputDialog.show();
                }
                break;

        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_exchange_coin);
        findViewById(R.id.bt_exchange).setOnClickListener(this);
        //豆数
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.bean_count)).setText(intent.getStringExtra(BEAN_COUNT));

        //edittext输入字符监听事件
        mEditText = (EditText) findViewById(R.id.id_input_num);
        // A plain number input class gives a digits-only keyboard with no sign or decimal, but a
        // long entry can still go past the int range.
        mEditText.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        mTextView = (TextView) findViewById(R.id.id_output_num);
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try{
                    if(StringUtils.isEmpty(s.toString())) {
                        ToastUtils.showToastRes(R.string.exchange_input_null, 0);
                        // Empty input resets the preview to zero coins as well as showing a toast.
                        mTextView.setText("可获得0金币");
                    } else if(Integer.parseInt(mEditText.getText().toString())
                            > Integer.parseInt(((TextView)findViewById(R.id.bean_count)).getText().toString())) {
                        ToastUtils.showToastRes(R.string.exchange_coin_lack, 0);
                        mTextView.setText("可获得0金币");
                    } else {
                        // The preview is one coin per bean: typing 25 shows 25 coins.
                        mTextView.setText("可获得" + s + "金币");
                    }
                } catch (NumberFormatException e) {
                    // Parsing fails when the digits go past the int range or the balance label is
                    // not an integer. Clearing the field runs this watcher again with empty text,
                    // which takes the first branch.
                    ToastUtils.showToastRes(R.string.exchange_coin_lack, 0);
                    mEditText.setText("");
                }
            }
        });

        // Each record shows its time, the beans given and the coins got.
        mExchangeRecordAdapter = new ArrayAdapter<String[]>(this, R.layout.exchange_record_item, mExchangeRecordList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when one is given and inflates only for new rows.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.exchange_record_item, parent, false);
                String[] record = getItem(position);
                ((TextView) row.findViewById(R.id.exchange_record_time)).setText(record[0]);
                ((TextView) row.findViewById(R.id.exchange_record_bean)).setText(record[1]);
                ((TextView) row.findViewById(R.id.exchange_record_coin)).setText(record[2]);
                return row;
            }
        };
        ((ListView) findViewById(R.id.id_exchange_record_list)).setAdapter(mExchangeRecordAdapter);
        // Loads the first page of up to PAGE_SIZE (50) records as soon as the screen is built.
        requestExchangeRecordList(0, PAGE_SIZE);
    }


    public void requestExchange(int mCoin, String authCode) {
        // With no "AccessToken" in the app cache, the method returns without a request or any
        // message.
        if (CacheManager.getAppCache().contains("AccessToken")) {

            String accessToken = (String) CacheManager.getAppCache().get("AccessToken");
            new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(),
                    "user/exchange").add(accessToken).add(Integer.valueOf(mCoin))
                    .add("via", "android")
                    .add("auth_code", authCode)
                    .add("qd", AppEnvironment.RequestParams.getParams().get("f")).execute(new ResultCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult result) {
                    ToastUtils.showToastRes(R.string.exchange_success, 0);
                    ((TextView) findViewById(R.id.bean_count)).setText(String.valueOf(
                            Integer.parseInt(((TextView)findViewById(R.id.bean_count)).getText().toString())
                                    - Integer.parseInt(mEditText.getText().toString())));//sub
                    UserInfoResult userInfo = UserSession.getUserInfo();
                    Finance finance = userInfo.getData().getFinance();
                    // The new balance is copied into the cached user info, with a Finance object
                    // created and attached first when none exists.
                    if (finance != null) {
                        finance
                                .setBeanCount(Integer.parseInt(((TextView) findViewById(R.id.bean_count))
                                        .getText().toString()));
                    } else {
                        finance = new Finance();
                        finance
                                .setBeanCount(Integer.parseInt(((TextView) findViewById(R.id.bean_count))
                                        .getText().toString()));
                        userInfo.getData().setFinance(finance);
                    }
                    // Reloads page 0 so the new record appears, then refreshes user info and
                    // resyncs.
                    requestExchangeRecordList(0, PAGE_SIZE);
                    UserSession2.refreshUserInfo(ExchangeActivity.this, false, false, false, false, false, false);
                    SyncHelper.reloadAll();
                }

                @Override
                public void onFailure(BaseResult result) {
                    // A reload runs on failure too, and the shown balance is left unchanged.
                    SyncHelper.reloadAll();
                    ToastUtils.showToastRes(R.string.exchange_faile, 0);
                }

            });
        }
    }

    public void requestExchangeRecordList(int pageIndex, int pageSize) {
        if (CacheManager.getAppCache().contains("AccessToken")) {
            String accessToken = (String) CacheManager.getAppCache().get("AccessToken");
            new RequestBuilder<ExchangeRecordListResult>(ExchangeRecordListResult.class,
                    ApiConfig.getBaseUrl(), "user/exchange_log")
                    .add("access_token", accessToken)
                    .add("page", Integer.valueOf(pageIndex)).add("size", Integer.valueOf(pageSize))
                    .add("via", "android")
                    .add("qd", AppEnvironment.RequestParams.getParams().get("f"))
                    .execute(new ResultCallback() {

                        @Override
                        public void onSuccess(BaseResult result) {
                            List<ExchangeRecordListResult.Data> dataArray = ((ExchangeRecordListResult) result).getDataList();
                            // An empty page shows the zero view and leaves the existing rows in
                            // the list as they are.
                            if (dataArray.size() == 0) {
                                findViewById(R.id.id_exchange_zero_view)
                                        .setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.id_exchange_zero_view)
                                        .setVisibility(View.GONE);
                                // The list is cleared before refilling, so each load replaces the
                                // rows instead of adding to them.
                                mExchangeRecordList.clear();
                                for (ExchangeRecordListResult.Data data : dataArray) {
                                    if (data.getTimestamp() != null) {
                                        // The timestamp string is read as epoch milliseconds and
                                        // overwritten in place on data with the shortened "MM/dd
                                        // HH:mm" text.
                                        SimpleDateFormat sdf = new SimpleDateFormat(
                                                "yyyy/MM/dd HH:mm");
                                        Date mm = new Date(
                                                Long.parseLong(data.getTimestamp()));
                                        data.setTimestamp(sdf.format(mm).substring(TIME_START_INDEX, TIME_END_SIZE));
                                    }
                                    // The bean and coin columns both take data.getmCoin(), so they
                                    // show the same number.
                                    String[] exchangeRecord = {
                                            data.getTimestamp() == null ? "" : data.getTimestamp(),
                                            String.valueOf(data.getmCoin()),
                                            String.valueOf(data.getmCoin())};
                                    mExchangeRecordList.add(exchangeRecord);
                                }
                                // One notify after the loop redraws the whole list.
                                mExchangeRecordAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(BaseResult result) {
                        }
                    });
        }
    }
}
