/*
 * Shows one family member's details read-only. The member object, its generation row and a flag
 * come in through the intent. When flag is 0, onCreate posts the member's ID with sql 5, and the
 * reply with code 5 reaches setData. setData fills the views, taking name, sex and photo from the
 * intent's member and the rest from the first JSON object of the reply. Users whose saved role is
 * "2" see the confirm button relabelled, and pressing it closes the screen.
 */
package com.welrinor.jiapu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrinor.jiapu.model.JiaPuMember;
import com.welrinor.pedigree.R;
import com.welrinor.pedigree.utils.UrlCode;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.ImageLoader;
import com.welrinor.util.MyHandler;
import com.welrinor.util.PostToJson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Jiapu2Activity extends Activity{
	
	Context context;
	Button btn_confirm;
	TextView btn_set;
	
	int row;
	/**
	 * Stays -1 when the intent has no flag extra, and then no detail request is sent.
	 */
	int flag=-1;
	
	JiaPuMember member;
	TextView etName;		//成员名字
	TextView etCon;			//成员简介
	TextView spSex;			//成员性别
	TextView  t_beifen;
	TextView t_birthdate;		//成员出生日期
	TextView t_birthplace;	//成员出生地
	TextView t_xueli;			//成员学历
	TextView t_address;	//成员地址
	TextView t_phone;			//成员电话
	TextView etWname;		//配偶名字
	TextView etWbirthday;	//配偶出生日期
	TextView etWbirthplace;	//配偶出生地
	TextView etWintro;		//配偶人物简介
	ImageView photoView;
	//字辈
	TextView zibeiText;
	//状态
	TextView markText;
	//配偶状态
	TextView spouseMarkText;
	
	String imagePath = "",imgName="";
	ImageLoader imageLoader;
	
	/**
	 * Only code 5 is handled. dimissDialog runs for every message but acts only when showDialog
	 * has created proDialog.
	 */
	Handler handler = new MyHandler(this){
           public void handleMessage(android.os.Message msg) {
        	super.handleMessage(msg);
        	Log.i("Moyu", "进入handler--------------"+msg.what);
			String result = (String)msg.obj;
			switch(msg.what){
			
			case 5:
				setData(result);
				break;
					
				
			}
			dimissDialog();
           };
	};
	
	/**
	 * Indexed by the numeric Mark and SMark codes, so code 0, 1 or 2 picks the first, second or
	 * third label.
	 */
	final String[] markLabels = {"不详","健在","死亡"};
	
	/**
	 * 0 gives the first label, and any other value gives the second.
	 */
	public String getSex(int s){
		String sex = "男";
		if(s==0){
			sex = "男";
		}else{
			sex="女";
		}
		return sex;
	}
	
	/**
	 * Only role "2" closes the screen here; for any other role the press does nothing.
	 */
	public void onConfirm(View v){
			SharedPreferences sp = getSharedPreferences("sp", Context.MODE_PRIVATE);
			String role = sp.getString("role", "");
			if(role.equals("2")){
				finish();
			}
	}
	

	ProgressDialog proDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member2);
		context = this;
		imageLoader = new ImageLoader(this);
		TextView title = (TextView) findViewById(com.welrinor.util.R.id.title_tv);
		title.setText("传世家谱");
		markText = (TextView) findViewById(R.id.t_zt);
		spouseMarkText = (TextView) findViewById(R.id.t_zt2);
		zibeiText = (TextView) findViewById(R.id.t_zibei);
		btn_confirm = (Button) findViewById(R.id.mem_confirm);
		spSex=(TextView) findViewById(R.id.t_sex);
		etName = (TextView) findViewById(R.id.et_name);
		etCon = (TextView) findViewById(R.id.et_con);
		
		t_beifen = (TextView) findViewById(R.id.t_beifen);
			t_beifen.setHint("该项根据图谱自动判断，无需填写");
		t_birthdate = (TextView) findViewById(R.id.t_birthdate);
		t_birthplace = (TextView) findViewById(R.id.t_birthplace);
		t_xueli = (TextView) findViewById(R.id.t_xueli);
		t_address = (TextView) findViewById(R.id.t_address);
		t_phone = (TextView) findViewById(R.id.t_phone);
		etWname = (TextView) findViewById(R.id.wife_name);
		etWbirthday = (TextView) findViewById(R.id.wife_birthday);
		etWbirthplace=(TextView) findViewById(R.id.wife_birthplace);
		etWintro=(TextView) findViewById(R.id.wife_intro);
		photoView=(ImageView) findViewById(R.id.im_photo);
		
		SharedPreferences sp = getSharedPreferences("sp", Context.MODE_PRIVATE);
		String role = sp.getString("role", "");
		if(role.equals("2")){
			btn_confirm.setText("返　　回");
		}
		
		//flag为0时按传入成员的ID请求其详细信息
		if(getIntent().hasExtra("flag")){
			flag=getIntent().getIntExtra("flag", 0);
			// row counts generations from 0. setData shows row + 1, so row 2 displays 第3代.
			row=getIntent().getIntExtra("row", 0);
			Log.i("Moyu", "-----raw-------"+row);
			// member must be present: the request below reads its ID, and setData later reads its
			// name, sex and image.
			member=(JiaPuMember) getIntent().getSerializableExtra("jp");
			if(flag==0){
				HashMap<String, String>  params=new HashMap<String, String>();
				params.put("ID", member.getID());
				params.put("sql", "5");
				// The code 5 passed here is the case the handler sends to setData.
				PostToJson.links(getString(R.string.ip_url)+getString(R.string.family), params, handler, 5);
			}
		}
		ChangeSizeUtil.changeView(this, (ViewGroup) findViewById(R.id.regLay));
	}
	
	public void onImg(View v){
		SharedPreferences sp = getSharedPreferences("sp", Context.MODE_PRIVATE);
		String role = sp.getString("role", "");
		if(role.equals("2")){
		
		}

	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	public void onTitle(View v){
		switch (v.getId()) {
		default:
			break;
				
		}
	}

	
	
	public void setData(String s){
		
		try {
			// Only the first array element is read. An empty array throws JSONException, which is
			// caught below, and the views beyond name and sex stay unfilled.
			JSONArray ja=new JSONArray(s);
			JSONObject jso=ja.getJSONObject(0);
			etName.setText(member.getName());
			spSex.setText(member.getSex());
			SharedPreferences sp = getSharedPreferences("sp", Context.MODE_PRIVATE);
			String pid = sp.getString("pid", "");
			// The photo URL is the server base, the UpLoadImg folder for this family's pid, and
			// the encoded image name. UrlCode.toCode can throw the UnsupportedEncodingException
			// caught below.
			String urlpaths = getString(R.string.ip_url)+"ASHX/UpLoadImg/"+pid+"/"+UrlCode.toCode(member.getImg());
			imageLoader.DisplayImage(urlpaths, photoView, R.drawable.tree_no_photo);	
			imgName=member.getImg();
			// row counts from 0, so row 2 shows generation 3.
			t_beifen.setText("第"+(row+1)+"代");
			zibeiText.setText(jso.getString("Zibei"));
			// Mark arrives as a string and is parsed to an index, so "2" shows the third label.
			markText.setText(markLabels[Integer.parseInt(jso.getString("Mark"))]);
			spouseMarkText.setText(markLabels[Integer.parseInt(jso.getString("SMark"))]);
			
			t_birthdate.setText(jso.getString("BirthDate"));
			// "BrithPlace" and "SBrithPlace" are the key spellings read from the reply and must
			// match it.
			t_birthplace.setText(jso.getString("BrithPlace"));
			t_xueli.setText(jso.getString("Professional"));
			t_phone.setText(jso.getString("Phone"));
			t_address.setText(jso.getString("Address"));
			etCon.setText(jso.getString("Intro"));
			etWname.setText(jso.getString("SpouseName"));
			etWbirthday.setText(jso.getString("SBirthDate"));
			etWbirthplace.setText(jso.getString("SBrithPlace"));
			etWintro.setText(jso.getString("SIntro"));
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dismisses only a dialog that exists and is still showing.
	 */
	public void dimissDialog() {

		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}
	/**
	 * Cancels any earlier dialog first, so only one is on screen. setCancelable(true) lets the
	 * user dismiss it with back.
	 */
	public void showDialog() {
		if (proDialog != null) {
			proDialog.cancel();
			proDialog = null;
		}
		proDialog = new ProgressDialog(this);
		proDialog.setMessage("数据处理中。。。");
		proDialog.show();
		proDialog.setCancelable(true);
	}
}
