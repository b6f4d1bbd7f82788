/*
 * Lists pending requests: join-family applications in family mode, friend requests otherwise. When
 * the activity is opened with the extra "jsa", it lists the JSON array carried in that extra and
 * sends no query. Both paths end in setLv, which turns each JSON object into a string map for
 * NewFriendsMsgAdapter.
 */
package cc.hx.used;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welrinor.pedigree.R;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.MyHandler;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.StaticString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请与通知：家族模式（StaticString.isFamily）列出入族申请，否则列出好友请求；同意与拒绝由
 * NewFriendsMsgAdapter 完成。Second2Service 的通知带着入族申请的 JSON（extra "jsa"）打开本页。
 */
public class NewFriendsMsgActivity extends Activity {
	Context context;
	MyProDialog dialog;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
		context = this;
		dialog = new MyProDialog(context);
		TextView titletv = (TextView) findViewById(R.id.title_tv);
		titletv.setText(getString(R.string.Application_and_notify));
		listView = (ListView) findViewById(R.id.list);
		if (getIntent().hasExtra("jsa")) {
			// 通知里的是入族申请
			StaticString.isFamily = true;
			// The static flag stays set after this page closes, so later pages that read
			// StaticString.isFamily, such as MainActivity, also run in family mode.
			setLv(getIntent().getStringExtra("jsa"));
		} else {
			query();
		}
		ChangeSizeUtil.changeView(context, (ViewGroup) findViewById(R.id.regLay));
		ChangeSizeUtil.changeTitleSize(context, titletv);
	}

	public void onTitle(View v) {
		finish();
	}

	public void query() {
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		if (StaticString.isFamily) {
			params.put("sql", "7");// 申请数据
			// Applications are looked up by the family id "pid"; friend requests are looked up by
			// this user's "uuid".
			params.put("ToOurFamilyId", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid", ""));
			PostToJson.links(getString(R.string.ip_url) + getString(R.string.ourmember),
					params, handler, 1);
		} else {
			params.put("sql", "4");// 好友请求
			params.put("FriendTo", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
			PostToJson.links(getString(R.string.ip_url) + getString(R.string.friends),
					params, handler, 1);
		}
	}

	Handler handler = new MyHandler(this) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				setLv((String) msg.obj);
				break;
			case 99:
				// With no requests the list is emptied rather than left showing earlier rows.
				listView.setAdapter(null);
				break;
			default:
				break;
			}
			// Dismissed after every reply code, including codes not handled above.
			dialog.dimissDialog();
		}
	};

	public void setLv(String obj) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray jsa = new JSONArray(obj);
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject jso = jsa.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				// Copies every key of the object as a string, so the adapter sees whatever fields
				// the server sends.
				Iterator<String> keys = jso.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, jso.getString(key));
				}
				list.add(map);
			}
		} catch (JSONException e) {
			// On a parse error the maps built so far are still shown.
			e.printStackTrace();
		}
		listView.setAdapter(new NewFriendsMsgAdapter(context, 1, list));
	}
}
