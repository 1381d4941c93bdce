/*
 * Runs a search screen from an action-bar search view. onCreate lays a
 * DetectSoftInputEventFrameLayout over the decor view and links the results view.
 * onCreateOptionsMenu inflates the menu, attaches the query listener, expands the search item
 * after a post, and wires a separate search button. Every non-empty text change or submit goes
 * through search: a query that parses to a room id starts a room search, and any other query
 * starts a keyword search. Collapsing the search item or tapping the main layout finishes the
 * activity.
 */
package com.quaberia.xiuchang.activity;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.search.SearchResultView;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.ui.BaseActivity;
import com.lorrovio.lib.widget.DetectSoftInputEventFrameLayout;
import com.lorrovio.lib.widget.StyledSearchView;
import com.lorrovio.sdk.util.StringUtils;

public class SearchActivity extends BaseActivity {

	public static final String TAG = "SearchActivity";

	private StyledSearchView mSearchView;

    private SearchResultView mResultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);

        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        // The layout is added to the decor view at full size, on top of the content set above, and
        // then set up through its own calls.
        DetectSoftInputEventFrameLayout contentLayout = new DetectSoftInputEventFrameLayout(this);
        decorView.addView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.showNothing();
        contentLayout.hideAll();
        contentLayout.coverActionBar();
        contentLayout.decorWindowStatusBar();

        mResultView = (SearchResultView)findViewById(R.id.result);
        // Tapping the area behind the results closes the screen through mClickListener.
        findViewById(R.id.search_main_layout).setOnClickListener(mClickListener);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no menu there is nothing to inflate, and returning false shows no options menu.
        if (menu == null)
            return false;

        getMenuInflater().inflate(R.menu.search_activity_actions, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The action view declared for action_search must be a StyledSearchView for this cast to
        // succeed.
        mSearchView = (StyledSearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setQueryHint(getString(R.string.search_input_hint));
        mSearchView.setOnQueryTextListener(mOnQueryTextListener);
        // Expansion is posted so it runs after the menu and its action view are in place. It is
        // posted on the window: the search view is not attached until expanded, and a view that is
        // not attached runs what is posted to it only once it is.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                MenuItemCompat.expandActionView(searchItem);
            }
        });

        // Collapsing the expanded search view finishes the activity, as handled in
        // mOnActionExpandListener.
        MenuItemCompat.setOnActionExpandListener(searchItem, mOnActionExpandListener);

        MenuItem actionSearch= menu.findItem(R.id.action_do_search);
        // The do-search item takes its action view from abc_btn_search; its button searches the
        // current query, or shows the hint as a toast when the query is empty.
        MenuItemCompat.setActionView(actionSearch, R.layout.abc_btn_search);
        View view = MenuItemCompat.getActionView(actionSearch);
        view.findViewById(R.id.btn_do_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String query = mSearchView.getQuery().toString();
                if (!StringUtils.isEmpty(query)) {
                    search(query, false);
                } else {
                    ToastUtils.showToastRes(R.string.search_input_hint, Toast.LENGTH_SHORT);
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Returns -1 when parsing fails: "123" gives 123, "abc" gives -1, and "-1" also gives -1,
	 * which search treats as not a room id.
	 */
	private long getRoomId(String roomId) {
		long id = -1;
		try {
			id = Long.parseLong(roomId);
		} catch (Exception e) {
			// ignore
		}
		return id;
	}

	private void search(String query, boolean launchSearchIfQueryIsNumber) {
        mResultView.reset();

        long roomId = getRoomId(query);
        // Both -1 (no number) and 0 fall back to a keyword search, so "0" is searched as text.
        if (roomId != -1 && roomId != 0) {
            mResultView.startSearch(Long.valueOf(roomId), SearchResultView.SearchType.ROOM_TYPE);
        } else {
            mResultView.startSearch(query, SearchResultView.SearchType.KEY_TYPE);
        }

        // Only a submit passes true, and then the keyboard is hidden; during live typing it stays
        // open.
        if (launchSearchIfQueryIsNumber) {
            KeyboardUtil.hideKeyboard(mSearchView);
        }

        // Results are shown after every search; onQueryTextChange hides them with INVISIBLE once
        // the query is empty.
        mResultView.setVisibility(View.VISIBLE);
    }

    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_main_layout:
                    finish();
                    break;
            }
        }
    };

    private final SearchView.OnQueryTextListener mOnQueryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String s) {
            // Each non-empty change runs a full search, so the results follow every keystroke.
            if (!StringUtils.isEmpty(s)) {
                search(s, false);
            } else {
                mResultView.setVisibility(View.INVISIBLE);
            }
            // Returning false leaves the SearchView free to run its own default handling as well.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            search(s, true);
            return false;
        }
    };

    private final MenuItemCompat.OnActionExpandListener mOnActionExpandListener = new MenuItemCompat.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem menuItem) {
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem menuItem) {
            // Returning true lets the collapse happen, and the activity finishes with it.
            finish();
            return true;
        }
    };
}
