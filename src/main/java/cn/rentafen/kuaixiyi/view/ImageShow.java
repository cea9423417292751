/*
 * Full-screen viewer that pages through the shared ShopPicShowList.mPicList, starting at the index
 * passed in the "pos" extra. It finishes itself when an "action.finish" broadcast arrives, through
 * a receiver registered in onCreate and unregistered in onDestroy.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.adapter.ShowImageAdapter;
import cn.rentafen.kuaixiyi.myview.ViewFlow;

public class ImageShow extends Activity {

    private ViewFlow mViewFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_show);
        mViewFlow = (ViewFlow) findViewById(R.id.show_viewflow);
        // If the extra is missing, the viewer starts at index 0.
        int pos = getIntent().getIntExtra("pos", 0);
        Log.i("lihe", "" + pos);
        // 注册关闭页面的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.finish");
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        // The adapter and the start position are set only when the shared list has pictures, so an
        // empty list leaves the viewer blank.
        if (ShopPicShowList.mPicList.size() > 0) {
            mViewFlow.setAdapter(new ShowImageAdapter(ImageShow.this, ShopPicShowList.mPicList, pos));
            mViewFlow.setSelection(pos);
        }
    }

    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.finish")) {
                ImageShow.this.finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate.
        unregisterReceiver(mRefreshBroadcastReceiver);
    }

}
