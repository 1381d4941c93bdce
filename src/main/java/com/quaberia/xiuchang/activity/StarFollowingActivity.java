/*
 * Suggests up to six new rooms in two-column rows, each with a checkbox that starts checked. A
 * button follows the star of every room that is still checked. The room list lives in the app
 * cache under "NewRoomList". onPrepared fetches it only if it is missing, and the adapter and
 * onClick read it again from the cache each time. mSelectState keeps one checked flag per room
 * position from 0 to 5. The checkbox listeners write to it and onClick reads from it.
 */
package com.quaberia.xiuchang.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.RoomApi;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.RoomCache;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.RoomListResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.widget.ItemAdapter;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.sdk.request.BaseResult;

public class StarFollowingActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    /**
     * The most rooms shown and followed. It also sets the size of mSelectState.
     */
    private static final int MAX_COUNT = 6;
    private boolean[] mSelectState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_star_following);
        findViewById(R.id.id_star_following).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.id_listview);
        listView.setAdapter(new FollowingListAdapter());
        // Every suggestion starts checked, so pressing the button without changes follows all of
        // the rooms shown.
        mSelectState = new boolean[MAX_COUNT];
        for (int i = 0; i < MAX_COUNT; i++) {
            mSelectState[i] = true;
        }
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();

        if (CacheManager.getAppCache().get("NewRoomList") == null) {
            RoomApi.getNewRooms(50).execute(new ResultCallback<RoomListResult>() {

                @Override
                public void onSuccess(RoomListResult result) {
                    // The result goes into the app cache under the key the adapter reads, and the
                    // adapter is refreshed in both outcomes so it shows whatever is cached.
                    RoomCache.save(result);
                    CacheManager.getAppCache().put("NewRoomList", result);
                    refreshAdapter();
                }

                @Override
                public void onFailure(RoomListResult result) {
                    refreshAdapter();
                }

                private void refreshAdapter() {
                    // The callback can arrive after the activity has closed. The check keeps it
                    // from touching a ListView that is gone.
                    if(PermissionChecker.getInstance().isActivityAlive(StarFollowingActivity.this)){
                        FollowingListAdapter adapter = (FollowingListAdapter) ((ListView) findViewById(R.id.id_listview)).getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private final class FollowingListAdapter extends ItemAdapter {

        @Override
        public int getCount() {
            // Returns the number of rows, which is the room count capped at six, halved and
            // rounded up. For example, 5 rooms give 3 rows, 6 give 3 and 50 give 3. With no cached
            // list it returns 0, so getView and bindCell only run while the list is cached.
            RoomListResult roomListResult = (RoomListResult) CacheManager.getAppCache().get("NewRoomList");
            if (roomListResult != null) {
                int maxCount = Math.min(roomListResult.getDataList().size(), MAX_COUNT);
                int count = maxCount / 2;
                if (maxCount % 2 != 0) {
                    count++;
                }
                return count;
            } else {
                return 0;
            }

        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.layout_star_following_item, null);
                // The tag keeps the left and right image and name views in the order that getView
                // indexes them.
                view.setTag(new View[] {view.findViewById(R.id.id_image_left), view.findViewById(R.id.id_star_name_left),
                        view.findViewById(R.id.id_image_right), view.findViewById(R.id.id_star_name_right)});
            }
            View[] views = (View[]) view.getTag();
            // Row i binds room positions 2i and 2i + 1. Row 2, for example, shows rooms 4 and 5.
            bindCell((ImageView) views[0], (CheckBox) views[1], i * 2);
            bindCell((ImageView) views[2], (CheckBox) views[3], i * 2 + 1);
            return view;
        }

        private void bindCell(ImageView imageView, final CheckBox checkName, final int pos) {
            RoomListResult roomListResult = (RoomListResult) CacheManager.getAppCache().get("NewRoomList");
            // A position past the end of the list happens only for the right cell of the last row
            // when the count is odd. That cell is hidden.
            if (roomListResult.getDataList().size() > pos) {
                RoomListResult.Data data = roomListResult.getDataList().get(pos);
                int width = DisplayUtils.getScreenWidth() / 2;
                // Cover images are loaded at half the screen width and a 4:3 ratio. For example, a
                // 1080 px screen gives 540 × 405.
                int height = width * 3 / 4;
                ImageLoader.loadImage(imageView, data.getCoverUrl(), width, height, R.drawable.img_room_def);
                checkName.setText(data.getNickName());
                checkName.setChecked(mSelectState[pos]);
                checkName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Records the choice by room position, which onClick reads when following.
                        mSelectState[pos] = isChecked;
                    }
                });
            } else {
                imageView.setVisibility(View.INVISIBLE);
                checkName.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_star_following:
                // Nothing happens when isConnected is false or when no room list is cached.
                if (isConnected()) {
                    boolean isAnyFollowing = false;
                    Object roomList = CacheManager.getAppCache().get("NewRoomList");
                    if (roomList != null) {
                        RoomListResult roomListResult = (RoomListResult) roomList;
                        int maxCount = Math.min(roomListResult.getDataList().size(), MAX_COUNT);

                        // Only the first rooms up to MAX_COUNT are checked, which matches the
                        // range of mSelectState and the rooms the adapter shows.
                        for (int i = 0; i < maxCount; i++) {
                            if (mSelectState[i]) {
                                RoomListResult.Data data = roomListResult.getDataList().get(i);
                                isAnyFollowing = true;
                                UserSession2.addFollow(data.getXyStarId(), data.getNickName(), "",
                                        data.getCoverUrl(), data.getIsLive(), this);
                            }
                        }

                        // If nothing is checked, a hint is shown and the screen stays open.
                        // Otherwise the follows have been sent and the screen closes.
                        if (!isAnyFollowing) {
                            ToastUtils.showToastRes(R.string.star_following_hint, Toast.LENGTH_SHORT);
                        } else {
                            this.finish();
                        }
                    }
                }
                break;
        }

    }
}
