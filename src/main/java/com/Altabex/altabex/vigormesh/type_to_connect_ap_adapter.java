/*
 * Shows each scanned access point as a row with its SSID, BSSID, signal in dBm, channel number and
 * security label, and turns a row tap into a connect request on type_to_connect_ap. A tap makes
 * that row the only checked one, then either connects at once for an open network or opens a
 * password dialog that checks the input before calling connect_to_ap. The row list is kept in a
 * static field so that the static get_ap_item, called by the activity, can find the checked row;
 * each new adapter replaces that list. The checked flag has to be set before connect_to_ap runs,
 * since that method reads the row back through get_ap_item.
 */
package com.Altabex.altabex.vigormesh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class type_to_connect_ap_adapter extends RecyclerView.Adapter<type_to_connect_ap_adapter.ViewHolder>{
    /**
     * Static and shared by every instance; the adapter built most recently owns it.
     */
    private static ArrayList<ap_search_item> m_ap_searched_list;
    private final LayoutInflater inflater;
    /**
     * Used to inflate and style the password dialog and to read string resources.
     */
    private Context m_ap_searched_element_context;
    private boolean is_checked;
    /**
     * The activity that receives connect_to_ap calls.
     */
    private type_to_connect_ap m_fragment;
    private ArrayList<ap_search_item> m_ap_node_checked;

    /**
     * Storing the list in the static field lets the bind code, the tap handler and get_ap_item all
     * see the rows the activity just built.
     */
    public type_to_connect_ap_adapter(Context context, ArrayList<ap_search_item> list, type_to_connect_ap fragment) {
        m_ap_searched_element_context = context;
        inflater = LayoutInflater.from(m_ap_searched_element_context);
        this.m_ap_searched_list = list;
        m_fragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is inflated against the parent without attaching it, as RecyclerView
        // requires.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.style_search_ap_by_phone, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.m_ap_search_item_authentication_group = view.findViewById(R.id.ap_search_group);
        viewHolder.m_ap_search_item_ssid = view.findViewById(R.id.ap_search_ap_ssid);
        viewHolder.m_ap_search_item_bssid = view.findViewById(R.id.ap_search_ap_bssid);
        viewHolder.m_ap_search_item_rssi = view.findViewById(R.id.ap_search_ap_rssi);
        viewHolder.m_ap_search_item_frequency = view.findViewById(R.id.ap_search_ap_channel);
        viewHolder.m_ap_search_item_capabilities = view.findViewById(R.id.ap_dsearch_ap_capabilities);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Row text comes straight from the item, e.g. rssi -55 shows "-55dBm".
        ap_search_item ap_item = m_ap_searched_list.get(position);
        holder.m_ap_search_item_ssid.setText(ap_item.ssid);
        holder.m_ap_search_item_bssid.setText(ap_item.bssid);
        holder.m_ap_search_item_rssi.setText(ap_item.rssi + "dBm");
        // The frequency in MHz becomes a channel number, e.g. 2437 shows the channel label
        // followed by 6; a frequency missing from the table is concatenated as "null".
        holder.m_ap_search_item_frequency.setText(m_ap_searched_element_context.getResources().getString(R.string.label_wlan_channels) + " "
                + frequency_to_channel(ap_item.frequency));
        holder.m_ap_search_item_capabilities.setText(ap_item.capabilities);

        // Copies the item's checked flag into the holder.
        if(ap_item.is_checked)
            holder.m_ap_search_item_is_checked = true;
        else
            holder.m_ap_search_item_is_checked = false;

        // The holder is never reused for another position, so each row keeps the views it was
        // bound with.
        holder.setIsRecyclable(false);
    }

    /**
     * Counts the static list, so it reflects the rows of the adapter built most recently.
     */
    @Override
    public int getItemCount() {
        return m_ap_searched_list.size();
    }

    /**
     * Declared inner, not static, so the tap handler can reach the activity, the context and the
     * list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public RelativeLayout m_ap_search_item_authentication_group;
        public TextView m_ap_search_item_ssid;
        public TextView m_ap_search_item_bssid;
        public TextView m_ap_search_item_rssi;
        public TextView m_ap_search_item_frequency;
        public TextView m_ap_search_item_capabilities;
        public boolean m_ap_search_item_is_checked;

        public ViewHolder(View view){
            super(view);
            m_ap_search_item_authentication_group = view.findViewById(R.id.ap_search_group);
            m_ap_search_item_ssid = view.findViewById(R.id.ap_search_ap_ssid);
            m_ap_search_item_bssid = view.findViewById(R.id.ap_search_ap_bssid);
            m_ap_search_item_rssi = view.findViewById(R.id.ap_search_ap_rssi);
            m_ap_search_item_frequency = view.findViewById(R.id.ap_search_ap_channel);
            m_ap_search_item_capabilities = view.findViewById(R.id.ap_dsearch_ap_capabilities);
            // Taps anywhere on the row group are handled.
            m_ap_search_item_authentication_group.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return NO_POSITION (-1) while the layout is changing; such
            // taps are ignored.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;

            // Clears every flag before setting one, so get_ap_item finds only the tapped row.
            for(int i = 0 ; i < m_ap_searched_list.size() ; i++)
                m_ap_searched_list.get(i).is_checked = false;
            m_ap_searched_list.get(position).is_checked = true;

            // "Disable" is the label handle_capability gives to networks without WPA, WPA2 or WEP,
            // so these connect with an empty password and no dialog.
            if(m_ap_searched_list.get(position).capabilities.equals("Disable"))
                m_fragment.connect_to_ap("");
            else {
                LayoutInflater connect_ap = LayoutInflater.from(m_ap_searched_element_context);
                // Inflated without a parent because the view is placed inside an AlertDialog.
                final View item = connect_ap.inflate(R.layout.custom_connect_ap_dialog, null);

                TextView connect_SSID = (TextView) item.findViewById(R.id.connect_SSID);
                TextView connect_RSSI = (TextView) item.findViewById(R.id.connect_RSSI_value);
                TextView connect_ability = (TextView) item.findViewById(R.id.connect_ability_value);
                final String security_ability = m_ap_searched_list.get(position).capabilities;
                final CheckBox show_password_cb = item.findViewById(R.id.show_password_check_box);
                final EditText editText = item.findViewById(R.id.connect_password);
                // Ticking the box shows the typed password; unticking masks it again.
                show_password_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (show_password_cb.isChecked()) {
                            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                    }
                });

                connect_SSID.setText(m_ap_searched_element_context.getResources().getString(R.string.dialog_message_connect_to_ssid) + m_ap_searched_list.get(position).ssid);
                connect_RSSI.setText(m_ap_searched_list.get(position).rssi + "dBm");
                connect_ability.setText(security_ability);
                // The dialog reads its fields only when the connect button is pressed.
                final AlertDialog.Builder builder = new AlertDialog.Builder(m_ap_searched_element_context, R.style.alert_dialog_ap_connect);
                builder.setView(item);
                builder.setPositiveButton(m_ap_searched_element_context.getResources().getString(R.string.btn_connect), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText password = item.findViewById(R.id.connect_password);
                        String psw = password.getText().toString();

                        // An empty password is refused for secured networks, with a toast.
                        if(psw.equals("") && !security_ability.equals("Disable"))
                            Toast.makeText(m_ap_searched_element_context, m_ap_searched_element_context.getResources().getString(R.string.toast_enter_password), Toast.LENGTH_LONG).show();
                        else {
                            // Any WPA or WPA2 label needs at least 8 characters, e.g. a
                            // 7-character key for "WPA2/PSK" only gets a toast; WEP keys have no
                            // length check. The dialog closes either way, so the user tries again
                            // by tapping the row.
                            if(security_ability.contains("WPA") && psw.length() < 8)
                                Toast.makeText(m_ap_searched_element_context, m_ap_searched_element_context.getResources().getString(R.string.toast_password_length), Toast.LENGTH_SHORT).show();
                            else
                                m_fragment.connect_to_ap(password.getText().toString());
                        }
                    }
                });
                // Cancel only closes the dialog; the row stays checked.
                builder.setNegativeButton(m_ap_searched_element_context.getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * WPA2 is checked before WPA, since every label containing WPA2 also contains WPA; anything
     * without WPA or WEP becomes "Disable".
     */
    private String handle_capability(String capabilities_src) {
        String capabilities_in_here;
        if(capabilities_src.contains("WPA2"))
            capabilities_in_here = capabilities_src.contains("PSK") ? "WPA2/PSK" : "WPA2";
        else if(capabilities_src.contains("WPA"))
            capabilities_in_here = capabilities_src.contains("PSK") ? "WPA/PSK" : "WPA";
        else if(capabilities_src.contains("WEP"))
            capabilities_in_here = "WEP";
        else
            capabilities_in_here = "Disable";

        return capabilities_in_here;
    }

    /**
     * Scans from the start and returns the first checked row, or null when no row is checked or
     * the list is empty.
     */
    public static ap_search_item get_ap_item () {
        boolean is_checked = false;
        int position;
        for(position = 0 ; position < m_ap_searched_list.size() ; position++) {
            if (m_ap_searched_list.get(position).is_checked) {
                is_checked = true;
                Log.d("click true", "SSID:" + m_ap_searched_list.get(position).ssid);
                break;
            }
        }

        // Without a match the loop ends with position equal to the list size, so the flag keeps
        // the read from going past the end.
        return (is_checked) ? m_ap_searched_list.get(position) : null;
    }

    /**
     * One scan row; capabilities holds the short label, not the raw scan string, and the
     * constructor leaves password unset.
     */
    public static class ap_search_item{
        public boolean is_checked;
        public String ssid;
        public String bssid;
        public int rssi;
        public int frequency;
        public String capabilities;
        public String password;

        public ap_search_item(boolean is_checked, String ssid, String bssid, int rssi, int frequency, String capabilities){
            this.is_checked = is_checked;
            this.ssid = ssid;
            this.bssid = bssid;
            this.rssi = rssi;
            this.frequency = frequency;
            this.capabilities = capabilities;
        }
    }

    /**
     * Maps a centre frequency in MHz to its Wi-Fi channel number as text, following the standard
     * channel plan.
     */
    private String frequency_to_channel (int frequency) {
        String channel;
        switch (frequency) {
            // In the 2.4 GHz band, channels 1 to 13 sit 5 MHz apart starting at 2412, so channel =
            // (frequency − 2407) / 5, e.g. 2437 gives 6.
            case 2412 :
                channel = "1";
                break;
            case 2417 :
                channel = "2";
                break;
            case 2422 :
                channel = "3";
                break;
            case 2427 :
                channel = "4";
                break;
            case 2432 :
                channel = "5";
                break;
            case 2437 :
                channel = "6";
                break;
            case 2442 :
                channel = "7";
                break;
            case 2447 :
                channel = "8";
                break;
            case 2452 :
                channel = "9";
                break;
            case 2457 :
                channel = "10";
                break;
            case 2462 :
                channel = "11";
                break;
            case 2467 :
                channel = "12";
                break;
            case 2472 :
                channel = "13";
                break;
            // Channel 14 sits 12 MHz above channel 13, so it breaks the 5 MHz step.
            case 2484 :
                channel = "14";
                break;
            // In the 5 GHz band, channel = (frequency − 5000) / 5, e.g. 5180 gives 36 and 5320
            // gives 64.
            case 5170 :
                channel = "34";
                break;
            case 5180 :
                channel = "36";
                break;
            case 5190 :
                channel = "38";
                break;
            case 5200 :
                channel = "40";
                break;
            case 5210 :
                channel = "42";
                break;
            case 5220 :
                channel = "44";
                break;
            case 5230 :
                channel = "46";
                break;
            case 5240 :
                channel = "48";
                break;
            case 5260 :
                channel = "52";
                break;
            case 5280 :
                channel = "56";
                break;
            case 5300 :
                channel = "60";
                break;
            case 5320 :
                channel = "64";
                break;
            // Channels 100 to 140 follow the same formula in 20 MHz steps, e.g. 5500 gives 100 and
            // 5700 gives 140.
            case 5500 :
                channel = "100";
                break;
            case 5520 :
                channel = "104";
                break;
            case 5540 :
                channel = "108";
                break;
            case 5560 :
                channel = "112";
                break;
            case 5580 :
                channel = "116";
                break;
            case 5600 :
                channel = "120";
                break;
            case 5620 :
                channel = "124";
                break;
            case 5640 :
                channel = "128";
                break;
            case 5660 :
                channel = "132";
                break;
            case 5680 :
                channel = "136";
                break;
            case 5700 :
                channel = "140";
                break;
            // Channels 149 to 165 also follow it, e.g. 5745 gives 149 and 5825 gives 165.
            case 5745 :
                channel = "149";
                break;
            case 5765 :
                channel = "153";
                break;
            case 5785 :
                channel = "157";
                break;
            case 5805 :
                channel = "161";
                break;
            case 5825 :
                channel = "165";
                break;
            // Any frequency not listed above, e.g. 5720, returns null.
            default:
                channel = null;
        }

        return channel;
    }
}
