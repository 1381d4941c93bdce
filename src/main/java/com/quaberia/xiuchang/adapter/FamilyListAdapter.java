/*
 * Binds a list of families to a ListView, with each row opening that family's details screen when
 * tapped. The caller stores a FamilyListResult through setListResult, and getCount reads its data
 * list size. getView fills a recycled or new row from the entry at that position. Child views are
 * cached in a ViewHolder kept in the row's tag, so findViewById runs only when a row is first
 * inflated.
 */
package com.quaberia.xiuchang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.FamilyDetailsActivity;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.model.BaseListResult;
import com.lorrovio.lib.model.FamilyListResult;

public final class FamilyListAdapter extends BaseListAdapter {

	/**
	 * Null until setListResult is called; getCount then reports zero rows, so getView is never
	 * asked for one.
	 */
	private FamilyListResult familyResult;
	private Context context;

	public FamilyListAdapter(Context con, ListView listView) {
		super(listView);
		this.context = con;
	}

	@Override
	public final void setListResult(BaseListResult listResult) {
		// The cast requires a FamilyListResult; any other BaseListResult subtype throws
		// ClassCastException here.
		this.familyResult = (FamilyListResult) listResult;
	}

	@Override
	public final BaseListResult getListResult() {
		return familyResult;
	}

	@Override
	public final int getCount() {
		return familyResult == null ? 0 : familyResult.getDataList().size();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// holder attached; otherwise the holder stored earlier is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.family_list_item, null);
			holder.bindViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FamilyListResult.Data data = familyResult.getDataList().get(position);
		ImageLoader.loadImage(holder.poster, data.getFamilyPic(), Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.default_user_bg);

		holder.name.setText(data.getFamilyName());
		// Visibility is set on every bind rather than left to the layout, so each row explicitly
		// shows its badge.
		holder.badge.setVisibility(View.VISIBLE);
		holder.badge.setText(data.getBadgeName());

		holder.managerInfo.setText(context.getString(R.string.family_manager_name, data.getLeaderName()));
		// The three counts are joined into one text, in the order members, stars, topics, each
		// formatted by its own string resource.
		StringBuilder infoBuilder = new StringBuilder();
		infoBuilder.append(context.getString(R.string.family_member_count, data.getMemberCount()));
		infoBuilder.append(context.getString(R.string.family_star_count, data.getStarCount()));
		infoBuilder.append(context.getString(R.string.family_topic_count, data.getTopicCount()));
		holder.simpleInfo.setText(infoBuilder);
		// The listener is replaced on every bind so that it captures this position's data, not the
		// entry a recycled row showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FamilyDetailsActivity.class);
				intent.putExtra("family_id", data.getId());
				intent.putExtra("family_name", data.getFamilyName());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private final class ViewHolder {

		private ImageView poster;
		private TextView name;
		private TextView badge;
		private TextView managerInfo;
		private TextView simpleInfo;

		/**
		 * Called once per inflated row; the fields stay valid for as long as the row is recycled.
		 */
		protected final void bindViews(View view) {
			poster = (ImageView) view.findViewById(R.id.id_family_poster);
			name = (TextView) view.findViewById(R.id.id_family_name);
			badge = (TextView) view.findViewById(R.id.family_details_badge_text);
			managerInfo = (TextView) view.findViewById(R.id.id_family_manager_info);
			simpleInfo = (TextView) view.findViewById(R.id.id_family_simple_info);

		}

	}

}
