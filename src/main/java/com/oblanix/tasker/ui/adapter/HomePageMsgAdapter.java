/*
 * Renders each HomePageMsg row from a single shared layout holding four sections, showing only the
 * one picked by the item's tag. getView reuses recycled rows through a ViewHold cached in the
 * view's tag, hides every section, then fills in the chosen one. It relies on the inflater and
 * data supplied by BaseListAdapter.
 */
package com.oblanix.tasker.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblanix.tasker.R;
import com.oblanix.tasker.network.Entity.HomePageMsg;

public class HomePageMsgAdapter extends BaseListAdapter<HomePageMsg> {

    /**
     * Tag values 2 to 5 each pick one section; an item with any other tag gets a row with all four
     * sections hidden.
     */
    private final int TYPE_ONE = 2;
    private final int TYPE_TWO = 3;
    private final int TYPE_THREE = 4;
    private final int TYPE_FOUR = 5;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold holder;
        // A new row is inflated and its child views are looked up once, then stored on the row so
        // later reuse skips findViewById.
        if (convertView == null) {
            holder = new ViewHold();
            convertView = inflater.inflate(R.layout.include_home_statues, null);
            holder.type_one = (LinearLayout) convertView.findViewById(R.id.typt_one);
            holder.tv_event = (TextView) convertView.findViewById(R.id.tv_event);
            holder.progress_event = (ProgressBar) convertView.findViewById(R.id.progress_event);
            holder.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
            holder.type_two = (TextView) convertView.findViewById(R.id.type_two);
            holder.type_three = (TextView) convertView.findViewById(R.id.type_three);
            holder.type_four = (TextView) convertView.findViewById(R.id.type_four);
            convertView.setTag(holder);
        } else {
            holder = (ViewHold) convertView.getTag();
        }

        HomePageMsg smg = data.get(position);
        // A recycled row may still show the section from its previous item, so all four are hidden
        // before one is made visible again.
        holder.type_one.setVisibility(View.GONE);
        holder.type_two.setVisibility(View.GONE);
        holder.type_three.setVisibility(View.GONE);
        holder.type_four.setVisibility(View.GONE);
        switch (smg.getTag()) {
            case TYPE_ONE:
                int rate = smg.getEvent_rate();
                int count = smg.getEvent_count();
                holder.type_one.setVisibility(View.VISIBLE);
                holder.tv_event.setText(smg.getTv_contains());
                // The progress is the percentage rate/count, e.g. rate 3 and count 4 give 3 * 25 =
                // 75. A count of 0 gives 0 for rate 0 and Integer.MAX_VALUE for a positive rate.
                holder.progress_event.setProgress((int) (rate * (100F / count)));
                holder.tv_progress.setText(rate + "/" + count);
                break;
            case TYPE_TWO:
                holder.type_two.setVisibility(View.VISIBLE);
                holder.type_two.setText(smg.getTv_contains());
                break;
            case TYPE_THREE:
                holder.type_three.setVisibility(View.VISIBLE);
                holder.type_three.setText(smg.getTv_contains());
                break;
            case TYPE_FOUR:
                holder.type_four.setVisibility(View.VISIBLE);
                holder.type_four.setText(smg.getTv_contains());
                break;

        }
        return convertView;
    }

    /**
     * Caches the row's child views, one slot per section plus the event label, progress bar and
     * count text of the first section.
     */
    private class ViewHold {
        LinearLayout type_one;
        TextView tv_event;
        ProgressBar progress_event;
        TextView tv_progress;
        TextView type_two;
        TextView type_three;
        TextView type_four;
    }
}
