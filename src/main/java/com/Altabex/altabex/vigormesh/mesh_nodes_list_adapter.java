/*
 * Shows a list of mesh node entries in a RecyclerView, where each row shows a name, MAC and model
 * and can be tapped to toggle a checked flag. The adapter keeps the caller's list itself rather
 * than a copy, and row clicks and name edits write straight into those items. get_chose_item later
 * collects the checked ones. Each bound row is marked non-recyclable, so its listeners stay tied
 * to the one position they were created for.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

public class mesh_nodes_list_adapter extends RecyclerView.Adapter<mesh_nodes_list_adapter.ViewHolder>
{
    private boolean is_checked;
    /**
     * Same object the caller passed in, so check flags and edited names set here are visible to
     * the caller, and getItemCount follows any size change the caller makes.
     */
    private ArrayList<ap_list_item> m_mesh_node_list;
    /**
     * Rebuilt from scratch on every get_chose_item call.
     */
    private ArrayList<ap_list_item> m_mesh_node_checked;

    private final LayoutInflater inflater;
    private SparseBooleanArray mesh_node_list_state = new SparseBooleanArray();

    //Initialization
    private Context m_mesh_node_context;

    public mesh_nodes_list_adapter(Context m_mesh_node_context, ArrayList<ap_list_item> mesh_node_list)
    {
        this.m_mesh_node_context = m_mesh_node_context;
        inflater = LayoutInflater.from(m_mesh_node_context);
        this.m_mesh_node_list = mesh_node_list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Log.d("VigorAP", "Mesh nodes list Adapter:onCreateViewHolder()=");

        // The ViewHolder constructor already looks up these views, and the lines below look them
        // up again. The icon group ends up as the search_list_item_group view, not the
        // select_status_mesh_node view the constructor chose.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mesh_node, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.m_mesh_node_list_icon_group = (RelativeLayout)view.findViewById(R.id.search_list_item_group);
        holder.m_search_list_status_icon = (ImageView)view.findViewById(R.id.search_list_status_icon);
        holder.m_mesh_node_list_item_name = (EditText)view.findViewById(R.id.search_list_info_name);
        holder.m_mesh_node_list_item_mac = (TextView) view.findViewById(R.id.search_list_info_mac);
        holder.m_mesh_node_list_item_model_name = (TextView) view.findViewById(R.id.search_list_info_model);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        Log.d("VigorAP", "Mesh nodes list Adapter:onBindViewHolder()=");

        // Setting the name text below also fires the holder's TextWatcher, which writes a
        // non-empty name back into this same item.
        ap_list_item mesh_node_item = m_mesh_node_list.get(position);

        holder.m_mesh_node_list_item_name.setText(mesh_node_item.name);
        holder.m_mesh_node_list_item_mac.setText(mesh_node_item.mac);
        holder.m_mesh_node_list_item_model_name.setText(mesh_node_item.model_name);
        // The status icon colour shows the item's current flag: default_theme when checked,
        // unselected_gray when not.
        holder.m_search_list_status_icon.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(),
                mesh_node_item.is_checked ? R.color.default_theme : R.color.unselected_gray));

        // Same API-level split as the setup screens, using the _png edit icon on API 23 and below.
        if(android.os.Build.VERSION.SDK_INT > 23)
            holder.m_search_list_ic_pencil.setImageResource(R.drawable.ic_altabex_edit);
        else
            holder.m_search_list_ic_pencil.setImageResource(R.drawable.ic_altabex_edit_png);

        // The listener captures this item and holder, so a tap flips the item's flag and recolours
        // the icon at once, without notifying the adapter.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mesh_node_item.is_checked)
                {
                    holder.m_search_list_status_icon.setColorFilter(ContextCompat.getColor(v.getContext(), R.color.unselected_gray));
                    mesh_node_item.setIs_checked(false);
                } else {
                    holder.m_search_list_status_icon.setColorFilter(ContextCompat.getColor(v.getContext(), R.color.default_theme));
                    mesh_node_item.setIs_checked(true);
                }
            }
        });

        // Without recycling, a holder is never rebound to another position, so the listener and
        // TextWatcher above cannot end up acting on a different item.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount()
    {
        return m_mesh_node_list.size();
    }

    /**
     * Walks the list in order and returns the items whose flag is set, sharing the same objects.
     * For example, with three items where only the second is checked, it returns a one-element
     * list holding that item, and with none checked it returns an empty list.
     */
    public ArrayList<ap_list_item> get_chose_item()
    {
        m_mesh_node_checked = new ArrayList<ap_list_item>();

        for(int i=0; i<m_mesh_node_list.size(); i++)
        {
            if(m_mesh_node_list.get(i).is_checked)
            {
                m_mesh_node_checked.add(m_mesh_node_list.get(i));
            }
        }
        return m_mesh_node_checked;
    }

    /**
     * Serializable, so an item or a list of them can be put into an Intent or Bundle. All fields
     * are public and are read directly by the adapter as well as through the accessors.
     */
    public static class ap_list_item implements Serializable
    {
        public boolean is_checked;
        public String name;
        public String mac;
        public String model_id;
        public String model_name;

        public ap_list_item(String name,
                            String mac,
                            String model_id,
                            String model_name,
                            boolean is_checked)
        {
            this.is_checked = is_checked;
            this.name = name;
            this.mac = mac;
            this.model_id = model_id;
            this.model_name = model_name;
        }

        public boolean getIs_checked()
        {
            return is_checked;
        }

        public void setIs_checked(boolean is_checked)
        {
            this.is_checked = is_checked;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getModel_id() {
            return model_id;
        }

        public void setModel_id(String model_id) {
            this.model_id = model_id;
        }

        public String getModel_name() {
            return model_name;
        }

        public void setModel_name(String model_name) {
            this.model_name = model_name;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public boolean m_mesh_node_list_item_is_checked;
        public RelativeLayout m_mesh_node_list_icon_group;
        public EditText m_mesh_node_list_item_name;
        public TextView m_mesh_node_list_item_mac;
        public TextView m_mesh_node_list_item_model_name;
        public ImageView m_search_list_status_icon;
        private ImageView m_search_list_ic_pencil;

        /**
         * The watcher is a field initializer of the holder, so it already exists when it is
         * attached here, and it stays on this EditText for the holder's life.
         */
        public ViewHolder(View itemView)
        {
            super(itemView);
            m_mesh_node_list_icon_group = itemView.findViewById(R.id.select_status_mesh_node);
            m_mesh_node_list_item_name = itemView.findViewById(R.id.search_list_info_name);
            m_mesh_node_list_item_mac = itemView.findViewById(R.id.search_list_info_mac);
            m_mesh_node_list_item_model_name = itemView.findViewById(R.id.search_list_info_model);
            m_search_list_status_icon = itemView.findViewById(R.id.search_list_status_icon);
            m_search_list_ic_pencil = itemView.findViewById(R.id.search_list_ic_pencil);

            m_mesh_node_list_item_name.addTextChangedListener(device_name_changed);
        }

        private TextWatcher device_name_changed = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Empty text is ignored, so clearing the field leaves the item with its last
                // non-empty name.
                if(!TextUtils.isEmpty(s.toString()))
                {
                    int position = getAdapterPosition();
                    // getAdapterPosition returns -1 when the holder has no bound position, and the
                    // range check skips that case as well as any position past the end of the
                    // list.
                    if(position >= 0 && position < m_mesh_node_list.size())
                    {
                        ap_list_item item = m_mesh_node_list.get(position);
                        item.name = s.toString();
                    }
                }
            }
        };
    }
}
