/*
 * Fills list rows with special editions. Each row shows a cover image, a title, a summary, a
 * shortened view count, and background layers tinted from the edition's first tag. The constructor
 * fixes the cover height once from the screen width. getView inflates a row only when no recycled
 * view is given, and it keeps the row's views in a holder stored as the view's tag. Each bind
 * rewrites every colour, so a reused row carries nothing over from its previous edition. The list
 * passed in is held as is, and addEditions appends to it.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalnerix.api.ServerAddress;
import com.jalnerix.entity.SpecialEdition;
import com.jalnerix.mobok.R;
import com.jalnerix.util.TagColors;

import java.math.BigDecimal;
import java.util.List;

public class HotEditionAdapter extends BaseAdapter {
	
	/**
	 * Caches the row's child views, so a recycled row is rebound without calling findViewById
	 * again.
	 */
	static class HotEditionViewHolder {
		public ImageView cover, coverOverlay;
		public FrameLayout layer1, layer2;
		public TextView title, summary, viewCount;
		public TextView semiCircle;
	}
	
	private Context context;
	private List<SpecialEdition> editions;
	
	/**
	 * Cover height in pixels. It is set once in the constructor and applied to each newly inflated
	 * row.
	 */
	int itemHeight = 0;
	
	public HotEditionAdapter(Context c, List<SpecialEdition> editions, int screenWidth) {
		this.context = c;
		this.editions = editions;
		// The cast truncates: a 1080-pixel screen gives 1080 * 0.39 = 421.2, so covers are 421
		// pixels high.
		itemHeight = (int)(screenWidth * 0.39f);
	}
	
	/**
	 * Moves each colour channel 40% of the way toward 255 and keeps alpha. A channel of 100
	 * becomes about 102 + 60 = 162, 0 becomes 102, and 255 stays near 255. layer1 gets this paler
	 * form while layer2 gets the tag colour itself.
	 */
	int lightenColor(int color) {
        float multiplier = 0.40f;

        int r = (int)((multiplier + (1.0f - multiplier) * Color.red(color) / 255.0f) *255);
        int g = (int)((multiplier + (1.0f - multiplier) * Color.green(color) / 255.0f) *255);
        int b = (int)((multiplier + (1.0f - multiplier) * Color.blue(color) / 255.0f) *255);
        int a = Color.alpha(color);

        return Color.argb(a, r, g, b);
    }
	
	void formatCount(TextView tv, int count) {
		
		// A count of exactly 10000 prints as 1w. Below that the plain number is shown, negatives
		// included.
		if (count == 10000) {
			tv.setText("1w");
		} else if (count > 10000) {
			// valueOf with scale 4 divides by 10000 without rounding error, so 12345 becomes
			// 1.2345. Rounding half-up to one decimal then gives 1.2w.
			BigDecimal countDecimal = BigDecimal.valueOf(count, 4);
			// Values that round to 1.0, such as 10400, print as 1w instead of 1.0w. 10500 already
			// rounds to 1.1w.
			if (countDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() == 1) {
				tv.setText("1w");
			} else {
				tv.setText(countDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).toString() + "w");
			}
			
			
		} else {
			tv.setText(String.valueOf(count));
		}
	}
	
	/**
	 * Appends in place and does nothing when no list was given. The list view shows the new rows
	 * only after notifyDataSetChanged.
	 */
	public void addEditions(List<SpecialEdition> more) {
		if (editions != null) {
			editions.addAll(more);
		}
	}

	@Override
	public int getCount() {
		return (editions != null) ? editions.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (editions != null) ? editions.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotEditionViewHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_hot_edition_item, parent, false);
			holder = new HotEditionViewHolder();
			holder.cover = (ImageView)convertView.findViewById(R.id.img_hot_edition);
			holder.coverOverlay= (ImageView)convertView.findViewById(R.id.img_hot_edition_view);
			holder.viewCount = (TextView)convertView.findViewById(R.id.tv_hot_edition_view_num);
			holder.title= (TextView)convertView.findViewById(R.id.tv_hot_edition_title);
			holder.layer1 = (FrameLayout)convertView.findViewById(R.id.layout_hot_edition_layer1);
			holder.layer2 = (FrameLayout)convertView.findViewById(R.id.layout_hot_edition_layer2);
			holder.summary = (TextView)convertView.findViewById(R.id.tv_hot_edition_summary);
			holder.semiCircle = (TextView)convertView.findViewById(R.id.tv_semi_circle);
			
			// Sizing happens only at inflation, since a recycled row already carries these layout
			// params.
			ViewGroup.LayoutParams lp = holder.cover.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = itemHeight;
			holder.cover.setLayoutParams(lp);
			
			convertView.setTag(holder);
		} else {
			holder = (HotEditionViewHolder)convertView.getTag();
		}
		
		SpecialEdition item = editions.get(position);
		if (item != null) {
			// Only the first tag decides the colours.
			if (item.Tags != null && item.Tags.length > 0) {
				holder.layer1.setBackgroundColor(lightenColor(TagColors.getColorForTag(item.Tags[0])));
				holder.layer2.setBackgroundColor(TagColors.getColorForTag(item.Tags[0]));
				
				// Assumes the circle's background is a GradientDrawable. mutate gives this row its
				// own copy, so setting the colour does not recolour other views that share the
				// same drawable resource.
				GradientDrawable gd = (GradientDrawable) holder.semiCircle.getBackground();
				if (gd != null) {
					((GradientDrawable) gd.mutate()).setColor(TagColors.getColorForTag(item.Tags[0]));
				}
			} else {
				// With no tags the layers are cleared, and the circle gets a fresh drawable from
				// its resource. This drops any colour a recycled row had applied.
				holder.layer1.setBackgroundColor(Color.TRANSPARENT);
				holder.layer2.setBackgroundColor(Color.TRANSPARENT);
				holder.semiCircle.setBackgroundResource(R.drawable.bg_semi_circle);
			}
			formatCount(holder.viewCount, item.ViewCount);
			holder.title.setText(item.Title);
			holder.summary.setText(item.Summary);
			
			// The cover path is joined to the server address. With no path the bundled banner is
			// loaded instead, and both show the same placeholder while loading.
			if (item.CoverURL != null && !item.CoverURL.isEmpty()) {
				Picasso.with(context)
				.load(ServerAddress.of("http://app.example/") + item.CoverURL)
				.placeholder(R.drawable.default_placeholder)
				.into(holder.cover);
			} else {
				Picasso.with(context)
				.load(R.drawable.default_story_cover_banner)
				.placeholder(R.drawable.default_placeholder)
				.into(holder.cover);
			}
		}
		
		return convertView;
	}

}
