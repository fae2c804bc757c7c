/*
 * Shows a list where each row is either a group title or a group of up to eight devices, each with
 * a name and a signal-quality icon. The caller supplies the row elements to the adapter.
 * onCreateViewHolder inflates one shared row layout and looks up all of its views.
 * onBindViewHolder then hides the parts a row does not need: the title block for device rows, the
 * device blocks for title rows, and any device slot above the row's device count. It fills the
 * remaining slots by splitting the row's raw string. set_quality_level_image maps each parsed
 * level to a quality icon. Holders are marked non-recyclable, so each visibility change made
 * during binding stays with the row it was made for.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Every row uses the same layout with a viewType of 0. Whether a row is a title or a device group
 * is decided only when it is bound, by showing or hiding parts of that layout.
 */
public class devices_list_icon_view_adapter extends RecyclerView.Adapter<devices_list_icon_view_adapter.ViewHolder>{

    ViewHolder holder;
    View view;
    private final LayoutInflater inflater;
    /**
     * The row elements, in display order. The list is kept as passed in, so getItemCount and
     * binding always reflect its current contents.
     */
    private ArrayList<devices_list_icon_view_element> m_list_data;
    /**
     * Used while binding to read the bottom padding dimension for the last row.
     */
    private Context m_device_list_icon_view_context;

    /**
     * Keeps the caller's list by reference and builds an inflater from the context. The context
     * must be non-null, because binding a latest row reads resources from it.
     */
    public devices_list_icon_view_adapter(Context cText,ArrayList<devices_list_icon_view_element> item){
        m_device_list_icon_view_context = cText;
        this.inflater = LayoutInflater.from(cText);
        m_list_data = item;
    }

    /**
     * Holds the views of one row layout. The layout has a title block, a first device block for
     * slots 1 to 4, and a second device block for slots 5 to 8. Each slot is a container, an icon
     * and a name.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The root container of the row. Binding sets its background and bottom padding.
         */
        public RelativeLayout m_devices_list_icon_view_all_group;
        public RelativeLayout m_devices_list_item_title_relative_layout;
        public RelativeLayout m_devices_list_item_subitem_relative_layout;
        public RelativeLayout m_devices_list_item_subitem2_relative_layout;
        /**
         * Divider in the second device block. It is made invisible only for a latest row with more
         * than four devices.
         */
        public View m_devices_list_icon_view_element_title2_icon_line;
        public TextView m_devices_list_item_group_title;
        /**
         * Divider in the first device block. It is made invisible for every latest row.
         */
        public View m_first_line_type;
        public RelativeLayout m_devices_list_item_1_relative_layout;
        public ImageView m_devices_list_item_1_icon;
        public TextView m_devices_list_item_1_name;

        public RelativeLayout m_devices_list_item_2_relative_layout;
        public ImageView m_devices_list_item_2_icon;
        public TextView m_devices_list_item_2_name;

        public RelativeLayout m_devices_list_item_3_relative_layout;
        public ImageView m_devices_list_item_3_icon;
        public TextView m_devices_list_item_3_name;

        public RelativeLayout m_devices_list_item_4_relative_layout;
        public ImageView m_devices_list_item_4_icon;
        public TextView m_devices_list_item_4_name;

        public RelativeLayout m_devices_list_item_5_relative_layout;
        public ImageView m_devices_list_item_5_icon;
        public TextView m_devices_list_item_5_name;

        public RelativeLayout m_devices_list_item_6_relative_layout;
        public ImageView m_devices_list_item_6_icon;
        public TextView m_devices_list_item_6_name;

        public RelativeLayout m_devices_list_item_7_relative_layout;
        public ImageView m_devices_list_item_7_icon;
        public TextView m_devices_list_item_7_name;

        public RelativeLayout m_devices_list_item_8_relative_layout;
        public ImageView m_devices_list_item_8_icon;
        public TextView m_devices_list_item_8_name;



