/*
 * Shows a family tree inside Main2Activity and lets the user move around it, switch how it is
 * drawn, and share an invitation image to WeChat. Each loader posts parameters through PostToJson
 * with its own code, and the one shared handler uses that code to choose how to parse the JSON
 * reply. Tree replies are handed to a new JpAdapter, which fills the JiaPuLayoutView. The current
 * tree is tracked in the static JpAdapter.showJpNum and JpAdapter.showJiaPuMemId fields, the
 * static isJiaPu flag and the saved "DW" preference. initView reads these to decide which tree to
 * load first.
 */
package com.welrinor.pedigee.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.jiapu.CountActivity;
import com.welrinor.jiapu.JiapuActivity;
import com.welrinor.jiapu.JiapuInfoActivity;
import com.welrinor.jiapu.model.JiaPuMember;
import com.welrinor.jiapu.model.JiaPuTemp;
import com.welrinor.jiapu.widget.JiaPuLayoutView;
import com.welrinor.jiapu.widget.JpAdapter;
import com.welrinor.jiapu.widget.JpItemClickListener;
import com.welrinor.pedigree.AllJiapuActivity;
import com.welrinor.pedigree.FamilyInfosActivity;
import com.welrinor.pedigree.Main2Activity;
import com.welrinor.pedigree.PlateActivity;
import com.welrinor.pedigree.R;
import com.welrinor.pedigree.utils.UiUtils;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for five views: the menu, search, add, mode and share buttons.
 */
public class PedigreeFragment extends BaseFragment implements  View.OnClickListener{

	public int BeforeWhat = 5;//获取几代图谱
	JpAdapter jpAdapter;
	JiaPuLayoutView jiaPuLayoutView;
	ImageView addButton,addJiapu,img_cx,img_zz;
	/**
	 * One progress dialog is reused by every request. Each loader replaces it, and the handler
	 * dismisses whichever one is current when any reply arrives.
	 */
	ProgressDialog jpDialog;
	private String nickname, dWString;
	/**
	 * Flipped by menu item 1. It takes effect only when a tree reply builds a new adapter and
	 * calls jpAdapter.setImg.
	 */
	boolean isImg = true;//判断是否是画图的方式
	TextView tvs,tv;
	Button btn_dian;
	ImageView btn_fen;
	Main2Activity mActivity;
	int width;//屏幕尺寸
	int height;
	PopupWindow pop;
	Uri imageUri;//要分享的图片的路径
	private LinearLayout layout_wx;//微信好友布局
	private LinearLayout layout_friend;//朋友圈布局

