/*
 * Lets a signed-in user top up with a prepaid phone card. The user picks a carrier in the spinner,
 * taps one tagged amount view and types a card number and password. startPay then posts these to
 * the payment endpoint. Once an order id comes back, queryOrder polls the trade-query endpoint,
 * and each reply without callback data schedules another query through mHanler after a delay that
 * grows by one second per try, until showStatus turns the returned card status into a message.
 * mIndex, mPreviousView, mMessageDelay and mEnableMessage are shared by the listeners, the request
 * callbacks and the Handler, and onDestroy ends the polling.
 */
package com.quaberia.xiuchang.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.api.FirstRechargeApi;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.Finance;
import com.lorrovio.lib.model.FirstRechargeAwardResult;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.model.YeepayResult;
import com.lorrovio.lib.model.YeepayStatusResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;

public class HandsetCardPayActivity extends BaseSlideClosableActivity implements View.OnClickListener {

  
    /**
     * Positions used as mIndex; each also indexes CARDS and NUMCARDS, so those arrays must keep
     * the same carrier order.
     */
    public static final int INDEX_YIDONG = 0;
    public static final int INDEX_LIANTONG = 1;
    public static final int INDEX_DIANXIN = 2;
    
    /**
     * The "what" value of the only message the polling Handler acts on.
     */
    private static final int MESSAGE_QUERY_ORDER = 0;
    /**
     * Milliseconds added to mMessageDelay before each re-query, so successive waits run 1000,
     * 2000, 3000 ms and so on.
     */
    private static final int MESSAGE_DELAY_ADD_TIME = 1000;
    private static final int INVALID_PROXY_ID = -1;
    
    private static final String[] CARDS = new String[]{
            "移动卡", "联通卡", "电信卡",
    };
    /**
     * Channel codes sent as pd_FrpId and picked by mIndex; entry i must match the carrier label
     * CARDS[i].
     */
    private static final String[] NUMCARDS = new String[]{
            "SZX", "UNICOM", "TELECOM",
    };
    private static final String[] MONEYYIDONG = new String[]{
            "10", "20","30", "50", "100","200", "300", "500", "1000"
    };
    private static final String[] MONEYLIANTONG = new String[]{
            "20", "30", "50", "100", "300", "500",
    };
    private static final String[] MONEYDIANXIN = new String[]{
            "50", "100",
    };
    
    /**
     * 当前使用的运营商
     */
    private int mIndex;
    private EditText mCardNo;
    private EditText mCardPwd;

    private Spinner mSpinnerCard;

    private ArrayAdapter<String> mAdapterCard;
    
