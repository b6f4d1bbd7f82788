/*
 * Shows the contact list for the signed-in user: family members when StaticString.isFamily is
 * true, friends otherwise. Each onResume posts a query, and its JSON reply reaches the handler,
 * which rebuilds userlist and sets a fresh adapter. The click listener reads the same userlist by
 * position. The first row may be a fixed "item_new_friends" entry that opens
 * NewFriendsMsgActivity, which moves every server row down one position. The mode flag, the family
 * id "pid", the user id "uuid" and the role all come from the shared "sp" preferences.
 */
package cc.hx.used;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welrinor.pedigree.PersonActivity;
import com.welrinor.pedigree.R;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.MyHandler;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.StaticString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录：StaticString.isFamily 为 true 时是家族成员列表，否则是好友列表。首行"申请与通知"打开
 * NewFriendsMsgActivity，其余行打开 PersonActivity 显示该成员或好友。
 */
public class MainActivity extends Activity {
	Context context;
	MyProDialog dialog;
	ListView lv;
	/**
	 * processContactsAndGroups rebuilds this list on every reply. Both the adapter and the click
	 * listener index into it, so its order must match the rows on screen.
	 */
	List<User> userlist = new ArrayList<User>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);
		context = this;
		dialog = new MyProDialog(context);
		TextView titletv = (TextView) findViewById(R.id.title_tv);
		titletv.setText(StaticString.isFamily ? "家族成员" : "我的好友");
		lv = (ListView) findViewById(R.id.list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				User user = userlist.get(position);
				// The username "item_new_friends" marks the fixed first row; any row with that
				// username opens the notifications page instead of a profile.
				if (user.getUsername().equals("item_new_friends")) {
					startActivity(new Intent(context, NewFriendsMsgActivity.class));
				} else {
					Intent intent = new Intent(context, PersonActivity.class);
					intent.putExtra("username", user.getUsername());
					// avatar carries the Role value, which is set only in family mode, so
					// PersonActivity receives it as "role". In friend mode role, membershipid and
					// familyname are all null.
					intent.putExtra("role", user.getAvatar());
					intent.putExtra("membershipid", user.getMembershipid());
					intent.putExtra("nickname", user.getNick());
					intent.putExtra("familyname", user.getFamilyname());
					startActivity(intent);
				}
			}
		});
		ChangeSizeUtil.changeView(context, (ViewGroup) findViewById(R.id.regLay));
		ChangeSizeUtil.changeTitleSize(context, titletv);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到列表都重新获取，踢出、删除好友、同意申请后列表随之更新
		getStaffData();
	}

	public void onTitle(View v) {
		finish();
	}

	/**
	 * 获取联系人列表：isFamily 为 true 时获取家族成员列表，否则获取好友列表
	 */
	public void getStaffData() {
		// The handler dismisses this dialog after whatever message comes back, including codes it
		// does not handle.
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		String path = getString(R.string.ip_url) + getString(R.string.friends);
		if (StaticString.isFamily) {
			path = getString(R.string.ip_url) + getString(R.string.ourmember);
			params.put("sql", "3");
			// Family mode sends sql "3" with the family id; friend mode sends sql "1" with this
			// user's uuid. Both replies are parsed as one JSON array.
			params.put("OurFamilyId", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid", ""));
		} else {
			// 查询好友
			params.put("sql", "1");
			params.put("MID", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
		}
		PostToJson.links(path, params, handler, 1);
	}

	Handler handler = new MyHandler(this) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				processContactsAndGroups((String) msg.obj);
				break;
			case 99:// 没有成员或好友
				// No data is treated as an empty array, so the list still shows the "申请与通知" row
				// where it applies.
				processContactsAndGroups("[]");
				break;
			default:
				break;
			}
			dialog.dimissDialog();
		}
	};

	private void processContactsAndGroups(String obj) {
		// Cleared first so that repeated onResume queries do not stack duplicate rows.
		userlist.clear();
		// 添加user"申请与通知"：家族成员列表中普通成员（role 2）没有这一项
		if (!(getSharedPreferences("sp", Context.MODE_PRIVATE).getString("role", "").equals("2") && StaticString.isFamily)) {
			User newFriends = new User();
			newFriends.setUsername("item_new_friends");
			newFriends.setNick(getResources().getString(R.string.Application_and_notify));
			userlist.add(newFriends);
		}
		try {
			JSONArray jarray = new JSONArray(obj);
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jso = jarray.getJSONObject(i);
				String name = jso.getString("NickName");
				// An empty NickName falls back to Account: {"NickName":"","Account":"li01"} is
				// shown as "li01".
				if (name.equals("")) {
					name = jso.getString("Account");
				}
				User user = new User();
				user.setUsername(jso.getString("Account"));
				user.setNick(name);
				if (StaticString.isFamily) {
					user.setMembershipid(jso.getString("MemberShipID"));
					user.setFamilyname(jso.getString("Name"));
					user.setAvatar(jso.getString("Role"));
				}
				userlist.add(user);
			}
		} catch (JSONException e) {
			// A parse error keeps the rows parsed so far, and the adapter below is still set.
			e.printStackTrace();
		}
		// A new adapter is built on each reply instead of calling notifyDataSetChanged.
		lv.setAdapter(new LvAdapter());
	}

	class LvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userlist.size();
		}

		@Override
		public Object getItem(int position) {
			return userlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and ignores convertView, so role text set for one
			// row cannot carry over to another.
			View view = LayoutInflater.from(context).inflate(R.layout.row_contact, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView role = (TextView) view.findViewById(R.id.role_tv);
			User user = userlist.get(position);
			name.setText(user.getNick());
			// Role "0" shows 族长 and "1" shows 管理员. Other roles, and every friend row, leave
			// role_tv as the layout defines it.
			if (StaticString.isFamily && "0".equals(user.getAvatar())) {
				role.setText("族长");
			} else if (StaticString.isFamily && "1".equals(user.getAvatar())) {
				role.setText("管理员");
			}
			return view;
		}
	}
}
