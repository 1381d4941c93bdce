/*
 * Lists the mounts the user owns, with the days left on each and actions to renew, delete, set or
 * clear the default mount. On creation it fetches the server time, and each refresh fetches the
 * owned-mount map, which is matched against the mall list already held in the app cache to build
 * mMyMountList. The adapter reads that list together with mCurMillis and mCurMountId, so rows show
 * the set and unset buttons and the days left only once the server time has arrived. Each action
 * opens a confirmation dialog whose listener sends a request. On success the request updates local
 * state where needed and fetches the owned mounts again.
 */
package com.quaberia.xiuchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.UpgradeVipDialog;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.MountApi;
import com.lorrovio.lib.api.TimeStampApi;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.Finance;
import com.lorrovio.lib.model.MountListResult;
import com.lorrovio.lib.model.MyMountResult;
import com.lorrovio.lib.model.TimeStampResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.widget.ItemAdapter;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的坐骑
 */
public class MyMountActivity extends BaseSlideClosableActivity implements RefreshListener {

    /**
     * Key in the owned-mount map whose value is the current mount id rather than an expiry time.
     */
    private static final String CUR_MOUNT = "curr";
    /**
     * Value of mCurMountId when no mount is current, so that valid rows show the set-default
     * button.
     */
    private static final int INVALID_MOUNT_ID = -1;
    /**
     * Radix used to parse the server timestamp string.
     */
    private static final int HEX = 16;

    private RefreshLoadLayout mRefreshView;
    private ItemAdapter mMountListAdapter = new MountListAdapter();

    /**
     * Owned mounts shown by the adapter, rebuilt from the cached mall list on each successful
     * fetch; positions in getView index it directly.
     */
    List<MountListResult.MountItem> mMyMountList = new ArrayList<>();
    /**
     * Id of the current mount, taken from the map's "curr" entry and also changed locally after a
     * set or unset request succeeds.
     */
    long mCurMountId = INVALID_MOUNT_ID;
    /**
     * Server time in milliseconds; 0 means the timestamp has not arrived, and getView then keeps
     * the set and unset buttons hidden.
     */
    long mCurMillis = 0;

    /**
     * Binds each owned mount to a row; renew and long-press delete work at once, while the unset
     * and set-default buttons and the days-left text wait for mCurMillis.
     */
    final class MountListAdapter extends ItemAdapter {

