/*
 * Shows saved device profiles in a RecyclerView list that can be narrowed by a name search, and
 * turns taps on a row into device selection. Rows are bound from mSelectedProfiles, which starts
 * as the same list object as mProfiles and is later replaced by ProfileFilter with either that
 * full list or a filtered copy. A tap copies the profile's connection details into the
 * application-wide device_info, HttpPacket and general_property state, derives a key from the MAC,
 * and opens MainDashboard. A long press fills the same state and shows an action dialog for
 * editing, deleting or, when online, running the wizard. Deleting removes the database row and the
 * item from both lists.
 */
package com.Altabex.altabex.vigormesh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.HttpPacket;
import com.Altabex.altabex.vigormesh.Params.device_info;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ViewHolder> implements Filterable {

    /**
     * Full, unfiltered list handed in by the constructor; the filter always searches this list,
     * and removeAt keeps it in step with the shown list.
     */
    private final List<Profile> mProfiles;
    /**
     * List the rows are bound from and counted by. It is the same object as mProfiles until a
     * non-empty search replaces it with a new list, and an empty search restores that identity.
     */
    private List<Profile> mSelectedProfiles;

    /**
     * Created lazily on the first getFilter call and reused on every later call.
     */
    private ProfileFilter mProfileFilter;

    /**
     * Supplies the rows of the long-press action dialog. Each row's icon and colour are chosen
     * from its label text, so the labels in the string-array resources decide the styling.
     */
    public class ProfileActionAdapter extends BaseAdapter{
        LayoutInflater inflater;
        Context context;
        ArrayList<String> actions;

        public ProfileActionAdapter(ArrayList<String> actions, Context context){
            this.actions = actions;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return actions.size();
        }

        @Override
        public Object getItem(int position) {
            return actions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            convertView = inflater.inflate(R.layout.dialog_profile_action_item, parent, false);
            TextView profileActionText = (TextView) convertView.findViewById(R.id.dialog_profile_action_text);
            ImageView profileActionImage = (ImageView) convertView.findViewById(R.id.dialog_profile_action_img);
            profileActionText.setText(actions.get(position));
            // Labels are matched exactly and case-sensitively; any label other than "Edit" or
            // "Delete" falls through to the wizard styling.
            if(actions.get(position).equals("Edit")){
                profileActionImage.setImageResource(R.drawable.ic_profile_action_edit);
                profileActionImage.setColorFilter(ContextCompat.getColor(context, R.color.green_word_color));
                profileActionText.setTextColor(ContextCompat.getColor(context, R.color.green_word_color));
            }else if(actions.get(position).equals("Delete")){
                profileActionImage.setImageResource(R.drawable.ic_profile_action_delete);
                profileActionImage.setColorFilter(ContextCompat.getColor(context, R.color.default_theme));
                profileActionText.setTextColor(ContextCompat.getColor(context, R.color.default_theme));
            }else{ //Wizard
                profileActionImage.setImageResource(R.drawable.ic_profile_action_wizard);
                profileActionImage.setColorFilter(ContextCompat.getColor(context, R.color.white_word_color));
                profileActionText.setTextColor(ContextCompat.getColor(context, R.color.white_word_color));
            }

            return convertView;
        }
    }

    /**
     * Looks up the row's child views once when the holder is created, so binding only sets their
     * contents.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView profileModelIcon;
        public TextView profileName;
        public TextView profileDeviceName;
        public TextView profileIp;
        public ImageView profileOnline;
        public TextView profileConnecting;
        public View profileTransparentView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            profileModelIcon = (ImageView) itemView.findViewById(R.id.pi_profile_model_icon);
            profileName = (TextView) itemView.findViewById(R.id.pi_profile_name);
            profileDeviceName = (TextView) itemView.findViewById(R.id.pi_device_name);
            profileOnline = (ImageView) itemView.findViewById(R.id.pi_online);
            profileIp = (TextView) itemView.findViewById(R.id.pi_ip);
            profileConnecting = (TextView) itemView.findViewById(R.id.pi_connecting);
            profileTransparentView = itemView.findViewById(R.id.pi_connecting_transparent_view);

        }
    }

    /**
     * The list reference is stored as given and both fields start as that same object, so removals
     * made through removeAt also change the caller's list.
     */
    public ProfileAdapter(ArrayList<Profile> profiles){
        mProfiles = profiles;
        mSelectedProfiles = profiles;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // position indexes the shown, possibly filtered, list rather than mProfiles.
        final Profile profile = mSelectedProfiles.get(position);
        // Any device type other than exactly "AP" gets the router icon.
        if(profile.getDeviceType().equals("AP")){
            holder.profileModelIcon.setImageResource(R.drawable.ic_altabex_profile_ap);
        }else{ //Router
            holder.profileModelIcon.setImageResource(R.drawable.ic_altabex_profile_router);
        }
        holder.profileName.setText(profile.getName());
        holder.profileDeviceName.setText(profile.getDeviceName());
        holder.profileIp.setText(profile.getIpDomainName());
        // While a profile is connecting, the connecting label and a transparent overlay are shown
        // over the row.
        if(profile.isConnecting()){
            holder.profileConnecting.setVisibility(View.VISIBLE);
            holder.profileTransparentView.setVisibility(View.VISIBLE);
        }else{
            holder.profileConnecting.setVisibility(View.GONE);
            holder.profileTransparentView.setVisibility(View.GONE);
        }
        if(profile.isOnline()){ //online
            holder.profileOnline.setImageResource(R.drawable.ic_online);
        }else{ //offline
            holder.profileOnline.setImageResource(R.drawable.ic_offline_gray);
        }

        // The listener captures this profile and this position as they were when the row was
        // bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("VigorAP", "OpMode = " + profile.getOpMode());
                //store the selected profile's db primary key
                DataManager.setCurrentSelectCPEIndexToPreferences(profile.getId());
                // The selected id is saved to preferences and to general_property before any
                // check, so a tap records the selection even when the dashboard is not opened.
                general_property.db_primary_key = profile.getId(); //using the DB primary key
                //using the app for data set
                device_info dvi = (device_info)v.getContext().getApplicationContext();
                // These device_info setters and the two HttpPacket statics run on every tap,
                // before the refresh and online check below.
                dvi.set_device_ip(profile.getIpDomainName());
                dvi.set_device_port(profile.getPort());
                dvi.set_device_account(profile.getUsername());
                dvi.set_device_pwd(profile.getPassword());
                dvi.set_device_model(profile.getModel());
                dvi.set_device_mac(profile.getMac());
                HttpPacket.caller_dvi = dvi;
                HttpPacket.user_password = profile.getPassword();
                // Any device type other than exactly "AP" gets the router page path.
                if(profile.getDeviceType().equals("AP")){
                    dvi.set_device_tr069_suffix_url("/cwm/VigorApp.html");
                }else{ //Router
                    dvi.set_device_tr069_suffix_url("/cwm/CRN.html");
                }

                // Only when no refresh is in progress and the profile is online are the mode flags
                // set, the key derived and the dashboard opened; otherwise the tap only updates
                // the stored device details.
                if(!HomeProfile.refreshStatus && profile.isOnline()){
                    if (profile.getOpMode() != null) {
                        // Three known modes have their underscores replaced by spaces, e.g.
                        // "Mesh_Node" becomes "Mesh Node"; any other value is copied unchanged,
                        // and a null mode becomes "unknown".
                        switch (profile.getOpMode()) {
                            case "Mesh_Root":
                                general_property.operation_mode = "Mesh Root";
                                break;

                            case "Mesh_Node":
                                general_property.operation_mode = "Mesh Node";
                                break;

                            case "Range_Extender":
                                general_property.operation_mode = "Range Extender";
                                break;

                            default:
                                general_property.operation_mode = profile.getOpMode();
                                break;
                        }
                    } else {
                        general_property.operation_mode = "unknown";
                    }

                    // Each flag is a plain substring test on the model string and is set to false
                    // when the text is absent, so flags from a previously selected profile are
                    // overwritten; a model containing "1000" sets has_5G_2, and a longer number
                    // such as "9030" also counts as containing "903".
                    if(profile.getModel().contains("1000")){
                        general_property.has_5G_2 = true;
                    }else{
                        general_property.has_5G_2 = false;
                    }

                    if(profile.getModel().contains("903")){
                        general_property.is_ap903 = true;
                    }else{
                        general_property.is_ap903 = false;
                    }

                    if(profile.getModel().contains("906")){
                        general_property.is_ap906 = true;
                    }else{
                        general_property.is_ap906 = false;
                    }

                    if(profile.getModel().contains("802")){
                        general_property.is_no_root_ap = true;
                    }else{
                        general_property.is_no_root_ap = false;
                    }

                    // Unlike the icon test, this checks for "Router" exactly, so a type that is
                    // neither value leaves is_router false. create_fuu_key reads is_router to pick
                    // its prefix, so this assignment must come before that call.
                    if(profile.getDeviceType().equals("Router")){
                        general_property.is_router = true;
                    }else{
                        general_property.is_router = false;
                    }

                    //calc fuu_key
                    create_fuu_key(dvi);

                    // The dashboard starts only after the selection id, device details, mode flags
                    // and key are all in place.
                    Intent intent = new Intent();
                    intent.setClass(v.getContext(), MainDashboard.class);
                    v.getContext().startActivity(intent);
                }
            }
        });

        // Fills the same device state as a tap, but does not save the selection id or derive the
        // key.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                //using the app for data set
                device_info dvi = (device_info) v.getContext().getApplicationContext();
                dvi.set_device_ip(profile.getIpDomainName());
                dvi.set_device_port(profile.getPort());
                dvi.set_device_account(profile.getUsername());
                dvi.set_device_pwd(profile.getPassword());
                dvi.set_device_model(profile.getModel());
                dvi.set_device_mac(profile.getMac());
                HttpPacket.caller_dvi = dvi;
                HttpPacket.user_password = profile.getPassword();
                // During a refresh the long press returns false, leaving the event unconsumed and
                // showing no dialog; the device details above have already been overwritten by
                // then.
                if (HomeProfile.refreshStatus) {
                    return false;
                }
                else {
                    if (profile.getDeviceType().equals("AP")) {
                        dvi.set_device_tr069_suffix_url("/cwm/VigorApp.html");
                    } else { //Router
                        dvi.set_device_tr069_suffix_url("/cwm/CRN.html");
                    }

                    //VigorAP/Router mesh profile check
                    if (profile.getOpMode() != null) {
                        switch (profile.getOpMode()) {
                            case "Mesh_Root":
                                general_property.operation_mode = "Mesh Root";
                                break;

                            case "Mesh_Node":
                                general_property.operation_mode = "Mesh Node";
                                break;

                            case "Range_Extender":
                                general_property.operation_mode = "Range Extender";
                                break;

                            default:
                                general_property.operation_mode = profile.getOpMode();
                                break;
                        }
                    } else {
                        general_property.operation_mode = "unknown";
                    }

                    // Same substring flags as the tap handler, set before any dialog action can
                    // open the wizard or edit screen.
                    if (profile.getModel().contains("1000")) {
                        general_property.has_5G_2 = true;
                    } else {
                        general_property.has_5G_2 = false;
                    }

                    if (profile.getModel().contains("903")) {
                        general_property.is_ap903 = true;
                    } else {
                        general_property.is_ap903 = false;
                    }

                    if (profile.getModel().contains("906")) {
                        general_property.is_ap906 = true;
                    } else {
                        general_property.is_ap906 = false;
                    }

                    if (profile.getModel().contains("802")) {
                        general_property.is_no_root_ap = true;
                    } else {
                        general_property.is_no_root_ap = false;
                    }

                    if (profile.getDeviceType().equals("Router")) {
                        general_property.is_router = true;
                    } else {
                        general_property.is_router = false;
                    }

                    ArrayList<String> actionsList;

                    // Offline profiles get the array without the wizard entry, which shifts every
                    // dialog index down by one; the two click handlers below depend on the item
                    // order of these two arrays.
                    if (profile.isOnline()) {
                        actionsList = new ArrayList<>(Arrays.asList(v.getResources().getStringArray(R.array.profile_action)));
                    } else {
                        actionsList = new ArrayList<>(Arrays.asList(v.getResources().getStringArray(R.array.profile_action_without_wizard)));
                    }

                    ProfileActionAdapter profileActionAdapter = new ProfileActionAdapter(actionsList, v.getContext());
                    // The dialog is built with the profile_action style and filled by the adapter
                    // above, one row per action label.
                    AlertDialog.Builder profileActionDialog = new AlertDialog.Builder(v.getContext(), R.style.profile_action);

                    // Online: index 0 is the wizard, 1 is edit and 2 is delete, matching the order
                    // of the profile_action array.
                    if (profile.isOnline()) {
                        profileActionDialog.setAdapter(profileActionAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                Intent intent = new Intent();
                                switch (which) {
                                    case 0: //Wizard Setup
                                        // The wizard is told it was opened from a profile, with a
                                        // password, and for which profile id.
                                        intent.putExtra("fromProfile", true);
                                        intent.putExtra("WIZARD_WITH_PW", true);
                                        intent.putExtra("_id", profile.getId());
                                        intent.setClass(v.getContext(), wizard_set_opmode.class);
                                        v.getContext().startActivity(intent);
                                        break;

                                    case 1: //Edit Profile -> Go to the Profile Setup page
                                        // The edit screen receives the id and every stored field
                                        // except op mode, model, device name and status, under
                                        // keys that match the profile_info column names.
                                        intent.setClass(v.getContext(), ProfileSetup.class);

                                        //put intent extra
                                        intent.putExtra("_id", profile.getId());
                                        intent.putExtra("profile_name", profile.getName());
                                        intent.putExtra("profile_device_type", profile.getDeviceType());
                                        intent.putExtra("profile_ip_domain_name", profile.getIpDomainName());
                                        intent.putExtra("profile_mac", profile.getMac());
                                        intent.putExtra("profile_port", profile.getPort());
                                        intent.putExtra("profile_username", profile.getUsername());
                                        intent.putExtra("profile_password", profile.getPassword());

                                        v.getContext().startActivity(intent);
                                        break;

                                    case 2: //Delete Profile -> 1. delete DB record. 2. refresh profile item on recycler view
                                        // Delete removes the row by primary key and closes the
                                        // database, then drops the item from the lists and asks
                                        // the HomeProfile instance to update its profile count.
                                        SQLiteDatabase sqLiteDatabase = new ProfileDataBaseHelper(v.getContext()).getWritableDatabase();
                                        sqLiteDatabase.delete("profile_info", "_id = " + profile.getId(), null);
                                        sqLiteDatabase.close();

                                        // Uses the position captured at bind time; removeAt then
                                        // rebinds every row, so later listeners get current
                                        // positions.
                                        removeAt(position);
                                        HomeProfile.get_instance().updateProfileNum();
                                        break;

                                }
                            }
                        });
                    } else { //offline
                        // Offline: index 0 is edit and 1 is delete, matching the order of the
                        // profile_action_without_wizard array.
                        profileActionDialog.setAdapter(profileActionAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                Intent intent = new Intent();
                                switch (which) {
                                    case 0: //Edit Profile -> Go to the Profile Setup page
                                        intent.setClass(v.getContext(), ProfileSetup.class);

                                        //put intent extra
                                        intent.putExtra("_id", profile.getId());
                                        intent.putExtra("profile_name", profile.getName());
                                        intent.putExtra("profile_device_type", profile.getDeviceType());
                                        intent.putExtra("profile_ip_domain_name", profile.getIpDomainName());
                                        intent.putExtra("profile_mac", profile.getMac());
                                        intent.putExtra("profile_port", profile.getPort());
                                        intent.putExtra("profile_username", profile.getUsername());
                                        intent.putExtra("profile_password", profile.getPassword());

                                        v.getContext().startActivity(intent);
                                        break;
                                    case 1: //Delete Profile -> 1. delete DB record. 2. refresh profile item on recycler view
                                        SQLiteDatabase sqLiteDatabase = new ProfileDataBaseHelper(v.getContext()).getWritableDatabase();
                                        sqLiteDatabase.delete("profile_info", "_id = " + profile.getId(), null);
                                        sqLiteDatabase.close();

                                        removeAt(position);
                                        HomeProfile.get_instance().updateProfileNum();
                                        break;
                                }
                            }
                        });
                    }
                    // The profile name is shown as the dialog title.
                    profileActionDialog.setTitle(profile.getName());

                    AlertDialog alertDialog = profileActionDialog.create();
                    alertDialog.show();
                    // The width of 500 is in pixels, not density-independent units, so the
                    // dialog's physical width varies with screen density; the height still wraps
                    // the rows.
                    alertDialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);
                    return true;
                }
            }
        });
    }

    /**
     * Builds a 32-character key from a 10-character prefix chosen by general_property.is_router,
     * followed by the MAC's six character pairs in reverse order with a fixed two-digit separator
     * between consecutive pairs, and stores it in dvi. It depends on is_router having been set for
     * the current profile first.
     */
    private void create_fuu_key(device_info dvi) {
        //using mac address to generate the fuu key
        Log.d("VigorAP", "ProfileAdapter: create_fuu_key()");
        String fuu_key = "";
        String mac_address = "";
        String mac_address_01 = "";
        String mac_address_02 = "";
        String mac_address_03 = "";
        String mac_address_04 = "";
        String mac_address_05 = "";
        String mac_address_06 = "";

        if (general_property.is_router) {
            fuu_key = "Vigor Rout";
        } else {
            fuu_key = "AltaBex AP";
        }

        // The substrings below need at least 12 characters. A shorter MAC is replaced by twelve
        // zeros, so every pair becomes "00". The first 12 characters are read as six pairs with no
        // separators, so a MAC written with colons or dashes gives different pairs. Worked
        // example: "bb44aa06020a" on an AP gives "AltaBex AP0a0302160624aa234420bb".
        if (dvi.get_device_mac().length() >= 12) {
            mac_address += dvi.get_device_mac();
        } else {
            mac_address += "000000000000";
        }

        // Each pair is lowercased on its own, so an upper-case MAC gives the same key as the same
        // MAC in lower case.
        mac_address_01 += mac_address.substring(10, 12); //ex. 0a
        fuu_key += mac_address_01.toLowerCase();
        fuu_key += "03";
        mac_address_02 += mac_address.substring(8, 10); //ex. 02
        fuu_key += mac_address_02.toLowerCase();
        fuu_key += "16";
        mac_address_03 += mac_address.substring(6, 8); //ex. 06
        fuu_key += mac_address_03.toLowerCase();
        fuu_key += "24";
        mac_address_04 += mac_address.substring(4, 6); //ex. aa
        fuu_key += mac_address_04.toLowerCase();
        fuu_key += "23";
        mac_address_05 += mac_address.substring(2, 4); //ex. 44
        fuu_key += mac_address_05.toLowerCase();
        fuu_key += "20";
        mac_address_06 += mac_address.substring(0, 2); //ex. bb
        fuu_key += mac_address_06.toLowerCase();

        dvi.set_fuu_key(fuu_key);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the adapter was built with a null list.
        return mSelectedProfiles != null ? mSelectedProfiles.size() : 0;
    }

    @Override
    public Filter getFilter() {
        if(mProfileFilter == null){
            mProfileFilter = new ProfileFilter();
        }
        return mProfileFilter;
    }

    /**
     * Removes the item from the shown list, and also from the full list when a search has made
     * them different objects; when they are the same object one removal covers both. The full-list
     * removal matches by Profile.equals.
     */
    public void removeAt(int position) {
        Log.d("VigorAP", "ProfileAdapter: removeAt()");
        Profile removed = mSelectedProfiles.remove(position);
        if (mSelectedProfiles != mProfiles) {
            mProfiles.remove(removed);
        }
        // Rebinds all rows so positions captured in listeners match the shortened list.
        notifyDataSetChanged();
    }

    /**
     * Lower-casing in the filter uses the device's default locale.
     */
    @SuppressLint("DefaultLocale")
    class ProfileFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Log.d("VigorAP", "ProfileAdapter: ProfileFiler performFiltering()");
            // The filtered list is built locally on the filtering thread. publishResults assigns
            // it to mSelectedProfiles on the UI thread.
            List<Profile> filtered = new ArrayList<>();
            // An empty search returns the full list object itself, which restores the identity
            // removeAt checks for; otherwise names are matched case-insensitively as substrings,
            // e.g. "of" matches a profile named "Office".
            if(constraint.toString().isEmpty()){
                filtered = mProfiles;
            }else{
                for(Profile profile : mProfiles){
                    if(profile.getName().toLowerCase().contains(String.valueOf(constraint).toLowerCase())){
                        filtered.add(profile);
                    }
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = filtered;
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Log.d("VigorAP", "ProfileAdapter: ProfileFiler publishResults()");
            // After any non-empty search this is a new list, so removeAt must also remove the item
            // from mProfiles.
            mSelectedProfiles = (List<Profile>) results.values;
            notifyDataSetChanged();
        }
    }
}
