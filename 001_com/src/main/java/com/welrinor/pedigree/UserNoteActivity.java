/*
 * Lists the logged-in user's own posts and opens one when it is tapped. onResume asks for them
 * again each time the screen comes back, using the "uuid" from the "sp" preferences as userid. The
 * handler turns the reply into dataList with ForumFragment's helpers and sets the list adapter.
 * The click listener and the handler share dataList.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welrinor.pedigee.fragment.ForumFragment;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.PostToJson;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 我的帖子：登录用户自己发的帖子，点击打开 NoteActivity。
 */
public class UserNoteActivity extends Activity {
	ListView lv;
	List<HashMap<String, String>> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_note);
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row goes to NoteActivity through the static ForumFragment.dataMap.
				// The intent carries no extras, so the field must be set before startActivity.
				ForumFragment.dataMap = dataList.get(position);
				startActivity(new Intent(UserNoteActivity.this, NoteActivity.class));
			}
		});
		ChangeSizeUtil.changeView(this, (ViewGroup) findViewById(R.id.regLay));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The posts are loaded in onResume, not onCreate, so the list is rebuilt each time the
		// user comes back from NoteActivity.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "Select");
		params.put("userid", getSharedPreferences("sp", MODE_PRIVATE).getString("uuid", ""));
		PostToJson.links(getString(R.string.ip_url_fff) + getString(R.string.forum), params, handler, 1);
	}

	public void onBack(View v) {
		finish();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					dataList = ForumFragment.getList((String) msg.obj);
					lv.setAdapter(ForumFragment.getAdapter(UserNoteActivity.this, dataList));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 99:
				// Code 99 clears the adapter, so posts from an earlier load do not stay on screen.
				lv.setAdapter(null);
				Toast.makeText(UserNoteActivity.this, "暂无帖子", Toast.LENGTH_SHORT).show();
				break;
			case 100:
				Toast.makeText(UserNoteActivity.this, "服务器异常,请联系客服", Toast.LENGTH_LONG).show();
				break;
			case 101:
				Toast.makeText(UserNoteActivity.this, "请检查网络连接", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
