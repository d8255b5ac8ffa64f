/*
 * Builds the settings screen: a back control, a toggle bound to the notification preference kept
 * by Utility, and a button that opens User_DataFragment. The toggle listener writes each change
 * through Utility.setNotify. The button pushes the new fragment onto MoreActivity.MFragmentStack,
 * hiding whichever fragment is on top.
 */
package com.zentenia.fragments;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zentenia.C;
import com.zentenia.ContentUpdater;
import com.zentenia.DatabaseHelper;
import com.zentenia.MoreActivity;
import com.zentenia.R;
import com.zentenia.utility.Utility;

public class Settings extends Fragment {

    private Activity act;
    View rootView;

    //Contents DB
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    private ContentUpdater updater;

    private ToggleButton tbNotif;
    private Button btn_reactivate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        act = getActivity();
        rootView = inflater.inflate(R.layout.settings, container, false);
        ((RelativeLayout) rootView.findViewById(R.id.lnBack)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                act.onBackPressed();
            }
        });

        ((TextView)rootView.findViewById(R.id.tv_header)).setText(getString(R.string.settings));
        tbNotif = (ToggleButton) rootView.findViewById(R.id.tbNotif);
        // The listener is attached before setChecked below. Restoring the cached value therefore
        // fires it whenever that value differs from the toggle's initial state, writing the same
        // value back through setNotify.
        tbNotif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                new Utility().setNotify(act, isChecked);
            }
        });
        // The toggle starts from the value returned by getCachedNotify, so the screen shows the
        // stored setting each time the view is created.
        tbNotif.setChecked(new Utility().getCachedNotify(act));


        btn_reactivate = (Button) rootView.findViewById(R.id.btn_reactivate);
        btn_reactivate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    Bundle data = new Bundle();
                    // User_DataFragment receives Type = 3 in its arguments. It is added over the
                    // hidden fragment inside simple_fragment, and the instance added is the one
                    // returned by push.
                    data.putInt("Type", 3);
                    User_DataFragment fragment = new User_DataFragment();
                    fragment.setArguments(data);

                    Fragment visibleFragment = MoreActivity.MFragmentStack.peek();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    if (visibleFragment != null) {
                        ft.hide(visibleFragment);
                    }
                    ft.add(R.id.simple_fragment, MoreActivity.MFragmentStack.push(fragment));
                    ft.commit();
                } catch (Exception e) {
                    // A failure while building the transaction is logged under C.TAG and the
                    // screen stays unchanged.
                    Log.e(C.TAG, "An exception was thrown", e);
                }
            }
        });

        return rootView;

    }


}
