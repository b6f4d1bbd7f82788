/*
 * Loads the whole tree for the current family and JpNum in one request, and JpAdapter draws it
 * into jiaPuLayoutView. Tapping a member writes its ID and JpNum into JpAdapter's static fields,
 * sets Main2Activity.sign to 1 and finishes. The screen that opened this one reads those statics.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrinor.jiapu.model.JiaPuMember;
import com.welrinor.jiapu.model.JiaPuTemp;
import com.welrinor.jiapu.widget.JiaPuLayoutView;
import com.welrinor.jiapu.widget.JpAdapter;
import com.welrinor.jiapu.widget.JpItemClickListener;
import com.welrinor.util.MyHandler;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 完整家谱：当前家谱的全部世代，点击成员回到家谱图并定位到该成员
 */
public class AllJiapuActivity extends Activity {
	MyProDialog dialog;
	JpAdapter jpAdapter;
	JiaPuLayoutView jiaPuLayoutView;
	TextView tv;

	Handler handler = new MyHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String obj = (String) msg.obj;
			switch (msg.what) {
			case 1:
				try {
					jpAdapter = new JpAdapter(AllJiapuActivity.this, jiaPuLayoutView, new JSONArray(obj),
							getString(R.string.ip_url) + "ASHX/UploadImg/" + getSharedPreferences("sp", MODE_PRIVATE).getString("pid", "") + "/", tv);
					jpAdapter.setImg(true);
					// The cast on null selects which initJpView overload is called.
					jpAdapter.initJpView((ImageView) null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 99:
				// No tree data: only the message is shown and nothing is drawn.
				tv.setText("暂无家谱数据");
				break;
			default:
				break;
			}
			dialog.dimissDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alljiapu);
		dialog = new MyProDialog(this);
		tv = (TextView) findViewById(R.id.tv_all);
		jiaPuLayoutView = (JiaPuLayoutView) findViewById(R.id.jiapuView);
		jiaPuLayoutView.setOnJpItemClickListener(onJpItemClickListener);
		dialog.showDialog();
		// 不传BeforeWhat，获取完整图谱
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sql", "2");
		// Reads JpNum from the static JpAdapter.showJpNum, so that value must be set before this
		// page starts.
		params.put("JpNum", JpAdapter.showJpNum);
		params.put("OurFamilyId", getSharedPreferences("sp", MODE_PRIVATE).getString("pid", ""));
		PostToJson.links(getString(R.string.ip_url) + getString(R.string.family), params, handler, 1);
	}

	JpItemClickListener onJpItemClickListener = new JpItemClickListener() {
		@Override
		public void onItemClick(Vector<JiaPuTemp> vectorJiaPuTemp, Vector<JiaPuMember> vectorJiaPuTreePoint, int motionPosition) {
			// A position past the end of the members vector is ignored and the page stays open.
			if (motionPosition < vectorJiaPuTreePoint.size()) {
				JpAdapter.showJiaPuMemId = vectorJiaPuTreePoint.get(motionPosition).getID();
				JpAdapter.showJpNum = vectorJiaPuTreePoint.get(motionPosition).getJpNum();
				Main2Activity.sign = 1;
				finish();
			}
		}
	};
}
