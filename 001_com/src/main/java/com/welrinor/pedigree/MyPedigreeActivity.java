/*
 * Shows the family tree for the member id saved under "uuid" in the "sp" preferences. init_Jp
 * posts a request with sql=2 through PostToJson, tagged with what=4. The handler then builds a
 * JpAdapter from the returned JSON array and draws the tree into jiaPuLayoutView. Tapping a member
 * either opens MyJiapuActivity directly (role "2") or offers view, add and delete choices; a
 * delete posts sql=4 with what=5, and that reply reloads the tree. Every request shows dialog
 * first, and handleMessage dismisses it after whichever case ran.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.jiapu.MyJiapuActivity;
import com.welrinor.jiapu.model.JiaPuMember;
import com.welrinor.jiapu.model.JiaPuTemp;
import com.welrinor.jiapu.widget.JiaPuLayoutView;
import com.welrinor.jiapu.widget.JpAdapter;
import com.welrinor.jiapu.widget.JpItemClickListener;
import com.welrinor.util.MyHandler;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.StaticString;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 显示家谱界面
 * 
 * 
 */
public class MyPedigreeActivity extends Activity {
	MyProDialog dialog;
	Context c;
	JpAdapter jpAdapter;
	EditText et_name;
	// 显示家谱的布局

	protected JiaPuLayoutView jiaPuLayoutView;
	ImageView addButton;
	
	boolean isImg = true;//标识是否显示图片

	/**
	 * Dispatches replies by msg.what, which is the code each caller passed to PostToJson.links, so
	 * a new request needs a code that does not collide with the cases below.
	 */
	Handler handler = new MyHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--------------" + msg.what);

