/*
 * Main family screen: it builds the header, fetches the family motto from the server and switches
 * among five tab fragments with the bottom image buttons. initView sets up the views and calls
 * initAutoTv, whose request is answered in handler with what 0. It then picks the first tab from
 * the stored "pid" and offers an update check when a network is present. onBottom resets all tab
 * icons, highlights one and calls selection, which hides every fragment created so far and adds or
 * shows the chosen one in one transaction. The static flags sign and jxRefresh are read in
 * onResume, and the back key needs two presses within two seconds to exit.
 */
package com.welrinor.pedigree;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.AutoScrollTextView;
import com.welrinor.jiapu.widget.JpAdapter;
import com.welrinor.jiapu.widget.PopWindow;
import com.welrinor.pedigee.fragment.ForumFragment;
import com.welrinor.pedigee.fragment.HallFragment;
import com.welrinor.pedigee.fragment.MapFragment;
import com.welrinor.pedigee.fragment.MemoryFragment;
import com.welrinor.pedigee.fragment.MyFragment;
import com.welrinor.pedigee.fragment.PedigreeFragment;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.NetWorkUtil;
import com.welrinor.util.PostToJson;
import com.welrinor.util.UpdateApk;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main2Activity extends BaseActivity {
	ImageView img_left, img_right;
	/**
	 * When this is 1 at onResume, the pedigree tab is reopened and reloaded, then reset to 0 so it
	 * acts only once.
	 */
	public static int sign = 0;
	public static boolean isrefresh = false;
	static boolean hasRole = false; // 判断是否有权限编辑
	/**
	 * When this is true at onResume, the motto is fetched again and the flag is cleared.
	 */
	static boolean jxRefresh = false; // 更改家训是否返回
	AutoScrollTextView autotv;
	TextView mTv;
	private ImageView bottom1, bottom2, bottom3, bottom4, bottom5;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private PedigreeFragment pedigreeFragment;
	private HallFragment hallFragment;
	private MemoryFragment memoryFragment;
	private MapFragment mapFragment;
	private MyFragment myFragment;
	private ForumFragment forumFragment;
	ProgressDialog progressDialog;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.activity_main2);
		autotv = (AutoScrollTextView) findViewById(R.id.autoTv);
		mTv = (TextView) findViewById(R.id.mTv);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/zsxs.ttf");
		mTv.setTypeface(typeFace);
		// The stored name is shown only if it has 1 to 4 characters. An empty or longer name falls
		// back to the default string resource, so a 5-character name shows the default. handler
		// applies the same rule after storing the server's name.
		if (getSharedPreferences("sp", MODE_PRIVATE).getString("ShowName", "").equals("")) {
			mTv.setText(getResources().getString(R.string.show_name));
		} else {
			if (getSharedPreferences("sp", MODE_PRIVATE).getString("ShowName", "")
					.length() > 4) {
				mTv.setText(getResources().getString(R.string.show_name));
			} else {
				mTv.setText(getSharedPreferences("sp", MODE_PRIVATE).getString("ShowName",
						""));
			}
		}
		initAutoTv();
		img_right = (ImageView) findViewById(R.id.img_right);
		img_left = (ImageView) findViewById(R.id.img_left);
		bottom1 = (ImageView) findViewById(R.id.bottom1);// 家谱
		bottom2 = (ImageView) findViewById(R.id.bottom2);// 祠堂
		bottom3 = (ImageView) findViewById(R.id.bottom3);// 论坛
		bottom4 = (ImageView) findViewById(R.id.bottom4);// 纪念
		bottom5 = (ImageView) findViewById(R.id.bottom5);// 我
		fragmentManager = getSupportFragmentManager();

		// A pid of "-1" opens the forum tab, because onBottom sends every other tab to
		// SeekFamilyActivity for that pid.
		if (preferences.getString("pid", "").equals("-1")) {
			onBottom(bottom3);
		} else {
			onBottom(bottom1);
		}
		// 检测新版本

		if (NetWorkUtil.isNetworkConnected(this)) {
			new UpdateApk(this, true, false).createDialog();
		}
		// login only reads the stored credentials and prepares pd. It neither shows the dialog nor
		// sends a request.
		login();
		ChangeSizeUtil.changeView(this, (ViewGroup) findViewById(R.id.regLay));
		ChangeSizeUtil.changeViewBigSize(this, mTv);
	}

	/**
	 * Sends sql "2" with the stored uuid as MemberShipID. The reply comes back to handler as
	 * message 0, which also dismisses this cancelable dialog.
	 */
	public void initAutoTv() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("数据处理中。。。");
		progressDialog.show();
		progressDialog.setCancelable(true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sql", "2");// 获取家训

		params.put("MemberShipID", preferences.getString("uuid", ""));
		PostToJson.links(getResources().getString(R.string.ip_url)
				+ getResources().getString(R.string.ourfamily), params,
				handler, 0);
	}

	/**
	 * Any message dismisses the progress dialog first. For what 0, the reply must be a JSON array
	 * whose first object holds JiaXun and Name. An empty array or a missing key throws
	 * JSONException, which is printed, so the scroll text and header keep their previous content.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			if (progressDialog != null)
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				try {
					JSONArray jsonArray = new JSONArray(data);
					JSONObject jso = jsonArray.getJSONObject(0);
					autotv.initScrollTextView(getWindowManager(), "家族家训："
							+ jso.getString("JiaXun"));
					autotv.starScroll();
					// The name is committed here because the checks below read ShowName back from
					// the "sp" preferences rather than from jso.
					editor.putString("ShowName", jso.getString("Name"))
							.commit();
					Typeface typeFace = Typeface.createFromAsset(getAssets(),
							"fonts/zsxs.ttf");
					mTv.setTypeface(typeFace);
					if (getSharedPreferences("sp", MODE_PRIVATE)
							.getString("ShowName", "").equals("")) {
						mTv.setText(getResources().getString(R.string.show_name));
						return;
					}
					if (getSharedPreferences("sp", MODE_PRIVATE).getString("ShowName", "")
							.length() > 4) {
						mTv.setText(getResources().getString(R.string.show_name));
					} else {
						mTv.setText(getSharedPreferences("sp", MODE_PRIVATE).getString(
								"ShowName", ""));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};

	/**
	 * With pid "-1", any tab except the forum opens SeekFamilyActivity and leaves the current tab
	 * and icons untouched. Otherwise all five icons go back to their plain images and both header
	 * images are hidden. Only the chosen tab is highlighted, and img_right is made visible only
	 * for the forum.
	 */
	public void onBottom(View v) {
		if (preferences.getString("pid", "").equals("-1")
				&& v.getId() != R.id.bottom3) {
			startActivity(new Intent(this, SeekFamilyActivity.class));
		} else {
			bottom1.setImageResource(R.drawable.bottom1);
			bottom2.setImageResource(R.drawable.bottom2);
			bottom3.setImageResource(R.drawable.bottom3);
			bottom4.setImageResource(R.drawable.bottom4);
			bottom5.setImageResource(R.drawable.bottom5);
			img_right.setVisibility(View.GONE);
			img_left.setVisibility(View.GONE);
			switch (v.getId()) {
			case R.id.bottom1:
				bottom1.setImageResource(R.drawable.bottom11);
				selection(1);
				// Runs the transaction just committed in selection right away instead of later, so
				// the pedigree fragment is already added or shown when set() may be called.
				fragmentManager.executePendingTransactions();
				if (!PedigreeFragment.isJiaPu) {
					set();
				}
				break;
			case R.id.bottom2:
				bottom2.setImageResource(R.drawable.bottom22);
				selection(2);
				break;
			case R.id.bottom3:
				img_right.setVisibility(View.VISIBLE);
				bottom3.setImageResource(R.drawable.bottom33);
				selection(3);
				break;
			case R.id.bottom4:
				bottom4.setImageResource(R.drawable.bottom44);
				selection(4);
				break;
			case R.id.bottom5:
				bottom5.setImageResource(R.drawable.bottom55);
				selection(5);
				break;
			}
		}

	}

	/**
	 * Each fragment is created and added only on its first visit and kept afterwards. Later visits
	 * show the hidden instance, so its state survives tab switches. A value outside 1 to 5 only
	 * hides everything.
	 */
	private void selection(int i) {
		fragmentTransaction = fragmentManager.beginTransaction();
		hideFragment();
		switch (i) {
		case 1:
			if (pedigreeFragment == null) {
				pedigreeFragment = new PedigreeFragment();
				fragmentTransaction.add(R.id.framelayout, pedigreeFragment);
			} else
				fragmentTransaction.show(pedigreeFragment);
			break;
		case 2:
			if (hallFragment == null) {
				hallFragment = new HallFragment();
				fragmentTransaction.add(R.id.framelayout, hallFragment);
			} else
				fragmentTransaction.show(hallFragment);
			break;
		case 3:
			if (forumFragment == null) {
				forumFragment = new ForumFragment();
				fragmentTransaction.add(R.id.framelayout, forumFragment);
			} else
				fragmentTransaction.show(forumFragment);
			break;
		case 4:
			if (memoryFragment == null) {
				memoryFragment = new MemoryFragment();
				fragmentTransaction.add(R.id.framelayout, memoryFragment);
			} else
				fragmentTransaction.show(memoryFragment);
			break;
		case 5:
			if (myFragment == null) {
				myFragment = new MyFragment();
				fragmentTransaction.add(R.id.framelayout, myFragment);
			} else
				fragmentTransaction.show(myFragment);
			break;
		}

		fragmentTransaction.commit();
	}

	/**
	 * Hides every fragment created so far in the pending transaction. The chosen one is then shown
	 * or added in that same transaction, so exactly one is visible after commit.
	 */
	private void hideFragment() {
		if (pedigreeFragment != null) {
			fragmentTransaction.hide(pedigreeFragment);
		}
		if (memoryFragment != null) {
			fragmentTransaction.hide(memoryFragment);
		}
		if (hallFragment != null) {
			fragmentTransaction.hide(hallFragment);
		}
		if (forumFragment != null) {
			fragmentTransaction.hide(forumFragment);
		}
		if (myFragment != null) {
			fragmentTransaction.hide(myFragment);
		}
	}

	public void onSet(View view) {
	}

	/**
	 * The popup is anchored to img_right, which onBottom makes visible only on the forum tab.
	 */
	public void onHelp(View view) {
		PopWindow popWindow = new PopWindow(this);
		popWindow.showPopupWindow(findViewById(R.id.img_right));

	}

	ProgressDialog pd;
	boolean progressShow;
	String username;
	String password;

	public void login() {

		username = getSharedPreferences("sp", MODE_PRIVATE).getString("username", "");
		password = getSharedPreferences("sp", MODE_PRIVATE).getString("password", "");

		progressShow = true;
		pd = new ProgressDialog(Main2Activity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
	}

	boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * The first press sets isExit and schedules a Timer that clears it after 2000 ms. A press
	 * while it is still set finishes the activity. Presses at 0 s and 1.5 s exit, but presses at 0
	 * s and 2.5 s only show the toast again.
	 */
	private void exitBy2Click() {
		// 判断2秒内是不是双击了
		if (!isExit) {
			isExit = true;
			Toast.makeText(Main2Activity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
					.show();
			// 如果2秒内不按，起定时器会执行这个TimerTask
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (sign == 1) {
			onBottom(bottom1);// 回到家谱
			if (pedigreeFragment != null) {
				pedigreeFragment.initJpByIDANDSuperID(JpAdapter.showJiaPuMemId,
						JpAdapter.showJpNum);
			}
			sign = 0;
		}
		if (jxRefresh) {
			initAutoTv();
			jxRefresh = false;
		}
	}

	Handler mHandler;

	/**
	 * Stores the handler that set() sends message 7 to.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * mHandler must have been given through setHandler first, otherwise this call fails.
	 */
	public void set() {
		mHandler.sendEmptyMessage(7);

	}
}
