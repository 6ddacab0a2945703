/*
 * Lets the player pick one of several roles and log in with it. id, name, grade and sex are static
 * lists shared with whoever fills them, and the selection state lives in the adapter's static
 * isClicks list. Tapping a row marks only that row and remembers its index. The login button
 * stores the chosen role id in mergeData and passes the intent's gameid, openids, sessionid and
 * bGuest extras, with that role id, to FitfunSDK.loginCallbackHandle before closing the screen.
 * The return button only closes the screen.
 */
package com.plugin.fitfun.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyletix.utils.ResourceUtil;
import com.plugin.fitfun.FitfunSDK;
import com.plugin.fitfun.adapter.mergeInterfaceAdapter;
import com.plugin.fitfun.bean.mergeData;
import com.plugin.language.dynamicSetLanguage;

import java.util.ArrayList;
import java.util.List;

/**
 * 多角色选择界面:点选一行后登录该角色,返回则关闭
 */
public class merge_Activity extends AppCompatActivity {
    public static List<String> id = new ArrayList<String>();
    public static List<String> name = new ArrayList<String>();
    public static List<String> grade = new ArrayList<String>();
    public static List<String> sex = new ArrayList<String>();

    /**
     * This is the index of the selected row and stays -1 until a row is tapped; while it is -1 the
     * login button does nothing.
     */
    private int chosen = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "merge_activity"));
        // Declared final so that the login listener can read the login data carried by the intent
        // that opened this screen.
        final Bundle extras = getIntent().getExtras();

        TextView title = (TextView) findViewById(ResourceUtil.getId(this, "merge_title"));
        title.setText(dynamicSetLanguage.stringFormat(this, "role_page"));

        final mergeInterfaceAdapter adapter = new mergeInterfaceAdapter();
        adapter.setOnItemClickListener(new mergeInterfaceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The tapped position becomes true and every other entry false, so at most one row
                // is selected; for example, tapping 2 in a list of four gives false, false, true,
                // false.
                for (int i = 0; i < mergeInterfaceAdapter.isClicks.size(); i++) {
                    mergeInterfaceAdapter.isClicks.set(i, i == position);
                }
                chosen = position;
                // Redraws every row, so the highlight on the previously selected row clears as
                // well.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        });
        RecyclerView list = (RecyclerView) findViewById(ResourceUtil.getId(this, "merge_list"));
        list.setAdapter(adapter);

        Button login = (Button) findViewById(ResourceUtil.getId(this, "merge_login"));
        login.setText(dynamicSetLanguage.stringFormat(this, "loginGame"));
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chosen < 0) {
                    return;
                }
                // chosen indexes the static id list, so id must hold an entry at every position
                // the list shows, or get throws.
                String roleid = id.get(chosen);
                mergeData.getInstance().setRoleId(roleid);
                Log.i("FitfunSDK", "选择角色登录,roleId=" + roleid);
                FitfunSDK.getInstance().loginCallbackHandle(extras.getString("gameid"), extras.getString("openids"),
                        extras.getString("sessionid"), extras.getBoolean("bGuest"), roleid);
                // Closing after the hand-off means the screen can deliver only one login.
                finish();
            }
        });

        Button back = (Button) findViewById(ResourceUtil.getId(this, "merge_return"));
        back.setText(dynamicSetLanguage.stringFormat(this, "Return"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
