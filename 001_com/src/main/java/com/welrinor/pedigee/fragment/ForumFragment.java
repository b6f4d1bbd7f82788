/*
 * Forum list screen. getData posts type "Select", and the handler turns the reply into a list of
 * string maps through the static getList and shows it through the static getAdapter. Tapping a row
 * stores that row's map in the static dataMap and opens NoteActivity. The list is fetched again on
 * every onResume.
 */
package com.welrinor.pedigee.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.welrinor.pedigree.NoteActivity;
import com.welrinor.pedigree.R;
import com.welrinor.pedigree.utils.UiUtils;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.PostToJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛：帖子列表（新帖在前），点击打开 NoteActivity，所点的帖子放在 dataMap 里。
 */
public class ForumFragment extends BaseFragment {
	/** 当前打开的帖子，NoteActivity 读取。 */
	public static HashMap<String, String> dataMap;
	ListView forumLv;
	List<HashMap<String, String>> dataList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return UiUtils.inflate(R.layout.fragment_forum);
	}

	@Override
	public void initView() {
		super.initView();
		forumLv = (ListView) getActivity().findViewById(R.id.forumLv);
		forumLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// dataMap keeps pointing at this map even after the list is reloaded.
				dataMap = dataList.get(position);
				startActivity(new Intent(getActivity(), NoteActivity.class));
			}
		});
		ChangeSizeUtil.changeView(getActivity(), (ViewGroup) getActivity().findViewById(R.id.layout_forum));
	}

	/**
	 * 论坛列表 type=Select；带 userid 时只取该用户的帖子（UserNoteActivity）。
	 */
	public void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "Select");
		// Uses ip_url_fff rather than ip_url, and sends only the parameter type "Select".
		PostToJson.links(getString(R.string.ip_url_fff) + getString(R.string.forum), params, handler, 1);
	}

	/** 回复 {data:[{fid, title, contents, username, userImg, addtime, lastReUser}]} 转成列表。 */
	public static List<HashMap<String, String>> getList(String str) throws JSONException {
		// If any post lacks one of these keys, getString throws and the whole reply is dropped;
		// the handler then leaves the list as it was.
		JSONArray js = new JSONObject(str).getJSONArray("data");
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < js.length(); i++) {
			JSONObject jso = js.getJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("fid", jso.getString("fid"));
			map.put("title", jso.getString("title"));
			map.put("contents", jso.getString("contents"));
			map.put("username", jso.getString("username"));
			map.put("userImg", jso.getString("userImg"));
			map.put("addtime", jso.getString("addtime"));
			map.put("lastReUser", jso.getString("lastReUser"));
			// org.json returns the text "null" for a JSON null, so a post with no replies shows
			// 暂无回复, while lastReUser "wang" shows 最后回复：wang.
			map.put("lastRe", jso.getString("lastReUser").equals("null") ? "暂无回复" : "最后回复：" + jso.getString("lastReUser"));
			list.add(map);
		}
		return list;
	}

	public static SimpleAdapter getAdapter(Context c, List<HashMap<String, String>> list) {
		// The four keys map, in order, onto the four TextViews of forum_item.
		return new SimpleAdapter(c, list, R.layout.forum_item, new String[] { "title", "username", "addtime", "lastRe" },
				new int[] { R.id.tv_ftitle, R.id.tv_fname, R.id.tv_ftime, R.id.tv_flast });
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The toasts show the codes' meanings: 1 carries the reply text, 99 means no posts,
			// 100 a server error and 101 a network failure. Any other code is ignored.
			switch (msg.what) {
			case 1:
				try {
					dataList = getList((String) msg.obj);
					// A new adapter is built for every reply.
					forumLv.setAdapter(getAdapter(getActivity(), dataList));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 99:
				forumLv.setAdapter(null);
				Toast.makeText(getActivity(), "暂无帖子", Toast.LENGTH_SHORT).show();
				break;
			case 100:
				Toast.makeText(getActivity(), "服务器异常,请联系客服", Toast.LENGTH_LONG).show();
				break;
			case 101:
				Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// 每次回到论坛都重新取列表，新发的帖子和回复随之显示
		getData();
	}
}
