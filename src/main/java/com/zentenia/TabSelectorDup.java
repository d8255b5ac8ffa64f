/*
 * Uses the same tabselector layout and button ids as TabSelector, but sends different "Tab"
 * values. The special button sends 2, market sends 1 and person sends 0. Unlike TabSelector, it
 * constructs no CheckData. Each click starts HomeActivity and then finishes this activity, so Back
 * does not return here.
 */
package com.zentenia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class TabSelectorDup extends BaseActivityGroup {

	Context context;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		try {

			setContentView(R.layout.tabselector );
			context = this;


			// The special button sends 2 here, where TabSelector sends 0 for the same button.
			findViewById(R.id.tabspecial).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(TabSelectorDup.this, HomeActivity.class);
					intent.putExtra("Tab", 2);
					startActivity(intent);
					TabSelectorDup.this.finish();
				}
			});

			findViewById(R.id.tabmarket).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(TabSelectorDup.this, HomeActivity.class);
					intent.putExtra("Tab",1);
					startActivity(intent);
					TabSelectorDup.this.finish();
				}
			});
			
			findViewById(R.id.tabperson).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(TabSelectorDup.this, HomeActivity.class);
					intent.putExtra("Tab",0);
					startActivity(intent);
					TabSelectorDup.this.finish();
				}
			});
		

		} catch (Exception ex) {
		}
	}
}