    /**
     * 上一个view
     */
    private View mPreviousView;
    /**
     * Cleared in onDestroy so that a query reply arriving after the activity is gone does not post
     * another delayed message.
     */
    private boolean mEnableMessage = true;
    /**
     * 消息延迟时间
     */
    private int mMessageDelay;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recharge_handset_card_h);
        findViewById(R.id.card_select_money1).setOnClickListener(this);
        findViewById(R.id.card_select_money2).setOnClickListener(this);
        findViewById(R.id.card_select_money3).setOnClickListener(this);
        findViewById(R.id.card_select_money4).setOnClickListener(this);
        findViewById(R.id.card_select_money5).setOnClickListener(this);
        findViewById(R.id.card_select_money6).setOnClickListener(this);
    
        findViewById(R.id.recharge).setOnClickListener(this);
        findViewById(R.id.CardNo_delete_btn).setOnClickListener(this);
        findViewById(R.id.CardPwd_delete_btn).setOnClickListener(this);
        findViewById(R.id.select_other_recharge).setOnClickListener(this);
        // Seeds the selection with the window's decor view, so the first amount tap has something
        // to deselect and startPay can tell that no amount has been chosen yet.
        mPreviousView = getWindow().getDecorView();
        mSpinnerCard = (Spinner) findViewById(R.id.spinner_card);
        mAdapterCard = new ArrayAdapter<String>(this,
                R.layout.handset_card_spinner_item, CARDS);
        mAdapterCard
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerCard.setAdapter(mAdapterCard);
        // The listener keeps mIndex in step with the chosen carrier; until it fires, mIndex holds
        // 0, the first spinner entry.
        mSpinnerCard.setOnItemSelectedListener(new CardTypeSelectedListener());
        mSpinnerCard.setVisibility(View.VISIBLE);
       UserInfoResult userInfo = UserSession.getUserInfo();
       // Without a logged-in user or finance data the coin count shows "0"; the user id view is
       // filled only when a user exists.
       Finance fnc = userInfo != null ? userInfo.getData().getFinance() : null;
       if (fnc != null) {
           ((TextView)findViewById(R.id.id_coin_count_textview))
                   .setText(String.valueOf(fnc.getCoinCount()));
       } else {
           ((TextView)findViewById(R.id.id_coin_count_textview)).setText("0");
       }
       if (userInfo != null) {
           ((TextView)findViewById(R.id.user_id)).setText(String.valueOf(userInfo.getData().getId()));
       }
        mCardNo = (EditText) findViewById(R.id.mCardNo);
        mCardNo.addTextChangedListener(mCardNoWatcher);
        mCardPwd = (EditText) findViewById(R.id.mCardPwd);
        mCardPwd.addTextChangedListener(mCardPwdWatcher);
        // 显示首充信息
        updateFirstRecharge();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.CardNo_delete_btn:
                mCardNo.setText("");
                break;
            case R.id.CardPwd_delete_btn:
                mCardPwd.setText("");
                break;
            case R.id.select_other_recharge:
                finish();
                break;
            case R.id.recharge:
              startPay();
                break;

            default:
                // 金额选项：切换选中状态
                if (v.getTag() != null) {
                    mPreviousView.setSelected(false);
                    v.setSelected(true);
                    mPreviousView = v;
                }
                break;
        }
    }
    /**
     * 点击支付按钮后 开始发起支付请求
     */
    private void startPay() {
       UserInfoResult userInfo = UserSession.getUserInfo();
       if (userInfo != null) {
           String cardno = mCardNo.getText().toString().trim();
           String cardpwd = mCardPwd.getText().toString().trim();
           // Emptiness is checked on trimmed text, and the trimmed text is what gets sent.
           if (cardno.equals("") || cardpwd.equals("")) {
               ToastUtils.showToastText("卡号或密码不能为空", Toast.LENGTH_SHORT);
               return;
           }
           // No amount tapped yet: mPreviousView is still the decor view, without a tag.
           if (mPreviousView.getTag() == null) {
               ToastUtils.showToastRes(R.string.select_amount, Toast.LENGTH_SHORT);
               return;
           }
           long userid = userInfo.getData().getId();
           long proxyId = INVALID_PROXY_ID;
           String paMp = proxyId == INVALID_PROXY_ID ? String.valueOf(userid)
                   : String.valueOf(userid) + "_" + proxyId;
           // Carrier code chosen through the spinner's index, e.g. 联通卡 at position 1 gives mIndex
           // 1 and sends "UNICOM".
           String pdFrpId = NUMCARDS[mIndex];
           // Both amounts come from the selected view's tag, e.g. a tag of "50" sends 50.0 as both
           // p3_Amt and pa7_cardAmt.
           float p3Amt = Float.parseFloat(mPreviousView.getTag().toString());
           float cardAmt = Float.parseFloat(mPreviousView.getTag().toString());
           new RequestBuilder<YeepayResult>(YeepayResult.class, ApiConfig.getBaseUrl(),
                   "pay/yeepay_wap")
                   .add("payUserId", userid)
                   .add("pa_MP", paMp)
                   .add("pd_FrpId", pdFrpId)
                   .add("p3_Amt", p3Amt)
                   .add("pa7_cardAmt", cardAmt)
                   .add("pa8_cardNo", cardno)
                   .add("pa9_cardPwd", cardpwd)
                   .execute(new ResultCallback() {
                       @Override
                       public void onSuccess(BaseResult results) {
                           YeepayResult yeepay = (YeepayResult) results;
                           if (yeepay.getOrderId() != null) {
                               //开始查询订单情况
                               mMessageDelay = 0;
                               queryOrder(yeepay);
                           } else {
                               ToastUtils.dismissLoadingDialog();
                               ToastUtils.showToastText("订单提交失败，请稍后重试！", Toast.LENGTH_SHORT);
                           }
                       }

                       @Override
                       public void onFailure(BaseResult error) {
                           ToastUtils.dismissLoadingDialog();
                           ToastUtils.showToastText("订单提交失败，请检查网络是否通畅！", Toast.LENGTH_SHORT);
                       }
                   });
           // The loading dialog stays up while polling continues. It is dismissed only when
           // submission fails, when a final status arrives, or in onDestroy.
           ToastUtils.showLoadingText(this, "请耐心等待支付结果！");
       }else {
           ToastUtils.showToastRes(R.string.please_login, Toast.LENGTH_SHORT);
       }
    }
    /**
     * A reply carrying callback data ends the loop and shows its card status. A reply without it,
     * or a failed request, schedules another attempt through sendDelayMessage. No retry limit
     * exists, so polling runs until a status arrives or the activity is destroyed.
     */
    private void queryOrder(final YeepayResult yeepay) {
        final String orderId = yeepay.getOrderId();
         new RequestBuilder<YeepayStatusResult>(YeepayStatusResult.class,
              ApiConfig.getBaseUrl(), "pay/trade_query").add("order_id", orderId)
              .execute(new ResultCallback() {
                  @Override
                  public void onSuccess(BaseResult results) {
                      YeepayStatusResult statusresult = (YeepayStatusResult) results;
                      if (statusresult.getData().getCallback() != null) {
                          ToastUtils.dismissLoadingDialog();
                          showStatus(statusresult.getData().getCallback().getCardStatus());
                      } else {
                          sendDelayMessage(yeepay);
                      }
                  }

                  @Override
                  public void onFailure(BaseResult error) {
                      sendDelayMessage(yeepay);
                  }
              });
    }
    
    /**
     * The delay is grown before queuing, so after five unanswered retries 1+2+3+4+5 = 15 seconds
     * have passed in all. The order object travels in message.obj so that the Handler can call
     * queryOrder with it again.
     */
    private void sendDelayMessage(final YeepayResult yeepay) {
        if (mEnableMessage) {
            mMessageDelay += MESSAGE_DELAY_ADD_TIME;
            mHanler.sendMessageDelayed(mHanler.obtainMessage(MESSAGE_QUERY_ORDER,
                    yeepay), mMessageDelay);
        }
    }
    /**
     * 查询交易状态的handler
     */
    private Handler mHanler = new Handler() {
        @Override
        public final void handleMessage(final Message message) {
            // The order object comes back out of message.obj, and querying again may queue yet
            // another message through sendDelayMessage.
            if (message.what == MESSAGE_QUERY_ORDER) {
                queryOrder((YeepayResult) message.obj);
            }
        }
    };
    @Override
    protected void hideInputSoft() {
        KeyboardUtil.hideKeyboard(getCurrentFocus());
    }
    /**
     * Turns the status code from the trade query into a long toast. Only "0" also clears both
     * inputs, and any code not listed here gets the generic unknown-error message.
     */
    private void showStatus(String cardStatus) {
        if (cardStatus.equals("0")) {
            ToastUtils.showToastText("冲值成功！", Toast.LENGTH_LONG);
            mCardNo.setText("");
            mCardPwd.setText("");
        } else if (cardStatus.equals("1")) {
            ToastUtils.showToastText("销卡成功，订单失败！", Toast.LENGTH_LONG);
        } else if (cardStatus.equals("7")) {
            ToastUtils.showToastText("卡号卡密不正确！", Toast.LENGTH_LONG);
        } else if (cardStatus.equals("1002")) {
            ToastUtils.showToastText("本张卡密您提交过于频繁，请您稍后再试！", Toast.LENGTH_LONG);
        } else if (cardStatus.equals("1003")) {
            ToastUtils.showToastText("不支持的卡类型！", Toast.LENGTH_LONG);
        } else if (cardStatus.equals("1004")) {
            ToastUtils.showToastText("密码错误或充值卡无效！", Toast.LENGTH_LONG);
        } else if (cardStatus.equals("1006")) {
            ToastUtils.showToastText("冲值卡无效！", Toast.LENGTH_LONG);
        } else if (cardStatus.equals("1007")) {
            ToastUtils.showToastText("卡内余额不足！", Toast.LENGTH_LONG);
        } else if (cardStatus.equals("1008")) {
            ToastUtils.showToastText("余额卡过期！", Toast.LENGTH_LONG);
        } else if (cardStatus.equals("1010")) {
            ToastUtils.showToastText("此卡正在处理中！", Toast.LENGTH_LONG);
        } else if (cardStatus.equals("2005")) {
            ToastUtils.showToastText("此卡已使用！", Toast.LENGTH_LONG);
        } else if (cardStatus.equals("2006")) {
            ToastUtils.showToastText("卡密在系统处理中！", Toast.LENGTH_LONG);
        } else if (cardStatus.equals("2007")) {
            ToastUtils.showToastText("该卡为假卡！", Toast.LENGTH_LONG);
        } else if (cardStatus.equals("2008")) {
            ToastUtils.showToastText("该卡种正在维护！", Toast.LENGTH_LONG);
        } else if (cardStatus.equals("2009")) {
            ToastUtils.showToastText("浙江省移动维护！", Toast.LENGTH_LONG);
        } else if (cardStatus.equals("2010")) {
            ToastUtils.showToastText("江苏省移动维护！", Toast.LENGTH_LONG);
        } else if (cardStatus.equals("2011")) {
            ToastUtils.showToastText("福建省移动维护！", Toast.LENGTH_LONG);
        } else if (cardStatus.equals("2012")) {
            ToastUtils.showToastText("辽宁省移动维护！", Toast.LENGTH_LONG);
        } else {
            ToastUtils.showToastText("未知错误！", Toast.LENGTH_LONG);
        }
    }

    private TextWatcher mCardNoWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Tests the untrimmed text, so a field holding only spaces still shows its clear
            // button even though startPay would reject it as empty.
            if (!mCardNo.getText().toString().equals("")) {
                findViewById(R.id.CardNo_delete_btn).setVisibility(
                        View.VISIBLE);
            } else {
                findViewById(R.id.CardNo_delete_btn).setVisibility(
                        View.INVISIBLE);
            }
        }
    };
    private TextWatcher mCardPwdWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if (!mCardPwd.getText().toString().equals("")) {
                findViewById(R.id.CardPwd_delete_btn).setVisibility(
                        View.VISIBLE);
            } else {
                findViewById(R.id.CardPwd_delete_btn).setVisibility(
                        View.INVISIBLE);
            }
        }
    };
    /**
     * Fetches first-recharge award info using the cached access token. The tip shows only when the
     * flag is set and the info array is non-empty, with its strings joined without a separator,
     * e.g. {"A","B"} shows "AB". Otherwise, or when the request fails, the view is hidden.
     */
    private void updateFirstRecharge() {
        FirstRechargeApi.firstRecharge((String) CacheManager.getAppCache().get("AccessToken"))
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        FirstRechargeAwardResult rechargeAwardResult =
                                (FirstRechargeAwardResult) result;
                        if (rechargeAwardResult.getData().ismFlag()
                                && rechargeAwardResult.getData().getmInfo().length > 0) {
                            String tips = "";
                            for (String str : rechargeAwardResult.getData().getmInfo()) {
                                tips += str;
                            }
                            ((TextView)findViewById(R.id.first_recharge_award)).setText(tips);
                            findViewById(R.id.first_recharge_award).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.first_recharge_award).setVisibility(View.GONE);
                        }
                    }
                    
                    @Override
                    public void onFailure(BaseResult error) {
                        findViewById(R.id.first_recharge_award).setVisibility(View.GONE);
                    }
                });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued retry; together with mEnableMessage turning false, replies from queries
        // still in flight cannot queue new ones.
        mHanler.removeMessages(MESSAGE_QUERY_ORDER);
        ToastUtils.dismissLoadingDialog();
        mEnableMessage = false;
    }
    final class CardTypeSelectedListener implements
    AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        // Maps the label rather than the position itself; any label other than the first two falls
        // through to the telecom index.
        if (CARDS[position].equals("移动卡")) {
            mIndex = INDEX_YIDONG;
        } else if (CARDS[position].equals("联通卡")) {
            mIndex = INDEX_LIANTONG;
        } else {
            mIndex = INDEX_DIANXIN;
        }
    }
    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }
}
}
