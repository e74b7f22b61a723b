/*
 * Static terms screen: the clause layout under the secondary bar titled with the clause string,
 * started through launch from any Context.
 */
package org.telvirio.earthquakewarn.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.telvirio.earthquakewarn.R;

/**
 * 条款界面
 */
public class ClauseActivity extends BaseActivity {


    /**
     * 启动ClauseActivity
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ClauseActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }

    /**
     * 初始化
     */
    private void initView() {
        // Layout first, so initNavBar's setup can take effect.
        setContentView(R.layout.activity_clause);
        initNavBar(R.string.clause);
    }



}
