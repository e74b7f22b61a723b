package org.telvirio.earthquakewarn.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.ui.fragment.BulletinFragment;

public class EarthquakeBulletinActivity extends BaseActivity {

    /**
     * 启动EarthquakeBulletinActivity
     */
    public static void launch(Context context) {
        // Takes no extras. The screen's content comes entirely from the fragment.
        Intent intent = new Intent(context, EarthquakeBulletinActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earthquake_bulletin);
        initNavBar(R.string.earthquake_bulletin);

        // setContentView must come first so fl_manager exists. BulletinFragment supplies all of
        // the list content; a recreated screen gets it back from the saved state.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fl_manager, new BulletinFragment()).commit();

    }
}
