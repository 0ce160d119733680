/*
 * Lists the files of a fixed log folder in a RecyclerView and lets the user go back from the
 * toolbar. The static startActivity is the entry point. init reads the folder once, so files
 * written later are not shown until the activity is recreated. While alive, the screen listens on
 * EventBus and switches to the sync recognition screen on a DownLoadResponse.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.adapter.LogListAdapter;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.edus.base.entity.DownLoadResponse;
import com.dormenix.doorscontroller.ui.activity.base.BaseActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LogListActivity extends BaseActivity {

    /**
     * Built by plain string concatenation, so LOG_PATH must end with a separator for this to point
     * inside that folder.
     */
    public static final File FILE
            = new File(Constants.LOG_PATH + "com.dormenix.edus_gate");

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, LogListActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_log_list;
    }

    @Override
    public void init() {
        // listFiles returns null if the folder does not exist or cannot be read, and that value
        // goes to the adapter as is.
        File[] files = FILE.listFiles();

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 10 pixels below every row to space the list.
                outRect.bottom = 10;
            }
        });
        LogListAdapter adapter = new LogListAdapter(this, files);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.toolbar_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.toolbar_tv)).setText(R.string.log_system);
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downLoadFaceFeature(DownLoadResponse downLoadResponse) {
        Intent recognizeTent = new Intent(this, RecognizeActivity.class);
        recognizeTent.putExtra("actionType","sync");
        startActivity(recognizeTent);
        finish();
    }
}
