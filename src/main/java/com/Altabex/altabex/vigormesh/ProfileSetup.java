/*
 * Builds a form for one device profile, fills it from intent extras and writes it to the
 * profile_info SQLite table. The extras come either from an existing row being edited, marked by
 * "_id", or from a device picked during discovery. onCreate fills the fields, picks the device
 * type and wires the listeners. The save listener checks the fields, asks for confirmation when
 * the MAC is empty, then calls saveProfile, which parses the port and either inserts or updates
 * depending on id. The shared db handle is opened in onCreate and onRestart and closed in onStop
 * and onDestroy, so a save only works while the screen is visible.
 */
package com.Altabex.altabex.vigormesh;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Objects;

public class ProfileSetup extends AppCompatActivity {
    Button                  mCreateProfileBtn;
    TextView                mCreateProfileTitle;
    RadioGroup              mDeviceType;
    RadioButton             mDeviceTypeAP;
    RadioButton             mDeviceTypeRouter;
    TextInputLayout         mEditPortLayout;
    TextInputEditText       mEditProfile;
    TextInputEditText       mEditIpDomain;
    TextInputEditText       mEditMAC;
    TextInputEditText       mEditPort;
    TextInputEditText       mEditUserName;
    TextInputEditText       mEditPassword;
    ImageView               mSetupExit;
    /**
     * Overwritten in onCreate by the discovery extra, so it is null unless this screen was opened
     * from discovery; it is stored as profile_op_mode unchanged.
     */
    String                  selected_op_mode = "";

