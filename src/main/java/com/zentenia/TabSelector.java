/*
 * Shows three buttons, each of which opens HomeActivity on a chosen tab. onCreate inflates the
 * tabselector layout, keeps this activity in the context field, constructs CheckData with this
 * activity, and then attaches one click listener per button.
 */
package com.zentenia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Each button opens HomeActivity with an int "Tab" extra (0 special, 1 market, 2 person) and then
 * finishes this activity, so Back does not come back to this screen.
 */
public class TabSelector extends BaseActivityGroup {

	Context context;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		try {

			setContentView(R.layout.tabselector );
			context = this;
			// The CheckData instance is not kept; only its construction with this activity happens
			// here.
			new CheckData(this);


			// The three listeners differ only in the int placed under "Tab". HomeActivity must
			// read the same key and values for the right tab to open.
			findViewById(R.id.tabspecial).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(TabSelector.this, HomeActivity.class);
					intent.putExtra("Tab", 0);
					startActivity(intent);
					TabSelector.this.finish();
				}
			});

			findViewById(R.id.tabmarket).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(TabSelector.this, HomeActivity.class);
					intent.putExtra("Tab",1);
					startActivity(intent);
					TabSelector.this.finish();
				}
			});
			
			findViewById(R.id.tabperson).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(TabSelector.this, HomeActivity.class);
					intent.putExtra("Tab",2);
					startActivity(intent);
					TabSelector.this.finish();
				}
			});
		

		} catch (Exception ex) {
		}
	}
}
