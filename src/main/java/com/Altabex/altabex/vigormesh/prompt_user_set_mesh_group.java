/*
 * Wizard step that asks for a mesh group name and saves it to shared preferences before moving on.
 * Both buttons read the EditText and reject an empty name with a toast. A non-empty name is
 * committed under MESH_GROUP_NAME, then the next button opens the mesh node selection list and the
 * other button goes to the main dashboard. Only an empty string is rejected, so a name of spaces
 * is accepted and stored.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class prompt_user_set_mesh_group extends AppCompatActivity
{
	private String str_mesh_group_name;

	/**
	 * Opened in onCreate as the private "loacl_database" preferences file. The button listeners
	 * use it, so they must not fire before onCreate has run.
	 */
	SharedPreferences m_loacl_database;

	// Page manager
	private Button m_btn_choice_mesh_member;
	private Button m_btn_cancel_set_mesh_group;

	private ImageView m_wizard_icon;
	private EditText m_mesh_group_name;

	/**
	 * A toast is shown and the activity stays open when the name is empty or null.
	 */
	private View.OnClickListener btn_launch_next_to_choose_mesh_node = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			str_mesh_group_name = m_mesh_group_name.getText().toString();

			Intent mIntent = new Intent();

			if(str_mesh_group_name != null )
			{
				if(!str_mesh_group_name.equals(""))
				{
					// commit writes to storage synchronously before the next activity starts, so
					// that activity can read MESH_GROUP_NAME right away. An existing value is
					// overwritten.
					m_loacl_database.edit().putString("MESH_GROUP_NAME", str_mesh_group_name).commit();

					mIntent.setClass(prompt_user_set_mesh_group.this, choice_list_apply_mesh_nodes.class);
					startActivity(mIntent);

				} else {
					Toast.makeText(getApplicationContext(), "Please make sure your had type mesh group name.", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Please make sure your had type mesh group name.", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Same check and save as the next button, but it continues to MainDashboard. Even so, it still
	 * needs a non-empty name and does not skip saving.
	 */
	private View.OnClickListener btn_launch_skip_this_step = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			str_mesh_group_name = m_mesh_group_name.getText().toString();
			Intent mIntent = new Intent();

			if(str_mesh_group_name != null) {
				if(!str_mesh_group_name.equals("")) {
					m_loacl_database.edit().putString("MESH_GROUP_NAME", str_mesh_group_name).commit();
					mIntent.setClass(prompt_user_set_mesh_group.this, MainDashboard.class);
					startActivity(mIntent);
				} else {
					Toast.makeText(getApplicationContext(), "Please make sure your had type mesh group name.", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Please make sure your had type mesh group name.", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prompt_user_set_mesh_group);

		/**  Initialization */
		m_loacl_database = getSharedPreferences("loacl_database",MODE_PRIVATE);

		/** Find the view id when the activity started. */
		m_btn_choice_mesh_member = findViewById(R.id.btn_choice_mesh_member);
		m_btn_cancel_set_mesh_group = findViewById(R.id.btn_cancel_set_mesh_group);

		m_wizard_icon = findViewById(R.id.wizard_setup_icon);

		m_mesh_group_name = findViewById(R.id.mesh_group_name);

		/** Setup the on click listener. */
		m_btn_choice_mesh_member.setOnClickListener(btn_launch_next_to_choose_mesh_node);
		m_btn_cancel_set_mesh_group.setOnClickListener(btn_launch_skip_this_step);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Icons are chosen on each onStart by API level, using the _png variant on API 23 and
		// below.
		if(android.os.Build.VERSION.SDK_INT>23)
			m_wizard_icon.setImageResource(R.drawable.ic_altabex_network);
		else
			m_wizard_icon.setImageResource(R.drawable.ic_altabex_network_2_png);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