			String obj = (String) msg.obj;
			switch (msg.what) {
			// A reply that parses as an integer counts as success: the activity finishes and
			// starts a fresh copy of itself, which reloads the tree from onCreate. Any other text
			// is shown as the error.
			case 1:
				try {
					Integer.parseInt((String) msg.obj);
					Toast.makeText(c, "操作成功", 2).show();
					finish();
					startActivity(new Intent(c,MyPedigreeActivity.class));
					

				} catch (NumberFormatException e) {
					Toast.makeText(c, (String) msg.obj, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					JSONArray jsa = new JSONArray(obj);
					for (int i = 0; i < jsa.length(); i++) {
						jsa.getJSONObject(i);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// The image base URL is ip_url + "ASHX/UploadImg/" + uuid + "/". setImg must run
			// before initJpView so the currently chosen display mode applies to this draw.
			case 4:
				try {

					jpAdapter = new JpAdapter(MyPedigreeActivity.this,
							jiaPuLayoutView, new JSONArray(obj),getString(R.string.ip_url)+"ASHX/UploadImg/"+getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", "")+"/");
					jpAdapter.setImg(isImg);
					jpAdapter.initJpView(addButton);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Reply to deleteJiaPuMember: the server text is shown, then the tree is fetched again
			// so the removed member disappears.
			case 5:
				Toast.makeText(c, obj, Toast.LENGTH_SHORT).show();
				init_Jp();
				break;
			// what 99 with arg1 4 belongs to the tree request: the add button is shown and any old
			// tree views are removed, leaving an empty screen with only "add".
			case 99:
				if(msg.arg1==4){
					addButton.setVisibility(View.VISIBLE);
					jiaPuLayoutView.removeAllViews();
				}
				break;
			default:
				break;
			}
			// Runs for every message, including unmatched codes, so the dialog opened by init_Jp
			// or deleteJiaPuMember is always closed.
			dialog.dimissDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// c and dialog are assigned before init_Jp, because init_Jp shows dialog and the handler
		// toasts through c.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypedigree);
		c = this;
		dialog=new MyProDialog(c);

		TextView titletv = (TextView) findViewById(R.id.title_tv);
		TextView title_left = (TextView) findViewById(R.id.title_left);
		TextView title_rigth = (TextView) findViewById(R.id.title_right);
		titletv.setText("我的家族");

		init_Jp();
	}
	
	/**
	 * 中间图片刷新按钮
	 * @param v
	 */
	public void onRefreshJp(View v){
		// Choice 0 selects the plain layout (isImg false) and choice 1 the picture layout; the
		// tree is then reloaded so the new mode takes effect.
		String [] str={"传统模式","图文模式"};
		new AlertDialog.Builder(this).setItems(str, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					isImg=false;
					break;
				case 1:
					isImg=true;
					break;
				default:
					break;
				}
				init_Jp();
			}
		}).setTitle("选择家谱展示模式").create().show();
		
	}

	/**
	 * 增加
	 * 
	 * @param v
	 */
	public void onAddJp(View v) {
		// Request code 1; onActivityResult tests only the result code, so any launched activity
		// returning result 1 triggers a reload.
		startActivityForResult(new Intent(this, MyJiapuActivity.class), 1);
	}

	/**
	 * 搜索按钮
	 */
	public void onSeekJp(View v) {
		Toast.makeText(this, "搜索", 2).show();
		final EditText et = new EditText(this);
		new AlertDialog.Builder(this).setTitle("搜索").setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Looks the views up again on each call, so it is safe to call repeatedly from the handler,
	 * onResume and onActivityResult. With no saved uuid, MemberShipID is sent as an empty string.
	 */
	private void init_Jp() {
		addButton = (ImageView) findViewById(R.id.addJiapu);
		jiaPuLayoutView = (JiaPuLayoutView) findViewById(R.id.jiapuView);
		jiaPuLayoutView.setOnJpItemClickListener(onJpItemClickListener);
		dialog.showDialog();
		HashMap<String , String >params=new HashMap<String, String>();
		params.put("sql", "2");
		params.put("MemberShipID", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
		PostToJson.links(getString(R.string.ip_url)+getString(R.string.myfamily), params, handler, 4);
	}

	/**
	 * 标题点击事件
	 */
	public void onTitle(View v) {
		v.getId();
	}

	public void onClick(View v) {
	}

	/**
	 * 家谱成员点击事件
	 */
	JpItemClickListener onJpItemClickListener = new JpItemClickListener() {

		@Override
		public void onItemClick(final Vector<JiaPuTemp> vectorJiaPuTemp,
				final Vector<JiaPuMember> vectorJiaPuTreePoint,
				final int motionPosition) {

			// Taps whose position lies beyond vectorJiaPuTemp are ignored, since both vectors are
			// indexed by the same position.
			if (motionPosition < vectorJiaPuTemp.size()) {
				// Role "2" skips the menu and opens the edit screen with flag 0, the same flag as
				// the menu's first choice.
				if(getSharedPreferences("sp", Context.MODE_PRIVATE).getString("role", "").equals("2"))
				{
				Intent intent = new Intent(MyPedigreeActivity.this,
						MyJiapuActivity.class);
				intent.putExtra("flag", 0);
				intent.putExtra("row", vectorJiaPuTemp.get(motionPosition)
						.getHang());
				intent.putExtra("jp", vectorJiaPuTreePoint.get(motionPosition));
				startActivity(intent);
				}else{
					new AlertDialog.Builder(MyPedigreeActivity.this)
							.setTitle("当前选择的是："+ vectorJiaPuTreePoint.get(motionPosition).getName())
							.setItems(
									new String[] { motionPosition + "查看或修改信息",
											"向右添加", "向下一行添加",
											"删除"+vectorJiaPuTreePoint.get(motionPosition).getName() },
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {

											// A member is deleted only if the next entry in
											// vectorJiaPuTemp has a different lie value; otherwise
											// the user is told to delete the children first. For
											// example, entries at positions 3 and 4 both with lie
											// 2 block deleting position 3. The member whose index
											// equals the last entry's index has no following entry
											// and is deleted directly.
											if (which == 3) {// 删除逻辑
												if (vectorJiaPuTemp.get(motionPosition)
														.getIndex() != vectorJiaPuTemp
														.get(vectorJiaPuTemp.size() - 1)
														.getIndex()) {
													if (vectorJiaPuTemp.get(motionPosition)
															.getLie() != vectorJiaPuTemp
															.get(motionPosition + 1)
															.getLie()) {
														deleteJiaPuMember( vectorJiaPuTreePoint
																.get(motionPosition)
																.getID());
													} else {
														Toast.makeText(
																MyPedigreeActivity.this,
																"请先删除他的孩子", Toast.LENGTH_SHORT)
																.show();
													}
												} else {
													if (vectorJiaPuTemp.get(motionPosition)
															.getIndex() == vectorJiaPuTemp
															.get(vectorJiaPuTemp.size() - 1)
															.getIndex()) {
														deleteJiaPuMember( vectorJiaPuTreePoint
																.get(motionPosition)
																.getID());
													}
												}
											} else {

												// which 0, 1 or 2 is passed through as flag
												// (view/edit, add to the right, add on the next
												// row), together with the row (getHang) and the
												// member object.
												Intent intent = new Intent(
														MyPedigreeActivity.this,
														MyJiapuActivity.class);
												intent.putExtra("flag", which);
												intent.putExtra("row", vectorJiaPuTemp
														.get(motionPosition).getHang());
												intent.putExtra("jp",
														vectorJiaPuTreePoint.get(motionPosition));
												startActivity(intent);

											}
										}
									}).create().show();
				}
			}

		}
	};
	
	
	/**
	 * 删除家谱成员
	 * @param id
	 */
	public void deleteJiaPuMember(String id){
		// Posts sql=4 with the member ID; the reply arrives as what 5, which reloads the tree.
		dialog.showDialog();
		HashMap<String , String >params=new HashMap<String, String>();
		params.put("sql", "4");
		params.put("ID", id);
		PostToJson.links(getString(R.string.ip_url)+getString(R.string.myfamily), params, handler, 5);
		
	}


	public void handler() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (StaticString.isRefresh) {
			// The flag is cleared before reloading, so one request from another screen causes
			// exactly one refresh.
			StaticString.isRefresh = false;
			init_Jp();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			init_Jp();
		}
	}

}