        @Override
        public int getCount() {
            return mMyMountList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final MountListResult.MountItem item;
            // Recycled rows reuse their holder, but the listeners below are still set again on
            // every bind because they capture this position's item.
            if (convertView == null) {
                convertView = View.inflate(MyMountActivity.this, R.layout.layout_my_mount_item, null);
                holder = new ViewHolder();
                holder.bindViews(convertView);
                convertView.setTag(holder);
            }
            item = mMyMountList.get(position);
            holder = (ViewHolder) convertView.getTag();
            ImageLoader.loadImage(holder.mountPic, item.getPicUrl(), Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.img_room_def);
            holder.nameView.setText(item.getName());
            holder.mountPic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMountDeleteDialog(item);
                    return true;
                }
            });

            holder.renewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares the locally held coin balance with the price; that balance is
                    // lowered locally by setUserFinance after a renewal succeeds.
                    if (UserSession.isCoinCountAbove(item.getPrice())) {  // 本地数值判断
                        showMountRenewDialog(item);
                    } else {
                        ToastUtils.showToastText(getString(R.string.money_not_enough), Toast.LENGTH_SHORT);
                        // 跳转到充值Activity
                        AppHelper.openRecharge(MyMountActivity.this);
                    }
                }
            });

            // 默认隐藏辅助Button, 在timestamp获得mCurMillis后按状态显示
            holder.unsetButton.setVisibility(View.GONE);
            holder.setDefaultButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);

            // Without server time, expiry can't be compared, so the row stops here with only
            // picture, name and renew; the date text keeps whatever the layout or a recycled row
            // last set.
            if (0 == mCurMillis) {
                return convertView;
            }

            // 坐骑仍有效
            if (item.getEffectiveTime() > mCurMillis) {
                long endMillis = item.getEffectiveTime();
                long surplusTime = endMillis - mCurMillis;
                // Integer division drops partial days and the +1 counts them up: 36 hours left
                // gives 129600000 / 86400000 = 1, so 2 days; 1 ms left gives 1 day; exactly 24
                // hours gives 2.
                int days = (int) (surplusTime / (24 * 60 * 60 * 1000L)) + 1;        // 余一天到两天算两天
                holder.effectiveDateView.setText(String.format(getString(R.string.effective_time), days));
                // Only the current mount offers unset; other valid mounts offer set-default, and
                // expired mounts offer neither.
                if (item.getId() == mCurMountId) {
                    holder.unsetButton.setVisibility(View.VISIBLE);
                    holder.unsetButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showUnSetDialog(item);
                        }
                    });
                } else {
                    holder.setDefaultButton.setVisibility(View.VISIBLE);
                    holder.setDefaultButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSetDefaultDialog(item);
                        }
                    });
                }
            } else {
                setOutOfDateSpan(holder.effectiveDateView);
            }

            return convertView;
        }

        /**
         * Holds the row's views so a recycled row skips findViewById; deleteButton is bound, but
         * getView keeps it hidden and deletion goes through a long press on the picture.
         */
        final class ViewHolder {
            private ImageView mountPic;
            private TextView nameView;
            private TextView effectiveDateView;
            private TextView deleteButton;
            private TextView setDefaultButton;
            private TextView unsetButton;
            private TextView renewButton;

            public void bindViews(View view) {
                mountPic = (ImageView) view.findViewById(R.id.id_mount_pic);
                nameView = (TextView) view.findViewById(R.id.id_mount_name);
                deleteButton = (TextView) view.findViewById(R.id.id_delete);
                setDefaultButton = (TextView) view.findViewById(R.id.id_set_default);
                renewButton = (TextView) view.findViewById(R.id.id_renew);
                effectiveDateView = (TextView) view.findViewById(R.id.id_effective_date);
                unsetButton = (TextView) view.findViewById(R.id.id_unset_mount);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_load_layout);
        initViews();
        requestServerTimeStamp();
    }

    @Override
    protected void onPrepared() {
        mRefreshView.finishRefresh();
    }

    @Override
    public void onRefreshStarted(View view) {
        requestMyMount();
    }

    private void initViews() {
        mRefreshView = (RefreshLoadLayout) findViewById(R.id.refresh_load_layout);
        mRefreshView.setPullCallback(this);
        ListView listView = mRefreshView.getListView();
        // Header and footer are added before setAdapter, which older ListView versions require;
        // ListView offsets positions for them, so the adapter's position 0 is still the first
        // mount.
        listView.addHeaderView(View.inflate(this, R.layout.layout_my_mount_header_view, null));
        listView.addFooterView(View.inflate(this, R.layout.layout_my_mount_foot_view, null));
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setDividerHeight(1);
        listView.setDivider(getResources().getDrawable(R.drawable.my_mount_list_divider));
        listView.setAdapter(mMountListAdapter);

        View buyNewMount = findViewById(R.id.id_buy_new_mount_btn);

        buyNewMount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyMountActivity.this, MountMallActivity.class);
                startActivity(intent);
                // The activity finishes after opening the mall, so it is no longer on the back
                // stack behind the mall.
                MyMountActivity.this.finish();
            }
        });
    }

    /**
     * 服务器获取时间戳
     */
    private void requestServerTimeStamp() {
        // Only success has an effect; on failure mCurMillis stays 0, so rows never show the set
        // and unset buttons or the days left.
        TimeStampApi.getTimeStamp().execute(new ResultCallback() {

            @Override
            public void onSuccess(BaseResult result) {
                TimeStampResult timeStampResult = (TimeStampResult) result;
                if (!PermissionChecker.getInstance().isActivityAlive(MyMountActivity.this))
                    return;
                // The data is a hexadecimal count of seconds: "3e8" parses to 1000, which gives
                // mCurMillis = 1000 * 1000 + 1000 = 1001000, one second past the server time.
                long serverTime = Long.parseLong(timeStampResult.getData(), HEX);
                mCurMillis = 1000 * serverTime + 1000;  // 秒到毫秒
                mMountListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseResult result) {
            }

        });
    }

    private void requestMyMount() {
        // Uses the access token held in the app cache, as requestBuyMount does; the delete and
        // default requests read it from UserSession instead.
        MountApi.getMyMount((String) CacheManager.getAppCache().get("AccessToken")).execute(new ResultCallback() {

            @Override
            public void onSuccess(BaseResult result) {
                MyMountResult myMountResult = (MyMountResult) result;
                mRefreshView.setRefreshing(true);
                // Stops here if the activity is gone, so the list and adapter are not touched
                // after that.
                if (!PermissionChecker.getInstance().isActivityAlive(MyMountActivity.this))
                    return;
                processMyMountResult(myMountResult);
            }

            @Override
            public void onFailure(BaseResult result) {
                mRefreshView.setRefreshing(false);
            }

        });

    }

    /**
     * Builds mMyMountList by keeping the cached mall items whose ids appear in the server's car
     * map. Without a cached "MountMall" entry it returns before clearing, so the previous list
     * stays. A null car map returns after clearing, which leaves the list empty.
     */
    private void processMyMountResult(MyMountResult result) {
        if (!CacheManager.getAppCache().contains("MountMall"))
            return;

        mMyMountList.clear();

        List<MountListResult.MountItem> mountList = ((MountListResult) CacheManager.getAppCache().get("MountMall")).getDataList();

        HashMap<String, Long> myMountIds = result.getData().getCars();

        if (null == myMountIds)
            return;

        // Map keys are strings, so each numeric id is turned into a string for the lookup, e.g. id
        // 12 matches key "12". Matching items take the map value as their expiry, which getView
        // compares with mCurMillis in milliseconds. The list keeps the mall's order.
        for (MountListResult.MountItem item : mountList) {
            if (myMountIds.containsKey(String.valueOf(item.getId()))) {
                item.setEffectiveTime(myMountIds.get(String.valueOf(item.getId())));
                mMyMountList.add(item);
            }
        }

        // The "curr" entry shares the map with the expiry times; when it is absent, mCurMountId
        // keeps its earlier value.
        if (myMountIds.containsKey(CUR_MOUNT))
            mCurMountId = myMountIds.get(CUR_MOUNT);

        // 通知适配器刷新列表数据
        mMountListAdapter.notifyDataSetChanged();
    }

    /**
     * 发起删除坐骑请求
     *
     * @param item item
     */
    private void requestDelMount(final MountListResult.MountItem item) {
        String token = UserSession.getAccessToken();
        long id = item.getId();
        // Positional parameters are sent in this order: token, then id, then the named "qd" value
        // taken from the environment's "f" parameter.
        RequestBuilder<BaseResult> builder = new RequestBuilder<>(BaseResult.class, ApiConfig.getBaseUrl(), "shop/del_car");
        builder.add(token)
                .add(id)
                .add("qd", AppEnvironment.RequestParams.getParams().get("f"))
                .execute(new ResultCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        // 权限判断
                        if (!PermissionChecker.getInstance().isActivityAlive(MyMountActivity.this))
                            return;

                        // Removes the row at once, so the list updates before the re-fetch
                        // returns.
                        removeMountFromMyMountList(item.getId());
                        requestMyMount();     // 重新获取我的坐骑
                    }

                    @Override
                    public void onFailure(BaseResult result) {
                    }
                });
    }

    /**
     * 发起续费的请求 并且把用户的信息给掉起更新
     *
     * @param item item
     */
    private void requestBuyMount(final MountListResult.MountItem item) {
        String token = (String) CacheManager.getAppCache().get("AccessToken");
        // Sends the mount's own id as the shop id to the buy call.
        long shopId = item.getId();
        MountApi.buyMount(token, shopId).execute(new ResultCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                // Deducts the price from the cached finance first, so the local balance used by
                // the renew check drops even when offline; the user info refresh and the re-fetch
                // run only when connected.
                setUserFinance(item);
                // 刷新用户信息
                if (isConnected()) {
                    UserSession2.refreshUserInfo(MyMountActivity.this, false, false, false, false, false, false);
                }

                if (!PermissionChecker.getInstance().isActivityAlive(MyMountActivity.this) || !isConnected())
                    return;
                requestMyMount();     // 重新获取我的坐骑

            }

            @Override
            public void onFailure(BaseResult result) {
                // 返回该错误码时刷新用户信息
                if (30412 == result.getCode() && isConnected()) {
                    UserSession2.refreshUserInfo(MyMountActivity.this, false, false, false, false, false, false);
                }
            }
        });

    }

    /**
     * 发起设为默认的请求
     *
     * @param item item
     */
    private void requestSetDefaultMount(final MountListResult.MountItem item) {
        String token = UserSession.getAccessToken();
        long id = item.getId();

        RequestBuilder<BaseResult> builder = new RequestBuilder<>(BaseResult.class, ApiConfig.getBaseUrl(), "shop/set_curr_car");
        builder.add(token)
                .add(id)
                .add("qd", AppEnvironment.RequestParams.getParams().get("f"))
                .execute(new ResultCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        // 权限判断
                        if (!PermissionChecker.getInstance().isActivityAlive(MyMountActivity.this))
                            return;
                        // Sets the current id before re-fetching so the buttons swap immediately;
                        // the re-fetch then replaces it with the server's "curr" value when
                        // present.
                        mCurMountId = item.getId();
                        mMountListAdapter.notifyDataSetChanged();

                        requestMyMount();     // 重新获取我的坐骑
                    }

                    @Override
                    public void onFailure(BaseResult result) {
                    }
                });
    }

    /**
     * 发起取消默认坐骑的请求
     */
    private void requestUnSetMount() {
        String token = UserSession.getAccessToken();

        RequestBuilder<BaseResult> builder = new RequestBuilder<>(BaseResult.class, ApiConfig.getBaseUrl(), "shop/unset_curr_car");
        builder.add(token)
                .add("qd", AppEnvironment.RequestParams.getParams().get("f"))
                .execute(new ResultCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        // 权限判断
                        if (!PermissionChecker.getInstance().isActivityAlive(MyMountActivity.this))
                            return;
                        // -1 equals INVALID_MOUNT_ID, so every valid mount shows set-default; if
                        // the re-fetched map lacks "curr", the value stays -1.
                        mCurMountId = -1;
                        mMountListAdapter.notifyDataSetChanged();
                        requestMyMount();     // 重新获取我的坐骑
                    }

                    @Override
                    public void onFailure(BaseResult result) {
                    }
                });

    }

    /**
     * 设置已过期的坐骑item
     *
     * @param effectiveDateView
     */
    final void setOutOfDateSpan(TextView effectiveDateView) {
        String expired = getString(R.string.already_out_of_date);
        effectiveDateView.setText(expired);
    }

    /**
     * Does nothing when logged out. E.g. a 100-coin balance and a 30-coin price leave 70 coins and
     * add 30 to the spend total.
     */
    private void setUserFinance(MountListResult.MountItem item) {
        if (!AccountUtils.isLoggedIn())
            return;
        Finance finance = UserSession.getUserInfo().getData().getFinance();
        finance.setCoinCount(finance.getCoinCount() - item.getPrice());
        finance.setCoinSpendTotal(finance.getCoinSpendTotal() + item.getPrice(), true);
    }

    /**
     * Removes only the first row with that id and notifies the adapter; an id not in the list
     * changes nothing.
     */
    private void removeMountFromMyMountList(long shopId) {
        for (int i = 0; i < mMyMountList.size(); i++) {
            if (shopId == mMyMountList.get(i).getId()) {
                mMyMountList.remove(i);
                mMountListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Colours the mount name pink inside the formatted delete text; indexOf finds its first
     * occurrence, e.g. "Delete Horse?" gives start 7 and end 12.
     */
    private SpannableString getDeleteMountSpan(MountListResult.MountItem item) {
        String originSpan = getString(R.string.delete_mount);
        String replaceSpan = String.format(originSpan, item.getName());

        SpannableString span;
        int start, end;
        start = replaceSpan.indexOf(item.getName());
        end = start + item.getName().length();
        span = new SpannableString(replaceSpan);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    /**
     * The price text is the number followed by the currency string. Both it and the name are
     * located by indexOf in the formatted message; the name is coloured pink and the price orange.
     */
    private SpannableString getRenewSpan(MountListResult.MountItem item) {
        String price = item.getPrice() + getString(R.string.star_money);
        String originSpan = getString(R.string.renew_message);
        String replaceSpan = String.format(originSpan, item.getName(), price);

        SpannableString span;
        int start, end;
        int priceStart, priceEnd;
        start = replaceSpan.indexOf(item.getName());
        end = start + item.getName().length();
        priceStart = replaceSpan.indexOf(price);
        priceEnd = priceStart + price.length();

        span = new SpannableString(replaceSpan);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), priceStart, priceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    /**
     * Same steps as getDeleteMountSpan, applied to the set-default prompt.
     */
    private SpannableString getSelectDefaultDialogSpan(MountListResult.MountItem item) {
        String originSpan = getString(R.string.set_default_mount);

        String replaceSpan = String.format(originSpan, item.getName());
        SpannableString span = new SpannableString(replaceSpan);
        int start, end;
        start = replaceSpan.indexOf(item.getName());
        end = start + item.getName().length();

        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    /**
     * Same steps as getDeleteMountSpan, applied to the unset prompt.
     */
    private SpannableString getUnsetDialogSpan(MountListResult.MountItem item) {
        String originSpan = getString(R.string.unset_mount);

        String replaceSpan = String.format(originSpan, item.getName());
        SpannableString span = new SpannableString(replaceSpan);
        int start, end;
        start = replaceSpan.indexOf(item.getName());
        end = start + item.getName().length();

        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    /**
     * On confirmation, the listener casts the argument the dialog hands back to a mount item and
     * deletes that mount.
     */
    final void showMountDeleteDialog(final MountListResult.MountItem item) {
        UpgradeVipDialog dialog = new UpgradeVipDialog(this, item, new UpgradeVipDialog.OnUpgradeListener() {
            @Override
            public void onUpgrade(Object arg) {
                requestDelMount((MountListResult.MountItem) arg);
            }
        });

        dialog.setCoinText(getDeleteMountSpan(item));
        dialog.show();
    }

    /**
     * Confirming sends the renewal purchase; the coin check has already run in the row's click
     * handler.
     */
    final void showMountRenewDialog(final MountListResult.MountItem item) {
        UpgradeVipDialog dialog = new UpgradeVipDialog(this, item, new UpgradeVipDialog.OnUpgradeListener() {
            @Override
            public void onUpgrade(Object arg) {
                requestBuyMount((MountListResult.MountItem) arg);
            }
        });
        dialog.setCoinText(getRenewSpan(item));
        dialog.show();
    }

    final void showSetDefaultDialog(final MountListResult.MountItem item) {
        UpgradeVipDialog dialog = new UpgradeVipDialog(this, item, new UpgradeVipDialog.OnUpgradeListener() {
            @Override
            public void onUpgrade(Object arg) {
                requestSetDefaultMount((MountListResult.MountItem) arg);
            }
        });
        dialog.setCoinText(getSelectDefaultDialogSpan(item));
        dialog.show();
    }

    /**
     * The unset request carries no id, so the dialog's argument is ignored; the item only supplies
     * the name in the prompt.
     */
    final void showUnSetDialog(final MountListResult.MountItem item) {
        UpgradeVipDialog dialog = new UpgradeVipDialog(this, item, new UpgradeVipDialog.OnUpgradeListener() {
            @Override
            public void onUpgrade(Object arg) {
                requestUnSetMount();
            }
        });
        dialog.setCoinText(getUnsetDialogSpan(item));
        dialog.show();
    }

}