    private ProfileDataBaseHelper   mProfileDataBaseHelper;
    private final String            mProfileTable = "profile_info";
    /**
     * -1 means a new profile is being created; any other value is the _id of the row that
     * updateProfileData rewrites.
     */
    private int                     id;
    /**
     * Port text shown whenever Router is selected; AP always shows the fixed 9069, so this value
     * is what comes back when the user switches to Router again.
     */
    private String                  mRouterHttpsPort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_setup);
        Log.d("VigorAP", "Profile Setup: onCreate()");

        //===================components from screen===================
        mCreateProfileBtn = findViewById(R.id.setup_create_profile);
        mCreateProfileTitle = findViewById(R.id.setup_create_new_profile);
        mSetupExit = findViewById(R.id.setup_exit);
        mDeviceType = findViewById(R.id.setup_device_type);
        mDeviceTypeAP = findViewById(R.id.setup_AP);
        mDeviceTypeRouter = findViewById(R.id.setup_Router);
        mEditPortLayout = findViewById(R.id.setup_edit_port_layout);
        mEditProfile = findViewById(R.id.setup_edit_profile);
        mEditIpDomain = findViewById(R.id.setup_edit_ip);
        mEditMAC = findViewById(R.id.setup_edit_mac);
        mEditPort = findViewById(R.id.setup_edit_port);
        mEditUserName = findViewById(R.id.setup_edit_user_name);
        mEditPassword = findViewById(R.id.setup_edit_password);

        //===================read the profile id passed from the previous screen===================
        Intent intent = getIntent();
        // The default -1 applies when the caller passed no "_id", which puts the screen in create
        // mode.
        id = intent.getIntExtra("_id", -1);

        //===================obtain information from previous screen===================
        //===================used to edit an existing profile===================
        String profile_name_string = intent.getStringExtra("profile_name");
        String profile_device_type_string = intent.getStringExtra("profile_device_type");
        String profile_ip_domain_name_string = intent.getStringExtra("profile_ip_domain_name");
        String profile_mac_string = intent.getStringExtra("profile_mac");
        // 443 is used when no stored port was passed.
        int profile_port_int = intent.getIntExtra("profile_port", 443);
        String profile_username_string = intent.getStringExtra("profile_username");
        String profile_password_string = intent.getStringExtra("profile_password");

        //===================obtain information from previous screen===================
        //===================used to edit a new profile after a successful discovery===================
        String selected_model_name = intent.getStringExtra("discover_device_adapter_selected_model_name");
        String selected_ap_ip = intent.getStringExtra("discover_device_adapter_selected_ap_ip");
        selected_op_mode = intent.getStringExtra("discover_device_adapter_selected_op_mode");
        String is_router = intent.getStringExtra("discover_device_adapter_is_router");
        String selected_mac = intent.getStringExtra("discover_device_adapter_selected_mac");
        String https_port_string = intent.getStringExtra("discover_device_adapter_https_port");

        //===================Display the information to the EditText components===================
        if (https_port_string != null) mRouterHttpsPort = https_port_string;
        else if (profile_device_type_string != null && profile_device_type_string.equals("Router"))
            mRouterHttpsPort = Integer.toString(profile_port_int);
        else mRouterHttpsPort = "443";

        // Each field is chosen on its own: a discovery value, when present, replaces the stored
        // profile value.
        if (selected_model_name == null) mEditProfile.setText(profile_name_string);
        else mEditProfile.setText(selected_model_name);

        if (selected_ap_ip == null) mEditIpDomain.setText(profile_ip_domain_name_string);
        else mEditIpDomain.setText(selected_ap_ip);

        if (selected_mac == null) mEditMAC.setText(profile_mac_string);
        else mEditMAC.setText(selected_mac);

        // Missing username and password both fall back to "admin".
        if (profile_username_string == null) mEditUserName.setText("admin");
        else mEditUserName.setText(profile_username_string);
        if (profile_password_string == null) mEditPassword.setText("admin");
        else mEditPassword.setText(profile_password_string);

        // Only the labels change here; the insert or update choice is made again from id in
        // saveProfile.
        if (id != -1) {
            mCreateProfileBtn.setText("Save");
            mCreateProfileTitle.setText("Edit Network");
        }

        //===================open the profile database===================
        openDatabase();

        //===================button click handler===================
        mCreateProfileBtn.setOnClickListener(btn_save_profile);

        //===================close this screen and go back to the previous screen===================
        mSetupExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null model name means the screen was not reached from discovery, so
                // HomeProfile is started again; otherwise finish() just closes this screen.
                if (selected_model_name == null) {
                    startActivity(new Intent(ProfileSetup.this, HomeProfile.class));
                } else
                    finish();
            }
        });

        //===================check button===================
        if (profile_device_type_string != null) {
            // The stored type is applied first and the discovery flag after it, so when both are
            // present the discovery flag decides. When neither is present no button is checked,
            // and a save then stores "AP".
            if (profile_device_type_string.equals("Router")) {
                mDeviceType.check(R.id.setup_Router);
                mEditPort.setText(mRouterHttpsPort);
                mEditPortLayout.setVisibility(View.VISIBLE);
            } else {
                mDeviceType.check(R.id.setup_AP);
                // AP profiles always use port 9069, and the field is hidden so it cannot be
                // edited.
                mEditPort.setText("9069");
                mEditPortLayout.setVisibility(View.GONE);
            }
        }

        if (is_router != null) {
            // Only "1" selects Router; any other non-null value selects AP.
            if (is_router.equals("1")) {
                mDeviceType.check(R.id.setup_Router);
                mEditPort.setText(mRouterHttpsPort);
                mEditPortLayout.setVisibility(View.VISIBLE);
            } else {
                mDeviceType.check(R.id.setup_AP);
                mEditPort.setText("9069");
                mEditPortLayout.setVisibility(View.GONE);
            }
        }

        // Registered after the initial check() calls above, so those do not trigger it and it
        // reacts only to later changes.
        mDeviceType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onCheckedChanged(RadioGroup checkId, int buttonId) {
                // Reads the group's current selection rather than the buttonId argument; both give
                // the newly checked button.
                switch (checkId.getCheckedRadioButtonId()) {
                    case R.id.setup_AP:
                        mEditPort.setText("9069");
                        mEditPortLayout.setVisibility(View.GONE);
                        break;

                    case R.id.setup_Router:
                        // Any port the user typed in Router mode is replaced here after a switch
                        // to AP and back.
                        mEditPort.setText(mRouterHttpsPort);
                        mEditPortLayout.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        closeDatabase();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        closeDatabase(); // close the database when the screen is stopped
        super.onStop();
    }

    @Override
    protected void onRestart() {
        openDatabase(); // reopen the database closed in onStop()
        super.onRestart();
    }

    private void openDatabase() {
        Log.d("VigorAP", "Profile Setup: openDatabase()");
        // A new helper is built on every open, and getWritableDatabase opens or creates the
        // database behind db.
        mProfileDataBaseHelper = new ProfileDataBaseHelper(this);
        db = mProfileDataBaseHelper.getWritableDatabase();
    }

    private void closeDatabase() {
        Log.d("VigorAP", "Profile Setup: closeDatabase()");
        // db starts as null, so this check covers a close before any open has happened.
        if (db != null) db.close();
    }

    private final View.OnClickListener btn_save_profile = new View.OnClickListener() {
        //===================button click handler===================
        @Override
        public void onClick(View view) {
            // requireNonNull throws if a field returns a null Editable, which stops the save.
            String etProfile = Objects.requireNonNull(mEditProfile.getText()).toString();
            String etIpDomain = Objects.requireNonNull(mEditIpDomain.getText()).toString();
            String etMAC = Objects.requireNonNull(mEditMAC.getText()).toString();
            String etPort = Objects.requireNonNull(mEditPort.getText()).toString();
            String etUserName = Objects.requireNonNull(mEditUserName.getText()).toString();
            String etPassword = Objects.requireNonNull(mEditPassword.getText()).toString();
            String et_op_mode = selected_op_mode;
            // Any state other than Router checked, including no selection, is saved as "AP".
            String et_device_type = mDeviceType.getCheckedRadioButtonId() == R.id.setup_Router ? "Router" : "AP";

            // The fields are checked in this order, and the first empty one shows a toast and
            // stops the save. MAC is checked last and is the only field that may be left empty,
            // after the user confirms.
            if (etProfile.isEmpty()) {
                Toast.makeText(ProfileSetup.this, "Profile Name Should Not Be Empty!", Toast.LENGTH_SHORT).show();
            } else if (etIpDomain.isEmpty()) {
                Toast.makeText(ProfileSetup.this, "IP/Domain Should Not Be Empty!", Toast.LENGTH_SHORT).show();
            } else if (etPort.isEmpty()) {
                Toast.makeText(ProfileSetup.this, "Port Should Not Be Empty!", Toast.LENGTH_SHORT).show();
            } else if (etUserName.isEmpty()) {
                Toast.makeText(ProfileSetup.this, "Username Should Not Be Empty!", Toast.LENGTH_SHORT).show();
            } else if (etPassword.isEmpty()) {
                Toast.makeText(ProfileSetup.this, "Password Should Not Be Empty!", Toast.LENGTH_SHORT).show();
            } else if (etMAC.isEmpty()) {
                // OK saves with an empty MAC. Cancel does nothing, so the form stays open for
                // editing.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("Empty MAC field");
                builder.setMessage("MAC Address is required to create connection if your Mesh Root supports Hash Password. Some models force using Hash Password like Vigor2927/Vigor2866.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        saveProfile(etProfile, et_device_type, etIpDomain, etMAC, etPort, etUserName, etPassword, et_op_mode);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.show();
            } else {
                saveProfile(etProfile, et_device_type, etIpDomain, etMAC, etPort, etUserName, etPassword, et_op_mode);
            }
        }
    };

    private SQLiteDatabase db = null;
    private Cursor cursor = null;
    /**
     * Shared by insert and update. Each call puts the same eleven keys, so values from an earlier
     * call are always overwritten rather than carried over.
     */
    private final ContentValues mContentValues = new ContentValues();

    @SuppressLint("Range")
    private void insertProfileData(String profile_name, String profile_device_type, String profile_ip_domain_name, String profile_mac, int profile_port, String profile_username, String profile_password, String profile_op_mode) {

        mContentValues.put("profile_name", profile_name);
        mContentValues.put("profile_device_type", profile_device_type);
        mContentValues.put("profile_ip_domain_name", profile_ip_domain_name);
        mContentValues.put("profile_mac", profile_mac);
        mContentValues.put("profile_port", profile_port);
        mContentValues.put("profile_username", profile_username);
        mContentValues.put("profile_password", profile_password);
        mContentValues.put("profile_op_mode", profile_op_mode);
        // These three columns get fixed values on every insert and on every update, so an update
        // also resets them.
        mContentValues.put("profile_device_model", "unknown");
        mContentValues.put("profile_device_name", "None");
        mContentValues.put("profile_status", "0");

        boolean isUnique = false;
        // Matches stored MACs that begin with the given text, so "00:1D:AA" matches a stored
        // "00:1D:AA:01:02:03". The % and _ characters inside the input also act as LIKE wildcards.
        cursor = db.query(mProfileTable, new String[]{"*"}, "profile_mac LIKE ?", new String[]{profile_mac + "%"}, null, null, null, null);

        // isUnique becomes true when at least one stored MAC matches, which blocks the insert
        // below unless the MAC is empty.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int id_status = cursor.getInt(cursor.getColumnIndex("_id"));

                String profile_name_status = cursor.getString(cursor.getColumnIndex("profile_name"));
                String profile_mac_status = cursor.getString(cursor.getColumnIndex("profile_mac"));
            }

            isUnique = true;
        } else {
            isUnique = false;
        }
        cursor.close();

        // A new row is written when no stored MAC begins with this MAC, or when no MAC was given
        // (its pattern matches every row). Nothing tells the user when the insert is skipped.
        if (!isUnique || profile_mac.isEmpty()) db.insert(mProfileTable, null, mContentValues);
    }

    /**
     * Rewrites every column of the row whose _id equals id, with no MAC check. If no row has that
     * id, nothing changes.
     */
    private void updateProfileData(String profile_name, String profile_device_type, String profile_ip_domain_name, String profile_mac, int profile_port, String profile_username, String profile_password, String profile_op_mode) {
        mContentValues.put("profile_name", profile_name);
        mContentValues.put("profile_device_type", profile_device_type);
        mContentValues.put("profile_ip_domain_name", profile_ip_domain_name);
        mContentValues.put("profile_mac", profile_mac);
        mContentValues.put("profile_port", profile_port);
        mContentValues.put("profile_username", profile_username);
        mContentValues.put("profile_password", profile_password);
        mContentValues.put("profile_op_mode", profile_op_mode);
        mContentValues.put("profile_device_model", "unknown");
        mContentValues.put("profile_device_name", "None");
        mContentValues.put("profile_status", "0");
        // id is an int, so the condition is built as plain text such as "_id = 5".
        db.update(mProfileTable, mContentValues, "_id = " + id, null);
    }

    /**
     * Runs after the form checks pass, either straight from the save button or from the empty-MAC
     * dialog's OK button.
     */
    private void saveProfile(String etProfile, String etDeviceType,
                             String etIpDomain, String etMAC, String etPort, String etUserName, String etPassword, String et_op_mode) {

        // The port field must hold an integer. Text that is not one is reported here, and nothing
        // is written.
        int port;
        try {
            // Integer.parseInt also rejects values too large for an int and text with spaces, such
            // as " 443".
            port = Integer.parseInt(etPort);
        } catch (NumberFormatException e) {
            Toast.makeText(ProfileSetup.this, "Port Should Be A Number!", Toast.LENGTH_SHORT).show();
            return;
        }

        // id set in onCreate decides between adding a row and rewriting the edited one.
        if (id == -1)
            insertProfileData(etProfile, etDeviceType, etIpDomain, etMAC, port, etUserName, etPassword, et_op_mode);
        else
            updateProfileData(etProfile, etDeviceType, etIpDomain, etMAC, port, etUserName, etPassword, et_op_mode);
        // HomeProfile is opened after either branch, even when insertProfileData skipped the
        // insert. This screen is not finished here.
        startActivity(new Intent(ProfileSetup.this, HomeProfile.class));
    }
}