        /**
         * Looks up every view by id from the inflated row. Each cast assumes the layout declares
         * that id with the matching widget type. Otherwise the cast throws at creation time.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            m_devices_list_icon_view_all_group = (RelativeLayout) itemView.findViewById(R.id.devices_list_icon_view_all_group);
            m_devices_list_item_title_relative_layout = (RelativeLayout) itemView.findViewById(R.id.devices_list_icon_view_sub_title_view);
            m_devices_list_item_subitem_relative_layout = (RelativeLayout) itemView.findViewById(R.id.devices_list_icon_view_sub_item_view);
            m_devices_list_item_subitem2_relative_layout = (RelativeLayout) itemView.findViewById(R.id.devices_list_icon_view_sub_item2_view);
            m_devices_list_icon_view_element_title2_icon_line = itemView.findViewById(R.id.devices_list_icon_view_element_title2_icon_line);
            m_devices_list_item_group_title = (TextView) itemView.findViewById(R.id.devices_list_icon_view_subtitle_group_name);
            m_first_line_type = itemView.findViewById(R.id.devices_list_icon_view_element_title_icon_line);
            m_devices_list_item_1_relative_layout = (RelativeLayout) itemView.findViewById(R.id.devices_list_icon_view_sub_item_group_1);
            m_devices_list_item_1_icon = (ImageView) itemView.findViewById(R.id.devices_list_icon_view_sub_item_icon_1);
            m_devices_list_item_1_name = (TextView) itemView.findViewById(R.id.devices_list_icon_view_subtitle_group_name_1);
            m_devices_list_item_2_relative_layout = (RelativeLayout) itemView.findViewById(R.id.devices_list_icon_view_sub_item_group_2);
            m_devices_list_item_2_icon = (ImageView) itemView.findViewById(R.id.devices_list_icon_view_sub_item_icon_2);
            m_devices_list_item_2_name = (TextView) itemView.findViewById(R.id.devices_list_icon_view_subtitle_group_name_2);

            m_devices_list_item_3_relative_layout = (RelativeLayout) itemView.findViewById(R.id.devices_list_icon_view_sub_item_group_3);
            m_devices_list_item_3_icon = (ImageView) itemView.findViewById(R.id.devices_list_icon_view_sub_item_icon_3);
            m_devices_list_item_3_name = (TextView) itemView.findViewById(R.id.devices_list_icon_view_subtitle_group_name_3);

            m_devices_list_item_4_relative_layout = (RelativeLayout) itemView.findViewById(R.id.devices_list_icon_view_sub_item_group_4);
            m_devices_list_item_4_icon = (ImageView) itemView.findViewById(R.id.devices_list_icon_view_sub_item_icon_4);
            m_devices_list_item_4_name = (TextView) itemView.findViewById(R.id.devices_list_icon_view_subtitle_group_name_4);

            m_devices_list_item_5_relative_layout = (RelativeLayout) itemView.findViewById(R.id.devices_list_icon_view_sub_item_group_5);
            m_devices_list_item_5_icon = (ImageView) itemView.findViewById(R.id.devices_list_icon_view_sub_item_icon_5);
            m_devices_list_item_5_name = (TextView) itemView.findViewById(R.id.devices_list_icon_view_subtitle_group_name_5);

            m_devices_list_item_6_relative_layout = (RelativeLayout) itemView.findViewById(R.id.devices_list_icon_view_sub_item_group_6);
            m_devices_list_item_6_icon = (ImageView) itemView.findViewById(R.id.devices_list_icon_view_sub_item_icon_6);
            m_devices_list_item_6_name = (TextView) itemView.findViewById(R.id.devices_list_icon_view_subtitle_group_name_6);

            m_devices_list_item_7_relative_layout = (RelativeLayout) itemView.findViewById(R.id.devices_list_icon_view_sub_item_group_7);
            m_devices_list_item_7_icon = (ImageView) itemView.findViewById(R.id.devices_list_icon_view_sub_item_icon_7);
            m_devices_list_item_7_name = (TextView) itemView.findViewById(R.id.devices_list_icon_view_subtitle_group_name_7);

            m_devices_list_item_8_relative_layout = (RelativeLayout) itemView.findViewById(R.id.devices_list_icon_view_sub_item_group_8);
            m_devices_list_item_8_icon = (ImageView) itemView.findViewById(R.id.devices_list_icon_view_sub_item_icon_8);
            m_devices_list_item_8_name = (TextView) itemView.findViewById(R.id.devices_list_icon_view_subtitle_group_name_8);

            // Attaches a separate listener to each of the eight slot containers. These must run
            // after the lookups above, or the containers would still be null.
            m_devices_list_item_1_relative_layout.setOnClickListener(click_group_1);
            m_devices_list_item_2_relative_layout.setOnClickListener(click_group_2);
            m_devices_list_item_3_relative_layout.setOnClickListener(click_group_3);
            m_devices_list_item_4_relative_layout.setOnClickListener(click_group_4);
            m_devices_list_item_5_relative_layout.setOnClickListener(click_group_5);
            m_devices_list_item_6_relative_layout.setOnClickListener(click_group_6);
            m_devices_list_item_7_relative_layout.setOnClickListener(click_group_7);
            m_devices_list_item_8_relative_layout.setOnClickListener(click_group_8);



        }
        /**
         * Click listeners for slots 1 to 8. Each is a field initializer, so it is assigned before
         * the constructor body runs and is non-null when attached.
         */
        private View.OnClickListener click_group_1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }

        };
        private View.OnClickListener click_group_2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        private View.OnClickListener click_group_3 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        private View.OnClickListener click_group_4 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        private View.OnClickListener click_group_5 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        private View.OnClickListener click_group_6 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        private View.OnClickListener click_group_7 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        private View.OnClickListener click_group_8 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    /**
     * Inflates with parent and attachToRoot false, so the parent's layout params apply while
     * RecyclerView stays the one that adds the view.
     */
    @Override
    public devices_list_icon_view_adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate the row into a view
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.style_device_list_icon_view_sub_elemnet,parent,false);
        // The ViewHolder constructor has already looked up these views and attached the slot click
        // listeners.
        ViewHolder mViewHolder = new ViewHolder(mView);
        // Assigns each field again from the same inflated view, so each field ends up holding the
        // same view the constructor found.
        mViewHolder.m_devices_list_icon_view_all_group = (RelativeLayout) mView.findViewById(R.id.devices_list_icon_view_all_group);
        mViewHolder.m_devices_list_item_title_relative_layout = (RelativeLayout) mView.findViewById(R.id.devices_list_icon_view_sub_title_view);
        mViewHolder.m_devices_list_item_subitem_relative_layout = (RelativeLayout) mView.findViewById(R.id.devices_list_icon_view_sub_item_view);
        mViewHolder.m_devices_list_item_subitem2_relative_layout = (RelativeLayout) mView.findViewById(R.id.devices_list_icon_view_sub_item2_view);
        mViewHolder.m_devices_list_icon_view_element_title2_icon_line = mView.findViewById(R.id.devices_list_icon_view_element_title2_icon_line);
        mViewHolder.m_devices_list_item_group_title = (TextView) mView.findViewById(R.id.devices_list_icon_view_subtitle_group_name);
        mViewHolder.m_first_line_type = mView.findViewById(R.id.devices_list_icon_view_element_title_icon_line);
        mViewHolder.m_devices_list_item_1_relative_layout = (RelativeLayout) mView.findViewById(R.id.devices_list_icon_view_sub_item_group_1);
        mViewHolder.m_devices_list_item_1_icon = (ImageView) mView.findViewById(R.id.devices_list_icon_view_sub_item_icon_1);
        mViewHolder.m_devices_list_item_1_name = (TextView) mView.findViewById(R.id.devices_list_icon_view_subtitle_group_name_1);
        mViewHolder.m_devices_list_item_2_relative_layout = (RelativeLayout) mView.findViewById(R.id.devices_list_icon_view_sub_item_group_2);
        mViewHolder.m_devices_list_item_2_icon = (ImageView) mView.findViewById(R.id.devices_list_icon_view_sub_item_icon_2);
        mViewHolder.m_devices_list_item_2_name = (TextView) mView.findViewById(R.id.devices_list_icon_view_subtitle_group_name_2);

        mViewHolder.m_devices_list_item_3_relative_layout = (RelativeLayout) mView.findViewById(R.id.devices_list_icon_view_sub_item_group_3);
        mViewHolder.m_devices_list_item_3_icon = (ImageView) mView.findViewById(R.id.devices_list_icon_view_sub_item_icon_3);
        mViewHolder.m_devices_list_item_3_name = (TextView) mView.findViewById(R.id.devices_list_icon_view_subtitle_group_name_3);

        mViewHolder.m_devices_list_item_4_relative_layout = (RelativeLayout) mView.findViewById(R.id.devices_list_icon_view_sub_item_group_4);
        mViewHolder.m_devices_list_item_4_icon = (ImageView) mView.findViewById(R.id.devices_list_icon_view_sub_item_icon_4);
        mViewHolder.m_devices_list_item_4_name = (TextView) mView.findViewById(R.id.devices_list_icon_view_subtitle_group_name_4);

        mViewHolder.m_devices_list_item_5_relative_layout = (RelativeLayout) mView.findViewById(R.id.devices_list_icon_view_sub_item_group_5);
        mViewHolder.m_devices_list_item_5_icon = (ImageView) mView.findViewById(R.id.devices_list_icon_view_sub_item_icon_5);
        mViewHolder.m_devices_list_item_5_name = (TextView) mView.findViewById(R.id.devices_list_icon_view_subtitle_group_name_5);

        mViewHolder.m_devices_list_item_6_relative_layout = (RelativeLayout) mView.findViewById(R.id.devices_list_icon_view_sub_item_group_6);
        mViewHolder.m_devices_list_item_6_icon = (ImageView) mView.findViewById(R.id.devices_list_icon_view_sub_item_icon_6);
        mViewHolder.m_devices_list_item_6_name = (TextView) mView.findViewById(R.id.devices_list_icon_view_subtitle_group_name_6);

        mViewHolder.m_devices_list_item_7_relative_layout = (RelativeLayout) mView.findViewById(R.id.devices_list_icon_view_sub_item_group_7);
        mViewHolder.m_devices_list_item_7_icon = (ImageView) mView.findViewById(R.id.devices_list_icon_view_sub_item_icon_7);
        mViewHolder.m_devices_list_item_7_name = (TextView) mView.findViewById(R.id.devices_list_icon_view_subtitle_group_name_7);

        mViewHolder.m_devices_list_item_8_relative_layout = (RelativeLayout) mView.findViewById(R.id.devices_list_icon_view_sub_item_group_8);
        mViewHolder.m_devices_list_item_8_icon = (ImageView) mView.findViewById(R.id.devices_list_icon_view_sub_item_icon_8);
        mViewHolder.m_devices_list_item_8_name = (TextView) mView.findViewById(R.id.devices_list_icon_view_subtitle_group_name_8);
        return mViewHolder;
    }

    /**
     * Binds one element by hiding the blocks and slots it does not use and filling the rest.
     * Nothing here sets a view back to VISIBLE, so the result relies on each holder being bound
     * only once, which the last line ensures.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Throws if position is outside the list. RecyclerView only asks for positions below
        // getItemCount.
        devices_list_icon_view_element element = m_list_data.get(position);
        // Title row: only the title block stays visible. The group title text is shown with no
        // padding.
        if(element.devices_list_item_is_title)
        {
            holder.m_devices_list_item_subitem_relative_layout.setVisibility(View.GONE);
            holder.m_devices_list_item_subitem2_relative_layout.setVisibility(View.GONE);
            holder.m_devices_list_item_group_title.setText(element.devices_list_item_group_title);
            holder.m_devices_list_icon_view_all_group.setBackgroundResource(R.color.background_color);
            holder.m_devices_list_icon_view_all_group.setPadding(0,0,0,0);
        }
        else {
            // Device row: the title block is hidden and the slots are filled from raw_data.
            // raw_data must be non-null or the split throws.
            holder.m_devices_list_item_title_relative_layout.setVisibility(View.GONE);
            String device_raw_data = element.raw_data;
            int num;
            // Entries are separated by ';', each entry is "name,level"; device N is at index N
            String[] device_info = device_raw_data.split(";");

            // Slots are handled from highest to lowest. For example, with total_devices_num 6,
            // slots 8 and 7 are hidden, slots 6 and 5 are filled from indexes 6 and 5, then slots
            // 4 to 1 are filled. That requires at least seven ';' entries, with index 0 not read
            // here.
            if(element.total_devices_num > 4)
            {
                // Slot 8 is shown only when the count is exactly 8.
                if(element.total_devices_num == 8) {
                    num = 8;
                    // Each entry needs a second comma-separated field. A missing field throws an
                    // index error, and a non-numeric level throws NumberFormatException, which
                    // aborts the bind.
                    String[] device_i = device_info[num].split(",");
                    holder.m_devices_list_item_8_name.setText(device_i[0]);
                    set_quality_level_image(holder.m_devices_list_item_8_icon,Integer.parseInt(device_i[1]));
                }
                else
                    holder.m_devices_list_item_8_relative_layout.setVisibility(View.GONE);

                // The upper bound of 8 means a count above 8 hides every slot instead of reading
                // past index 8.
                if(element.total_devices_num >= 7 && element.total_devices_num <= 8) {
                    num = 7;
                    String[] device_i = device_info[num].split(",");
                    holder.m_devices_list_item_7_name.setText(device_i[0]);
                    set_quality_level_image(holder.m_devices_list_item_7_icon,Integer.parseInt(device_i[1]));
                }
                else
                    holder.m_devices_list_item_7_relative_layout.setVisibility(View.GONE);

                if(element.total_devices_num >= 6 && element.total_devices_num <= 8) {
                    num = 6;
                    String[] device_i = device_info[num].split(",");
                    holder.m_devices_list_item_6_name.setText(device_i[0]);
                    set_quality_level_image(holder.m_devices_list_item_6_icon,Integer.parseInt(device_i[1]));
                }
                else
                    holder.m_devices_list_item_6_relative_layout.setVisibility(View.GONE);

                if(element.total_devices_num >= 5 && element.total_devices_num <= 8) {
                    num = 5;
                    String[] device_i = device_info[num].split(",");
                    holder.m_devices_list_item_5_name.setText(device_i[0]);
                    set_quality_level_image(holder.m_devices_list_item_5_icon,Integer.parseInt(device_i[1]));
                }
                else
                    holder.m_devices_list_item_5_relative_layout.setVisibility(View.GONE);
            }
            else {
                // With four or fewer devices, the whole second block is hidden instead of its
                // slots 5 to 8 one by one.
                holder.m_devices_list_item_subitem2_relative_layout.setVisibility(View.GONE);

            }
            // Slots 4 down to 1 are checked for every device row. With a count of 0 or below, all
            // four are hidden, leaving an empty first block.
            if(element.total_devices_num >= 4 && element.total_devices_num <= 8) {
                num = 4;
                String[] device_i = device_info[num].split(",");
                holder.m_devices_list_item_4_name.setText(device_i[0]);
                set_quality_level_image(holder.m_devices_list_item_4_icon,Integer.parseInt(device_i[1]));
            }
            else
                holder.m_devices_list_item_4_relative_layout.setVisibility(View.GONE);

            if(element.total_devices_num >= 3 && element.total_devices_num <= 8) {
                num = 3;
                String[] device_i = device_info[num].split(",");
                holder.m_devices_list_item_3_name.setText(device_i[0]);
                set_quality_level_image(holder.m_devices_list_item_3_icon,Integer.parseInt(device_i[1]));
            }
            else
                holder.m_devices_list_item_3_relative_layout.setVisibility(View.GONE);

            if(element.total_devices_num >= 2 && element.total_devices_num <= 8) {
                num = 2;
                String[] device_i = device_info[num].split(",");
                holder.m_devices_list_item_2_name.setText(device_i[0]);
                set_quality_level_image(holder.m_devices_list_item_2_icon,Integer.parseInt(device_i[1]));
            }
            else
                holder.m_devices_list_item_2_relative_layout.setVisibility(View.GONE);

            // Slot 1 reads index 1, not 0. A count of 1 therefore needs a raw string with at least
            // two ';' entries.
            if(element.total_devices_num >= 1 && element.total_devices_num <= 8){
                num = 1;
                String[] device_i = device_info[num].split(",");
                holder.m_devices_list_item_1_name.setText(device_i[0]);
                set_quality_level_image(holder.m_devices_list_item_1_icon,Integer.parseInt(device_i[1]));
            }
            else
                holder.m_devices_list_item_1_relative_layout.setVisibility(View.GONE);

            // The latest row gets extra bottom padding, and its dividers are made invisible rather
            // than gone, so the layout keeps its space.
            if(element.devices_list_item_is_latest){
                holder.m_devices_list_icon_view_all_group.setBackgroundResource(R.color.background_color);
                // getDimensionPixelSize converts the dimension to whole pixels for setPadding.
                int resourceId = m_device_list_icon_view_context.getResources().getDimensionPixelSize(R.dimen.main_device_list_latest_padding_bottom);
                holder.m_devices_list_icon_view_all_group.setPadding(0,0,0,resourceId);
                holder.m_first_line_type.setVisibility(View.INVISIBLE);
                // The second divider belongs to the second block, which is only visible when there
                // are more than four devices.
                if(element.total_devices_num > 4){
                    holder.m_devices_list_icon_view_element_title2_icon_line.setVisibility(View.INVISIBLE);
                }
            }
            else {
                // Other device rows get the same background with padding cleared to zero.
                holder.m_devices_list_icon_view_all_group.setBackgroundResource(R.color.background_color);
                holder.m_devices_list_icon_view_all_group.setPadding(0,0,0,0);
            }

        }

        // Each holder is bound once and then discarded rather than reused. Without this, a holder
        // whose slots were hidden for a small group could be rebound to a larger group with those
        // slots still gone.
        holder.setIsRecyclable(false);
    }

    /**
     * Counts title rows and device rows together, since both are entries in the same list.
     */
    @Override
    public int getItemCount() {
        return m_list_data.size();
    }

    /**
     * Negates the level to get a signal value, then picks one icon by range. For example, level 70
     * gives signal -70, which is at most -66 and above -73, so it shows the poor icon. Level 40
     * gives signal -40, which is above -50, so it shows the perfect icon.
     */
    public void set_quality_level_image(ImageView image_view,int level){
        // Levels arrive as positive numbers. A negative level becomes a positive signal and falls
        // into the perfect range.
        int signal = level * -1;
        // Signal -73 and below, that is level 73 or more, shows the terrible icon.
        if(signal <= -73){ // Terrible
            if(Build.VERSION.SDK_INT > 23)
                image_view.setImageResource(R.drawable.ic_altabex_ap_icon_terrible_png);
            else
                image_view.setImageResource(R.drawable.ic_altabex_ap_icon_terrible_png);
        }
        else if(signal <= -66 && signal > -73){ //Poor
            // Signal from -72 to -66 shows the poor icon.
            if(Build.VERSION.SDK_INT > 23)
                image_view.setImageResource(R.drawable.ic_altabex_ap_icon_poor_png);
            else
                image_view.setImageResource(R.drawable.ic_altabex_ap_icon_poor_png);

        }
        else if(signal <= -50 && signal > -66){ //Good
            // Signal from -65 to -50 shows the good icon.
            if(Build.VERSION.SDK_INT > 23)
                image_view.setImageResource(R.drawable.ic_altabex_ap_icon_good_png);
            else
                image_view.setImageResource(R.drawable.ic_altabex_ap_icon_good_png);
        }
        else if(signal > -50){ //Perfect
            // Signal above -50, that is level 49 or less, shows the perfect icon. This includes
            // level 0, which the next check then overrides.
            if(Build.VERSION.SDK_INT > 23)
                image_view.setImageResource(R.drawable.ic_altabex_ap_icon_perfect_png);
            else
                image_view.setImageResource(R.drawable.ic_altabex_ap_icon_perfect_png);
        }
        // Runs after the range chain, so for level 0 the perfect icon is replaced by the group
        // icon.
        if(signal == 0){ // Level 0 shows the group icon
            if(Build.VERSION.SDK_INT > 23)
                image_view.setImageResource(R.drawable.ic_altabex_device_list_group_png);
            else
                image_view.setImageResource(R.drawable.ic_altabex_device_list_group_png);
        }
    }

    /**
     * Data for one row. If devices_list_item_is_title is true, only devices_list_item_group_title
     * is read. Otherwise binding reads raw_data, total_devices_num and
     * devices_list_item_is_latest.
     */
    static class devices_list_icon_view_element{
        public boolean devices_list_item_is_title = false;
        public String devices_list_item_group_title;
        /**
         * Marks the device row that gets the extra bottom padding and invisible dividers. It is
         * ignored for title rows.
         */
        public boolean devices_list_item_is_latest = false;
        /**
         * Entries separated by ';', where each entry is "name,level" and slot N reads entry N. For
         * example, a row with two devices needs at least three entries, with entries 1 and 2
         * filling slots 1 and 2.
         */
        public String raw_data;
        /**
         * Number of slots to show, from 1 to 8. A value above 8 or below 1 hides every slot.
         * Values from 5 to 8 also keep the second block visible.
         */
        public int total_devices_num;

        /**
         * Binding takes quality levels and names from raw_data, not from the per-device fields
         * below.
         */
        public int device_1_quality;
        public int device_2_quality;
        public int device_3_quality;
        public int device_4_quality;
        public int device_5_quality;
        public int device_6_quality;
        public int device_7_quality;
        public int device_8_quality;

        public String device_1_name;
        public String device_2_name;
        public String device_3_name;
        public String device_4_name;
        public String device_5_name;
        public String device_6_name;
        public String device_7_name;
        public String device_8_name;
    }
}
