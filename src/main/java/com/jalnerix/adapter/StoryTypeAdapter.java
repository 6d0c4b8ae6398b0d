/*
 * Fills a grid-like list whose first three cells are fixed day, week and month entries drawn with
 * press-sensitive icons, followed by one cell per story type with an image Picasso loads from a
 * ServerAddress.of result joined with the type's ImageUrl. The constructor prepends three empty
 * StoryType objects so positions line up: positions 0 to 2 are the fixed cells and the types
 * passed in start at position 3. Image heights are set once from the screen width and applied to
 * each newly inflated cell.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalnerix.api.ServerAddress;
import com.jalnerix.entity.StoryType;
import com.jalnerix.mobok.R;
import com.jalnerix.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class StoryTypeAdapter extends BaseAdapter {

    /**
     * Attribute ids for the state lists; a negated id in a state set means that state must be
     * absent.
     */
    int statePressed = android.R.attr.state_pressed;
    int stateWindowFocused = android.R.attr.state_window_focused;
    int stateFocused = android.R.attr.state_focused;
    int stateSelected = android.R.attr.state_selected;
    /**
     * Built once in initDrawables and shared by whichever cell shows that position.
     */
    StateListDrawable dayDrawable;
    StateListDrawable weekDrawable;
    StateListDrawable monthDrawable;
    /**
     * Square-ish cell height: screen width minus 64dp, split across three columns. Example: width
     * 1080 and dpToPx giving 192 make (1080 - 192) / 3 = 296 pixels.
     */
    private int itemHeight = 0;
    private Context context;
    private List<StoryType> items = new ArrayList<StoryType>();
    /**
     * Three empty StoryType objects that only hold places for the day, week and month cells, and
     * getView does not read their fields.
     */
    private List<StoryType> fixedTypes = new ArrayList<StoryType>();

    public StoryTypeAdapter(Context context, List<StoryType> types, int screenWidth) {
        this.fixedTypes.add(new StoryType());
        this.fixedTypes.add(new StoryType());
        this.fixedTypes.add(new StoryType());

        this.context = context;
        // Must come after the context is assigned above, since initDrawables reads resources
        // through the context.
        initDrawables();
        this.items.addAll(this.fixedTypes);
        this.items.addAll(types);

        // dpToPx converts the 64dp margin to pixels for this device's density before the
        // subtraction.
        itemHeight = (screenWidth - AppUtils.dpToPx(context, 64.0F)) / 3;
    }

    /**
     * Each state list checks its entries in the order added and uses the first whose states all
     * match, so the empty set comes last as the fallback. The selected image shows while pressed
     * with the window focused, or while pressed and not focused, and the plain icon shows
     * otherwise. The null checks leave an already built drawable unchanged.
     */
    private void initDrawables() {
        if (dayDrawable == null) {
            dayDrawable = new StateListDrawable();
            dayDrawable.addState(new int[]{statePressed, stateWindowFocused},
                    context.getResources().getDrawable(R.drawable.ic_day_type_selected));
            dayDrawable.addState(new int[]{statePressed, -stateFocused},
                    context.getResources().getDrawable(R.drawable.ic_day_type_selected));
            dayDrawable.addState(new int[]{},
                    context.getResources().getDrawable(R.drawable.ic_day_type));
        }

        if (weekDrawable == null) {
            weekDrawable = new StateListDrawable();
            weekDrawable.addState(new int[]{statePressed, stateWindowFocused},
                    context.getResources().getDrawable(R.drawable.ic_week_selected));
            weekDrawable.addState(new int[]{statePressed, -stateFocused},
                    context.getResources().getDrawable(R.drawable.ic_week_selected));
            weekDrawable.addState(new int[]{},
                    context.getResources().getDrawable(R.drawable.ic_week));
        }

        if (monthDrawable == null) {
            monthDrawable = new StateListDrawable();
            monthDrawable.addState(new int[]{statePressed, stateWindowFocused},
                    context.getResources().getDrawable(R.drawable.ic_month_selected));
            monthDrawable.addState(new int[]{statePressed, -stateFocused},
                    context.getResources().getDrawable(R.drawable.ic_month_selected));
            monthDrawable.addState(new int[]{},
                    context.getResources().getDrawable(R.drawable.ic_month));
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoryTypeHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_story_type_item, parent, false);
            holder = new StoryTypeHolder();

            holder.typeIcon = (ImageView) convertView.findViewById(R.id.img_story_type);
            holder.typeCover = (ImageView) convertView.findViewById(R.id.img_story_type_cover);
            holder.typeName = (TextView) convertView.findViewById(R.id.tv_story_type_name);

            // Height is applied only when the cell is inflated, and recycled cells keep it, which
            // holds up because itemHeight does not change after construction.
            ViewGroup.LayoutParams params = holder.typeIcon.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = itemHeight;
            holder.typeIcon.setLayoutParams(params);

            params = holder.typeCover.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = itemHeight;
            holder.typeCover.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (StoryTypeHolder) convertView.getTag();

            // Resets a recycled cell's icon to the default banner before it is bound again below.
            Picasso.with(context).load(R.drawable.default_story_cover_banner).into(holder.typeIcon);
        }

        // The fixed cells show no name and take their icon from the shared state lists instead of
        // a download.
        if (position < 3) {
            holder.typeName.setText("");
            // A pending load would replace the state drawable when it finishes.
            Picasso.with(context).cancelRequest(holder.typeIcon);

            if (position == 0) {
                holder.typeIcon.setImageDrawable(dayDrawable);
            }

            if (position == 1) {
                holder.typeIcon.setImageDrawable(weekDrawable);
            }

            if (position == 2) {
                holder.typeIcon.setImageDrawable(monthDrawable);
            }
        } else {
            // Type cells show the placeholder while loading and the default banner if the load
            // fails.
            StoryType type = items.get(position);
            if (type != null) {
                holder.typeName.setText(type.TypeName);

                Picasso.with(context).load(ServerAddress.of("http://cdn.example/") + type.ImageUrl)
                        .error(R.drawable.default_story_cover_banner)
                        .placeholder(R.drawable.default_placeholder)
                        .into(holder.typeIcon);
            }
        }
        return convertView;
    }

    static class StoryTypeHolder {
        /**
         * story type image
         */
        public ImageView typeIcon;
        public ImageView typeCover;
        /**
         * name of story type
         */
        public TextView typeName;
    }
}