	/**
	 * Because the field is static, its value outlives this fragment instance. initView reads it
	 * before any reply arrives, so the mode left by an earlier instance decides btn_dian's first
	 * visibility.
	 */
	public static boolean isJiaPu = true;//判断是否是家谱模式
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return UiUtils.inflate(R.layout.fragment_pedigee);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a Main2Activity, or this cast throws. Once the handler is passed in,
		// that activity can post messages into the same switch the replies use.
		mActivity= (Main2Activity) activity;
		mActivity.setHandler(handler);
	}

	@Override
	public void initView(){
		super.initView();
		// Sent before anything else, so its reply (code 0) can save JiaPuRole while the tree is
		// still loading.
		getJiaPuRole();//获取家谱角色

		tvs= (TextView) getActivity().findViewById(R.id.tvs_s);
		tv= (TextView) getActivity().findViewById(R.id.tv_v);
		btn_dian= (Button) getActivity().findViewById(R.id.btn_dian);
		btn_fen= (ImageView) getActivity().findViewById(R.id.btn_fen);
		btn_dian.setOnClickListener(this);
		btn_fen.setOnClickListener(this);
		// Role "0" always gets btn_dian. Any other role sees it only outside family-tree mode.
		if (preferences.getString("role", "").equals("0")) {
			btn_dian.setVisibility(View.VISIBLE);
		}else {
			btn_dian.setVisibility(View.GONE);
			if (!isJiaPu) {
				btn_dian.setVisibility(View.VISIBLE);
			}
		}
		addJiapu=(ImageView) getActivity().findViewById(R.id.addJiapu);


		// This local shadows the preferences field. From here to the end of initView, every read
		// comes from the "sp" file.
		SharedPreferences preferences=getActivity().getSharedPreferences("sp", Context.MODE_PRIVATE);
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;     // 屏幕宽度（像素）
		height = metric.heightPixels;

		addJiapu.setOnClickListener(this);
		img_zz=(ImageView) getActivity().findViewById(R.id.img_zz);
		img_cx=(ImageView) getActivity().findViewById(R.id.img_cx);
		img_zz.setOnClickListener(this);
		img_cx.setOnClickListener(this);

		nickname = preferences.getString("nickname", "");
		dWString = preferences.getString("DW", "");
		// DW has the form "ID&&&JpNum&&&:Name". For example, "12&&&3&&&:X" splits into ["12", "3",
		// ":X"], which loads member 12 of tree 3.
		if (!dWString.equals("")) {
			try {
				String[] splitStrings = dWString.split("&&&");
				// If the split does not give exactly three parts, no request is sent from this
				// path.
				if (splitStrings.length == 3) {
					JpAdapter.showJpNum = splitStrings[1];
					initJpByIDANDSuperID(splitStrings[0],
							splitStrings[1]);
				}
			} catch (Exception e1) {
				if (!nickname.equals("")) {
					getJpByName(nickname);
				} else {
					JpAdapter.showJpNum = "0";
					init_Jp(BeforeWhat);
				}
			}
		} else {
			if (!nickname.equals("")) {
				getJpByName(nickname);
			} else {
				JpAdapter.showJpNum = "0";
				init_Jp(BeforeWhat);
			}

		}
		// Must run after width and height are set above, because initShareView lays out the share
		// view at those sizes.
		initShareView();//初始化要分享的view
		shareDialog=new ProgressDialog(getActivity());
		shareDialog.setMessage("正在处理。。。");
		shareDialog.setCancelable(true);
		ChangeSizeUtil.changeView(getActivity(),(ViewGroup) getActivity().findViewById(R.id.layout_pedigee));

	}
	/**
	 * Shown while a WeChat share intent starts, and dismissed in onResume when the user returns.
	 */
	ProgressDialog shareDialog;

	//初始化要分享的view
	private void initShareView() {
		// Builds an off-screen card from the nickname, family name and username and saves it as an
		// image once, at init. Later changes to these values are not shown in the file that gets
		// shared.
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.view_layout,null,false);
		TextView tv_name= (TextView) view.findViewById(R.id.tv_name);
		TextView tv_jiazu= (TextView) view.findViewById(R.id.tv_jiazu);
		TextView tv_username= (TextView) view.findViewById(R.id.tv_username);
		tv_name.setText("姓名:"+preferences.getString("nickname",""));
		try{
			tv_jiazu.setText("家族:"+preferences.getString("OurFamilyName",""));
			Log.i("PedigreeFragment", "家族:"+preferences.getString("OurFamilyName",""));
		}catch (Exception e){
			e.printStackTrace();
		}

		tv_username.setText("邀请人账号:"+preferences.getString("username",""));
		layoutView(view,width,height);
		layout= (LinearLayout) view.findViewById(R.id.layout);
		file=viewSaveToImage(layout);
	}

	private void getJiaPuRole() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sql", "3");
		params.put("OurFamilyId", preferences.getString("pid", ""));
		// Reply code 0. The handler stores the raw JSON array under JiaPuRole only if the array is
		// not empty.
		PostToJson.links(getString(R.string.ip_url)+getString(R.string.oftm), params, handler, 0);
	}

	/**
	 * Loads the tree centred on member ID within tree JpNum (sql 7), with reply code 1. It records
	 * ID in JpAdapter.showJiaPuMemId so that onResume and the menu can reload the same view.
	 */
	public void initJpByIDANDSuperID(String ID,String JpNum){
		jpDialog=new ProgressDialog(getActivity());
		jpDialog.setMessage("正在处理。。。。");
		jpDialog.show();
		jpDialog.setCancelable(true);
		addButton=(ImageView) getActivity().findViewById(R.id.addJiapu);
		addButton.setOnClickListener(this);
		jiaPuLayoutView=(JiaPuLayoutView) getActivity().findViewById(R.id.jiapuView);
		JpAdapter.showJiaPuMemId=ID;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sql", "7");
		params.put("ID", ID);
		params.put("JpNum", JpNum);
		params.put("OurFamilyId", preferences.getString("pid", ""));
		PostToJson.links(getString(R.string.ip_url)+getString(R.string.family), params, handler, 1);
	}

	/**
	 * Searches for members by name (sql 6), with reply code 2. Code 2 then either loads the only
	 * match or asks the user to choose among several.
	 */
	private void getJpByName(String ssName){
		jpDialog=new ProgressDialog(getActivity());
		jpDialog.setMessage("正在搜索中，请稍后。。。。");
		jpDialog.show();
		jpDialog.setCancelable(true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sql", "6");
		params.put("Name", ssName);
		params.put("OurFamilyId", preferences.getString("pid", ""));
		PostToJson.links(getString(R.string.ip_url)+getString(R.string.family), params, handler, 2);
	}

	/**
	 * Loads the first generations of the tree in JpAdapter.showJpNum (sql 2), with reply code 3.
	 * The message shows BeforeWhat+1 generations, so the default of 5 reads as 6.
	 */
	private void init_Jp(int BeforeWhat){
		jpDialog=new ProgressDialog(getActivity());
		jpDialog.setMessage("正在获取最新家族前"+(BeforeWhat+1)+"世图谱数据。。。。");
		jpDialog.show();
		jpDialog.setCancelable(true);
		addButton=(ImageView) getActivity().findViewById(R.id.addJiapu);
		jiaPuLayoutView=(JiaPuLayoutView) getActivity().findViewById(R.id.jiapuView);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sql", "2");
		params.put("BeforeWhat", BeforeWhat+"");
		params.put("JpNum", JpAdapter.showJpNum);
		params.put("OurFamilyId", preferences.getString("pid", ""));
		PostToJson.links(getString(R.string.ip_url)+getString(R.string.family), params, handler, 3);
	}

	/**
	 * Same request as init_Jp(int), but without BeforeWhat, and with reply code 4.
	 */
	private void init_Jp(){
		jpDialog=new ProgressDialog(getActivity());
		jpDialog.setMessage("正在获取最新家族完整图谱数据。。。。");
		jpDialog.show();
		jpDialog.setCancelable(true);
		addButton=(ImageView) getActivity().findViewById(R.id.addJiapu);
		jiaPuLayoutView=(JiaPuLayoutView) getActivity().findViewById(R.id.jiapuView);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sql", "2");
		params.put("JpNum", JpAdapter.showJpNum);
		params.put("OurFamilyId", preferences.getString("pid", ""));
		PostToJson.links(getString(R.string.ip_url)+getString(R.string.family), params, handler, 4);
	}

	/**
	 * Asks for the list of branches (sql 11), with reply code 5, which is shown by
	 * showManaJpZuzhong.
	 */
	private void getZuzhongList(){
		jpDialog = new MyProDialog(getActivity());
		jpDialog.setMessage("正在搜索中，请稍后。。。。");
		jpDialog.show();
		jpDialog.setCancelable(true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sql", "11");
		params.put("OurFamilyId", preferences.getString("pid", ""));
		PostToJson.links(getString(R.string.ip_url)+getString(R.string.family), params, handler, 5);
	}

	/**
	 * Parses an array of branches, each with ID, Name and JpNum. It lists them, and picking one
	 * loads that branch's tree with init_Jp. An empty array shows nothing, and a parse error is
	 * only logged.
	 */
	private void showManaJpZuzhong(String obj) {
		try {
			final JSONArray arrayZuzhong = new JSONArray(obj);
			if (arrayZuzhong.length() > 0) {
				String[] stessText = new String[arrayZuzhong.length()];
				String[] stessName = new String[arrayZuzhong.length()];
				String[] stessId = new String[arrayZuzhong.length()];
				final String[] stessJpNum = new String[arrayZuzhong.length()];
				for (int i = 0; i < arrayZuzhong.length(); i++) {
					stessId[i] = ((JSONObject) arrayZuzhong.get(i))
							.getString("ID");
					stessName[i] = ((JSONObject) arrayZuzhong.get(i))
							.getString("Name");
					stessJpNum[i] = ((JSONObject) arrayZuzhong.get(i))
							.getString("JpNum");

					// For a branch whose Name is "X", the list item reads "第一代为：X的分支<点击展示其图谱>".
					stessText[i] = "第一代为：" + stessName[i]+ "的分支<点击展示其图谱>";

				}

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// Role "0" gets a cancel button. For other roles the dialog has no button and
				// cannot be cancelled, so the only way out is to pick a branch.
				if(preferences.getString("role", "").equals("0")){
					builder.setCancelable(false)
							.setTitle("家谱分支列表").setNegativeButton("取消", null)
							.setItems(stessText, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									JpAdapter.showJpNum = stessJpNum[which];
									init_Jp(BeforeWhat);
								}
							}).create().show();
				}else{
					builder.setCancelable(false)
							.setTitle("家谱分支列表")
							.setItems(stessText, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									JpAdapter.showJpNum = stessJpNum[which];
									init_Jp(BeforeWhat);
								}
							}).create().show();
				}


			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Asks for a name and passes the trimmed text to getJpByName. Blank input only shows a toast.
	 */
	public void seekForName() {
		final EditText et = new EditText(getActivity());
		new AlertDialog.Builder(getActivity()).setTitle("请输入搜索人姓名").setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog2, int which) {
						String ssName=et.getText().toString().trim();
						if (ssName.equals("")) {
							Toast.makeText(getActivity(), "输入不能为空", 2).show();
						}else {
							getJpByName(ssName);
						}

					}
				}).setNegativeButton("取消", null).create().show();
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Main2Activity.sign asks for a reload when this fragment resumes. 1 reloads the current
		// member and tree, 2 reloads the default tree, and 3 reloads the current member in tree
		// "0". Each resets sign to 0, so the reload happens once.
		if (Main2Activity.sign == 1) {
			initJpByIDANDSuperID(JpAdapter.showJiaPuMemId, JpAdapter.showJpNum);
			Main2Activity.sign = 0;
		}
		if (Main2Activity.sign == 2) {
			init_Jp(BeforeWhat);
			Main2Activity.sign = 0;
		}
		if (Main2Activity.sign == 3) {
			initJpByIDANDSuperID(JpAdapter.showJiaPuMemId, "0");
			Main2Activity.sign = 0;
		}
		// Closes the spinner that the share listeners left open before they launched WeChat.
		if(shareDialog!=null&&shareDialog.isShowing()){
			shareDialog.dismiss();
			
		}
	}

	/**
	 * Receives every reply in this class (codes 0 to 6 and 8) on the main thread, along with any
	 * message the activity posts through setHandler.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the fragment has left its activity is dropped.
			if (getActivity() == null) {
				return;
			}
			final String obj = (String) msg.obj;
			// Runs for every message, including codes that send no request, so no loader's spinner
			// stays open.
			if (jpDialog != null && jpDialog.isShowing()) {
				jpDialog.dismiss();
			}
			
			switch (msg.what) {
			
			case 0:
				try {
					JSONArray arraySS = new JSONArray(obj);
					if (arraySS.length() > 0) {
						editor.putString("JiaPuRole", obj).commit();
					}
				} catch (Exception e) {
				}
				break;

			// Every tree reply (codes 1, 3 and 4) reads the SuperId of the first list entry to set
			// isJiaPu and the labels. An empty array or missing "list" throws JSONException, which
			// is caught, so no tree is drawn.
			case 1:
				try {
					JSONArray jsonArray = new JSONArray(obj);
					// SuperId不为0,说明是在用图谱模式显示
					if (((JSONObject) ((JSONObject) jsonArray.get(0)).getJSONArray("list").get(0)).getInt("SuperId") == 0) {
						isJiaPu = true;
						tvs.setVisibility(View.VISIBLE);
						tv.setVisibility(View.GONE);
						btn_dian.setText("剪切板");
					} else {
						isJiaPu = false;
						tv.setVisibility(View.VISIBLE);
						tvs.setVisibility(View.GONE);
						btn_dian.setText("图谱");
						tv.setText("剪切板");
				}
					// Image URLs for members are based at ip_url + "ASHX/UploadImg/" + pid + "/".
					jpAdapter=new JpAdapter(getActivity(),jiaPuLayoutView,jsonArray,getString(R.string.ip_url)+"ASHX/UploadImg/"+preferences.getString("pid", "")+"/",tvs);
					jpAdapter.setImg(isImg);
					jpAdapter.initJpView(addButton);
					 jpAdapter.getJpCount();
					
					jiaPuLayoutView.setOnJpItemClickListener(onJpItemClickListener);
		        } catch (JSONException e) {
					e.printStackTrace();
				}	
				break;
	        	
			// Each match gives AID, BID, JpNum, BName and AName. For example, BName "X" with AName
			// "Y" becomes "姓名：X(父：Y)".
			case 2:
				if (jpDialog != null && jpDialog.isShowing()) {
					jpDialog.dismiss();
				}
				try {
					JSONArray arraySS = new JSONArray(obj);
					if (arraySS.length() > 0) {
						String[] stessText = new String[arraySS.length()];
						final String[] stessAId = new String[arraySS.length()];
						final String[] name = new String[arraySS.length()];
						final String[] stessBId = new String[arraySS.length()];
						final String[] stessJpNum = new String[arraySS.length()];
						for (int i = 0; i < arraySS.length(); i++) {
							stessAId[i] = ((JSONObject) arraySS.get(i))
									.getString("AID");
							stessBId[i] = ((JSONObject) arraySS.get(i))
									.getString("BID");
							stessJpNum[i] = ((JSONObject) arraySS.get(i))
									.getString("JpNum");
							name[i] = ((JSONObject) arraySS.get(i))
							.getString("BName");
							stessText[i] = "姓名：" + ((JSONObject) arraySS.get(i))
									.getString("BName") + "(父："
									+ ((JSONObject) arraySS.get(i))
											.getString("AName") + ")";
						}
						// With exactly one match, the position is saved to DW and loaded straight
						// away. For example, BID "12", JpNum "3" and BName "X" save "12&&&3&&&:X".
						if (arraySS.length() == 1) {
							editor.putString("DW",
									stessBId[0] +"&&&"+ stessJpNum[0] + "&&&"+":"+name[0]).commit();

							JpAdapter.showJpNum = stessJpNum[0];
							initJpByIDANDSuperID(stessBId[0], stessJpNum[0]);
						} else {
							new AlertDialog.Builder(getActivity())
									.setCancelable(false)
									.setTitle("请选择您要展示的人的图谱：")
									.setItems(
											stessText,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													editor.putString(
															"DW",
															stessBId[which]
																	+ "&&&"
																	+ stessJpNum[which]+ "&&&"+":"+name[which])
															.commit();

													JpAdapter.showJpNum = stessJpNum[which];
													initJpByIDANDSuperID(
															stessBId[which],
															stessJpNum[which]);
												}
											}).create().show();
						}
					} else {
						init_Jp(BeforeWhat);
						Toast.makeText(getActivity(), "没有搜到相关数据", 2)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					init_Jp(BeforeWhat);
					Toast.makeText(getActivity(), "没有搜到相关数据", 2).show();

				}
				break;
			// Same as code 1, but also shows btn_dian when not in family-tree mode.
			case 3:
				try {
					if (getActivity() != null) {
						JSONArray jsonArray = new JSONArray(obj);
						// SuperId不为0,说明是在用图谱模式显示
						if (((JSONObject) ((JSONObject) jsonArray.get(0)).getJSONArray("list").get(0)).getInt("SuperId") == 0) {
							isJiaPu = true;
							tvs.setVisibility(View.VISIBLE);
							tv.setVisibility(View.GONE);
							btn_dian.setText("剪切板");
						} else {
							isJiaPu = false;
							tv.setVisibility(View.VISIBLE);
							tvs.setVisibility(View.GONE);
							btn_dian.setText("图谱");
							tv.setText("剪切板");
						}
						if (!isJiaPu) {
							btn_dian.setVisibility(View.VISIBLE);
						}
						jpAdapter = new JpAdapter(getActivity(), jiaPuLayoutView, jsonArray, getString(R.string.ip_url) + "ASHX/UploadImg/" + preferences.getString("pid", "") + "/", tvs);
						jpAdapter.setImg(isImg);
						jpAdapter.initJpView(addButton);
						jpAdapter.getJpCount();

						jiaPuLayoutView.setOnJpItemClickListener(onJpItemClickListener);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					JSONArray jsonArray = new JSONArray(obj);
					// SuperId不为0,说明是在用图谱模式显示
					if (((JSONObject) ((JSONObject) jsonArray.get(0)).getJSONArray("list").get(0)).getInt("SuperId") == 0) {
						isJiaPu = true;
						tvs.setVisibility(View.VISIBLE);
						tv.setVisibility(View.GONE);
						btn_dian.setText("剪切板");
					} else {
						isJiaPu = false;
						tv.setVisibility(View.VISIBLE);
						tvs.setVisibility(View.GONE);
						btn_dian.setText("图谱");
						tv.setText("剪切板");
				}
					if (!isJiaPu) {
						btn_dian.setVisibility(View.VISIBLE);
				}
					jpAdapter=new JpAdapter(getActivity(),jiaPuLayoutView,jsonArray,getString(R.string.ip_url)+"ASHX/UploadImg/"+preferences.getString("pid", "")+"/",tvs);
					jpAdapter.setImg(isImg);
					jpAdapter.initJpView(addButton);
					 jpAdapter.getJpCount();
					
					jiaPuLayoutView.setOnJpItemClickListener(onJpItemClickListener);
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				break;

				// Reply to getZuzhongList.
				case 5:
					showManaJpZuzhong(obj);
					break;

				// Reply to addName. If the text contains "NoExist", the chain continues:
				// queryNames, then code 8, then bindNames.
				case 6:
					if (obj.contains("NoExist")) {
						queryNames();
					}
					break;
				
				// The arg1 branches act on the same state as requests 0 to 4. 0 clears JiaPuRole;
				// 1, 3 and 4 empty the tree view and show the add button; 2 falls back to the
				// default tree.
				case 99:
					if(msg.arg1==0){
						editor.putString("JiaPuRole", "").commit();
					}
					if(msg.arg1==1){
						addButton.setVisibility(View.VISIBLE);
						jiaPuLayoutView.removeAllViews();
					}
					if(msg.arg1==2){
						init_Jp(BeforeWhat);
						Toast.makeText(getActivity(), "没有搜到相关数据", 2).show();
						
					}
					if(msg.arg1==3){
						tv.setVisibility(View.GONE);
						btn_dian.setText("剪切板");
						addButton.setVisibility(View.VISIBLE);
						jiaPuLayoutView.removeAllViews();
					}
					if (msg.arg1 == 4) {
						addButton.setVisibility(View.VISIBLE);
						jiaPuLayoutView.removeAllViews();
				}
				break;
				
			// Only outside family-tree mode: clears the saved position and returns to the default
			// tree.
			case 7:
				if(!isJiaPu){
					editor.putString("DW","").commit();
					JpAdapter.showJiaPuMemId="0";
					init_Jp(BeforeWhat);
				}
				
				break;
			// Reply to queryNames. Any non-empty array opens the bind dialog.
			case 8:
				try {
					JSONArray array=new JSONArray(obj);
					if(array.length()>0){
						bindNames();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 9:
				showManaJpZuzhong(obj);
				break;

			// With arg1 1, reloads the start view and clears DW. The clear commits before the
			// search reply arrives, so a single match from that search can still save a new DW.
			case 100:
				if (msg.arg1 == 1) {
					if (!nickname.equals("")) {
							getJpByName(nickname);
					} else {
						JpAdapter.showJpNum = "0";
						init_Jp(BeforeWhat);
					}
					editor.putString("DW", "").commit();
				}
				break;

			}
			// Runs after every message. It overrides any role-based hiding of btn_dian whenever
			// the tree is not in family-tree mode.
			if (!isJiaPu) {
				btn_dian.setVisibility(View.VISIBLE);
			}
		};
	};
	/**
	 * Opens JiapuInfoActivity for the tapped item. The item's pair from both vectors goes in as
	 * "jt" and "jp", along with a "deletl" code derived from its position.
	 */
	JpItemClickListener onJpItemClickListener=new JpItemClickListener() {
		@Override
		public void onItemClick(Vector<JiaPuTemp> vectorJiaPuTemp,Vector<JiaPuMember> vectorJiaPuTreePoint,int motionPosition) {
			// Taps whose position lies outside the layout vector are ignored.
			if(motionPosition<vectorJiaPuTemp.size()){
				Intent intent=new Intent(getActivity(),JiapuInfoActivity.class);
				intent.putExtra("flag",0);
				intent.putExtra("jt", vectorJiaPuTemp.get(motionPosition));
				intent.putExtra("jp", vectorJiaPuTreePoint.get(motionPosition));
				
				JiaPuMember jpm0=vectorJiaPuTreePoint.get(motionPosition);
				// "deletl" is "1" when SuperId is "0". When SuperId is "-2" it is "3" if that is
				// the only member and "1" otherwise. All other items are decided below.
				if(jpm0.getSuperId().equals("0")){
					intent.putExtra("deletl","1");
				}else if(jpm0.getSuperId().equals("-2")){
					if(vectorJiaPuTreePoint.size()==1){
						intent.putExtra("deletl","3");
					}else{
						intent.putExtra("deletl","1");
					}
				}else{
					// "0" if this item has the same index as the last layout entry. Otherwise, "0"
					// if the next entry's column (getLie) differs from this one, and "2" if it is
					// the same.
					if(vectorJiaPuTemp.get(motionPosition).getIndex()==vectorJiaPuTemp.get(vectorJiaPuTemp.size()-1).getIndex()){
						intent.putExtra("deletl","0");
					}else{
						// Reached only when this is not the last entry, so motionPosition+1 stays
						// in range.
						if(vectorJiaPuTemp.get(motionPosition).getLie()!=vectorJiaPuTemp.get(motionPosition+1).getLie()){
							intent.putExtra("deletl","0");
						}else{
							intent.putExtra("deletl","2");
						}
					}
					
				}
				
				
				startActivity(intent);
			}
			
		}
	};



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_zz:
			String xianshi;
			if(isImg){
				xianshi = "为传统模式";
			}else{
				xianshi = "为经典模式";
			}
			// teDw is the third DW part, such as ":X", which shows as "图谱初始定位:X(点击清除)". If DW is
			// empty or does not split into three parts, the entry shows "无".
			String teDw="",stringDw=preferences.getString("DW", "");
			String role=preferences.getString("role", "");
			if(!stringDw.equals("")){
				try{
					String[] stringDws=stringDw.split("&&&");
					if(stringDws.length==3){
						teDw=stringDws[2];
					}
				}catch (Exception e){}

			}
			String[] menuItems;
			// The owner and member menus list their items in the same order, so the switch below
			// maps each index the same way for every role.
			if(teDw.equals("")){
				String[] menuItemsOwner = { "图谱初始定位："+"无",
						"切换显示方式"+xianshi,
						"获取最新完整家谱数据",
						"图谱定位到第一代",
						"家谱分支管理",
						"族谱信息统计"};

				String[] menuItemsMember = { "图谱初始定位："+"无",
						"切换显示方式"+xianshi,
						"获取最新完整家谱数据",
						"图谱定位到第一代",
						"家族分支列表",
						"族谱信息统计" };
				if(role.equals("0")){
					menuItems=menuItemsOwner;
				}else{
					menuItems=menuItemsMember;
				}
			}else{
				String[] menuItemsOwner = { "图谱初始定位"+teDw+"(点击清除)",
						"切换显示方式"+xianshi,
						"获取最新完整家谱数据",
						"图谱定位到第一代",
						"家谱分支管理",
						"族谱信息统计"};
				String[] menuItemsMember = { "图谱初始定位"+teDw+"(点击清除)",
						"切换显示方式"+xianshi,
						"获取最新完整家谱数据",
						"图谱定位到第一代",
						"家族分支列表",
						"族谱信息统计"
				};
				if(role.equals("0")){
					menuItems=menuItemsOwner;
				}else{
					menuItems=menuItemsMember;
				}
			}

			new AlertDialog.Builder(getActivity()).setItems(menuItems,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// Only forgets the saved start position. The tree on screen is
								// left as it is.
								editor.putString("DW", "").commit();
								break;
							case 1:
								// Flips the drawing style and reloads. When showJiaPuMemId is "0"
								// it loads the default tree, otherwise the current member, so the
								// new style is applied by the next adapter.
								if(isImg){
									isImg=false;
								}else{
									isImg=true;
								}
								if (JpAdapter.showJiaPuMemId.equals("0")) {
									init_Jp(BeforeWhat);
								} else {
									initJpByIDANDSuperID(
											JpAdapter.showJiaPuMemId,
											JpAdapter.showJpNum);
								}
								break;
							case 2:
								startActivity(new Intent(getActivity(),
										AllJiapuActivity.class));
								break;
							// Clears DW and the member ID, then loads the first generations of the
							// current tree.
							case 3:
								editor.putString("DW", "").commit();
								JpAdapter.showJiaPuMemId="0";
								init_Jp(BeforeWhat);
								break;
							case 4:
								getZuzhongList();
								break;
								
							
							case 5:
								startActivity(new Intent(getActivity(),CountActivity.class));
								break;
							}
						}
					})
				.setTitle("操作").create().show();
			break;
		case R.id.img_cx:
			new AlertDialog.Builder(getActivity())
					.setItems(
							new String[] {"根据姓名查询" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										seekForName();
										break;
									}
								}
							}).create().show();
			break;
		case R.id.addJiapu:
			startActivity(new Intent(getActivity(), JiapuActivity.class));
			break;
		case R.id.btn_dian:
			// In family-tree mode it opens PlateActivity for the current JpNum. Otherwise it
			// clears DW, returns to family-tree mode, and loads the default tree.
			if(isJiaPu){
				startActivity(new Intent(getActivity(),PlateActivity.class).putExtra("JpNum", JpAdapter.showJpNum).putExtra("flag", "0"));
			}else{
				editor.putString("DW", "").commit();
				isJiaPu=true;
				if(preferences.getString("role","").equals("0")){
					btn_dian.setVisibility(View.VISIBLE);
				}else{
					btn_dian.setVisibility(View.GONE);
				}
				init_Jp(BeforeWhat);
			}
			break;
		//分享
		case R.id.btn_fen:
			// A new popup is built each time none is showing. Tapping while one is open does
			// nothing.
			if(pop == null || !pop.isShowing()){
				// 1. 准备弹出式窗口的布局
				View shareView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_share, null);
				// 2.初始化弹出式窗口：设置其内容和大小
				pop = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
				pop.setBackgroundDrawable(new ColorDrawable());
				pop.setOutsideTouchable(true);// 加此句让PopupWindow可以响应外部区域的事件
				pop.setAnimationStyle(R.style.popup_window_anim);
				pop.setFocusable(true);
				// 3. 在页面底部居中显示该PopupWindow
				pop.showAtLocation((View) getActivity().findViewById(R.id.layout_pedigee),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
				layout_wx= (LinearLayout) shareView.findViewById(R.id.layout_wx);
				layout_friend= (LinearLayout) shareView.findViewById(R.id.layout_friend);
				// layout_wx and layout_friend must be assigned before this call, because
				// setButtonListeners attaches to those fields and not to its argument.
				setButtonListeners(shareView);
			}
			break;

		}
	}

	/**
	 * 提示添加名片
	 */
	private void addName() {
		// Only roles "0" and "1" check whether names exist, with reply code 6.
		if(preferences.getString("role", "").equals("0")||preferences.getString("role", "").equals("1")){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "isNamesExist");
			params.put("familyId", preferences.getString("pid", ""));
			PostToJson.links(getString(R.string.ip_url_f)+getString(R.string.familyshandler), params, handler, 6);
		}
	}

	/**
	 * Fetches the first page of names (index 0, size 1000), with reply code 8.
	 */
	public void queryNames(){
		jpDialog=new MyProDialog(getActivity());
		jpDialog.setMessage("数据处理中。。。");
		jpDialog.show();
		jpDialog.setCancelable(true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "list");
		params.put("index", "0");
		params.put("size", "1000");
		PostToJson.links(getString(R.string.ip_url_f)+getString(R.string.nameshandler), params, handler, 8);
	}

	/**
	 * The confirm button sets MyFragment.isTogether and opens FamilyInfosActivity. The cancel
	 * button empties the saved "password" and finishes the host activity.
	 */
	private void bindNames() {

		final  Dialog bindDialog=new Dialog(getActivity(),
				R.style.dialog);
		View v = LayoutInflater.from(getActivity())
				.inflate(R.layout.bindname,
						null);
		Button btn_sure = (Button) v
				.findViewById(R.id.btn_sure);
		Button btn_cancel = (Button) v
				.findViewById(R.id.btn_cancle);
		bindDialog.setContentView(v);
		// Cannot be dismissed. The user must either open FamilyInfosActivity or leave, which clears
		// the stored password and finishes the activity.
		bindDialog.setCancelable(false);
		bindDialog.show();
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyFragment.isTogether=true;
				startActivity(new Intent(getActivity(), FamilyInfosActivity.class));
				bindDialog.cancel();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This local editor shadows the field, but it writes to the same preferences
				// object.
				SharedPreferences.Editor editor=preferences.edit();
				editor.putString("password","");
				editor.commit();
				bindDialog.cancel();
				getActivity().finish();
			}
		});
	}


	//按给定尺寸测量并布局view
	private void layoutView(View v, int width,
							int height) {
		// First lays the view out at the full width×height, then measures it with those sizes as
		// upper bounds, and lays it out again at the measured size.
		v.layout(0,0,width,height);
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width,
				View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(
				height, View.MeasureSpec.AT_MOST);
		v.measure(widthSpec, heightSpec);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
	}


	LinearLayout layout;//要分享的控件
	File file;//要分享的图片文件

	//将要分享的图片另存为一个文件
	public File viewSaveToImage(View view) {
		// 首先保存图片
		Bitmap cachebmp = loadBitmapFromView(view);
		// cachebmp is the view's drawing cache. After writing, it is recycled and the cache
		// destroyed, so the bitmap cannot be used again.
		FileOutputStream fos;
		File file = null;
		// If storage is not mounted, the exception is thrown before file is assigned, so null is
		// returned. If opening or writing fails after that, a File is still returned even though
		// nothing was written.
		try {
			boolean isHasSDCard = Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
			if (!isHasSDCard) {
				throw new Exception("创建文件失败!");
			}
			File sdRoot = Environment.getExternalStorageDirectory();
			// Saved in the root of external storage as "<nickname>.png", so each call overwrites
			// the same file.
			file = new File(sdRoot,preferences.getString("nickname","")+".png");
			file.getAbsolutePath();
			fos = new FileOutputStream(file);

			cachebmp.compress(Bitmap.CompressFormat.PNG, 90,
					fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!cachebmp.isRecycled()){
			cachebmp.recycle();
		}
		view.destroyDrawingCache();

		return file;
	}

	//将要分享的图片另存为一个文件
	public void viewSaveToImage1(View view) {
		// 首先保存图片
		Bitmap cachebmp = loadBitmapFromView(view);
		// Same as viewSaveToImage, except that the result goes to imageUri, parsed from the
		// absolute path. The share listeners build their Uri from file, not imageUri.
		FileOutputStream fos;
		String fileName = null;
		try {
			boolean isHasSDCard = Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
			if (!isHasSDCard) {
				throw new Exception("创建文件失败!");
			}
			File sdRoot = Environment.getExternalStorageDirectory();
			File file = new File(sdRoot,preferences.getString("nickname","")+".png");
			fileName = file.getAbsolutePath();
			fos = new FileOutputStream(file);

			cachebmp.compress(Bitmap.CompressFormat.PNG, 90,
					fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!cachebmp.isRecycled()){
			cachebmp.recycle();
	}
		view.destroyDrawingCache();

		imageUri = Uri.parse(fileName);

	}







	//将要分享的view控件转换为bitmap类型
	private Bitmap loadBitmapFromView(View view) {
			// Measuring with UNSPECIFIED lets the view take its natural size, whatever the screen
			// size.
			view.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.buildDrawingCache();
			return view.getDrawingCache();
	}

	//微信好友和微信朋友圈
	private void setButtonListeners(View view) {
		//微信好友的点击事件
		layout_wx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The package is checked first. If it is missing, getPackageInfo throws and
				// isAppInstalled returns false, so only a toast is shown.
				if(!isAppInstalled(getActivity(),"com.tencent.mm")){
					Toast.makeText(getActivity(),"微信没有安装！",Toast.LENGTH_SHORT).show();
				}else{
					// Shown here and dismissed in onResume when the user returns from WeChat.
					shareDialog.show();
					Intent shareIntent = new Intent();
					ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
					shareIntent.setComponent(comp);
					shareIntent.setAction("android.intent.action.SEND");
					// Shares the file saved by initShareView, through an explicit component in the
					// WeChat package.
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					shareIntent.setType("image/*");
					getActivity().startActivity(shareIntent);
					pop.dismiss();
				}

			}
		});
		//微信朋友圈的点击事件
		layout_friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isAppInstalled(getActivity(),"com.tencent.mm")){
					Toast.makeText(getActivity(),"微信没有安装！",Toast.LENGTH_SHORT).show();
				}else {
					shareDialog.show();
					Intent intent = new Intent();
					ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.SEND");
					intent.setType("image/*");
					// The timeline share also carries invitation text with the user's username, in
					// the "Kdescription" extra.
					intent.putExtra("Kdescription", "记先人历历在目，续后代源远流长。扫码下载传世家谱安卓软件。注册邀请人处填写我的账号：" + preferences.getString("username", "") + "，来共同编续我们的家谱吧~~~");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					getActivity().startActivity(intent);
					pop.dismiss();
				}
			}
		});
	}

	 //判断有没有安装指定的应用
	private boolean isAppInstalled(Context context, String packageName) {
		boolean installed;
		PackageManager packageManager = context.getPackageManager();
		try {
			// getPackageInfo with flags 0 throws NameNotFoundException when the package is not
			// installed. That path returns false.
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				installed = true;
			} else {
				installed = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			installed = false;
		}

		return installed;
	}


}
