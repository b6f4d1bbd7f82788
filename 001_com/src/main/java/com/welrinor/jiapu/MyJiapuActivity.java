/*
 * A form screen for adding or editing one family-tree member and their spouse. onCreate binds the
 * views and, when launched with a "flag" extra of 0, posts a detail query whose reply (what 5)
 * fills the form through setData, using both the passed JiaPuMember and the returned JSON.
 * onConfirm either just closes for role "2", uploads a newly picked photo first (what 3 then calls
 * insert), or calls insert directly. insert posts every field, and its reply (what 1) sets
 * StaticString.isRefresh and finishes. The handler dismisses the progress dialog after every
 * message it receives.
 */
package com.welrinor.jiapu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.jiapu.model.JiaPuMember;
import com.welrinor.pedigree.R;
import com.welrinor.pedigree.utils.UrlCode;
import com.welrinor.util.ImageLoader;
import com.welrinor.util.ImageUtil;
import com.welrinor.util.MyDateSpinner;
import com.welrinor.util.MyHandler;
import com.welrinor.util.PostToJson;
import com.welrinor.util.SetSpinner;
import com.welrinor.util.StaticString;
import com.welrinor.util.UploadManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的家谱
 *
 */
public class MyJiapuActivity extends Activity{
	/**姓名编辑框*/
	EditText etName;
	/**性别选择*/
	Spinner spSex;
	/**简介编辑框*/
	EditText etCon;
	/**辈分*/
	TextView t_beifen;
	/**出生日期*/
	MyDateSpinner t_birthdate;
	/**出生地点*/
	EditText t_birthplace;
	/**学历*/
	EditText t_xueli;
	/**配偶姓名*/
	EditText etWname;
	/**配偶出生日期*/
	MyDateSpinner etWbirthday;
	/**配偶出生地点*/
	EditText etWbirthplace;
	/**配偶简介*/
	EditText etWintro;
	/**照片*/
	ImageView iv;
	/**手机号*/
	EditText t_phone;
	/**联系地址*/
	EditText t_address;
	/**新增或修改*/
	int flag=-1;
	Button btn_confirm;//确定
	TextView setUserBtn;
	
	/**
	 * Row index from the intent, shown by setData as generation row+1, e.g. row 0 gives 第1代.
	 */
	int row;
	Context context;
	/**
	 * Member passed in the "jp" extra; insert reads its ID or SuperId, and setData reads its name,
	 * sex and image; it stays null when no "flag" extra was given.
	 */
	JiaPuMember jp;
	ImageLoader  imageLoader;
	
	/**
	 * Empty imagePath or imgName means no new photo was picked, so onConfirm skips the upload and
	 * calls insert directly.
	 */
	String imagePath="";//图片本地路径
	/**
	 * Replaced by the generated server name just before upload; setData sets it to the member's
	 * existing image so an edit without a new photo resends the old name.
	 */
	String imgName="";//图片名 
	//自定义消息处理
		Handler handler = new MyHandler(this){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--------------"+msg.what);
			String str = (String) msg.obj;
			// Cases match the codes passed to PostToJson.links and UploadManager.uploadFile: 1 is
			// the save reply, 3 and 4 are upload success and failure, and 5 is the detail query.
			switch (msg.what) {
			case 1:
				try 
  			   {
  				    Toast.makeText(context, (String)msg.obj, Toast.LENGTH_LONG).show();
  					StaticString.isRefresh=true;
  				    finish();
  				  
  			   } catch (NumberFormatException e) {
  				    Toast.makeText(context, (String)msg.obj, Toast.LENGTH_LONG).show();
  					e.printStackTrace();
  			   }
				break;
			case 3://上传成功
				Toast.makeText(MyJiapuActivity.this,"图片上传成功",2).show();
				// The upload finished, so the member is now saved with the new imgName.
				insert();//修改
				break;
			case 4://上传失败
				Toast.makeText(MyJiapuActivity.this,"图片上传失败",2).show();
				break;
			case 5:
				setData(str);
				break;
			}
			// Runs after every case, including codes not listed, so any reply closes the waiting
			// dialog.
			dimissDialog();
		}
	};
	
	ProgressDialog proDialog = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymember);
		context=this;
		imageLoader=new ImageLoader(this);
		TextView title=(TextView) findViewById(com.welrinor.util.R.id.title_tv);
		title.setText("传世家谱");
		btn_confirm=(Button) findViewById(R.id.mem_confirm);
		spSex=(Spinner) findViewById(R.id.t_sex);
		SetSpinner.setSpinnerAdpter(spSex,new String[]{"男","女"},this);
		etName=(EditText)findViewById(R.id.et_name);
		etCon=(EditText)findViewById(R.id.et_con);
		t_beifen=(TextView) findViewById(R.id.t_beifen);
		t_beifen.setHint("该项根据图谱自动判断，无需填写");
		t_birthdate=(MyDateSpinner)findViewById(R.id.t_birthdate);
		t_birthplace=(EditText)findViewById(R.id.t_birthplace);
		t_xueli=(EditText)findViewById(R.id.t_xueli);
		t_address=(EditText)findViewById(R.id.t_address);
		t_phone=(EditText)findViewById(R.id.t_phone);
		etWname=(EditText)findViewById(R.id.wife_name);
		etWbirthday=(MyDateSpinner)findViewById(R.id.wife_birthday);
		etWbirthplace=(EditText)findViewById(R.id.wife_birthplace);
		etWintro=(EditText)findViewById(R.id.wife_intro);
		iv=(ImageView)findViewById(R.id.im_photo);
		// Role "2" turns the confirm button into a back button; onConfirm and onImg check the same
		// role.
		if(getSharedPreferences("sp", Context.MODE_PRIVATE).getString("role", "").equals("2")){
			btn_confirm.setText("返　　回");
		}
		// flag 0 means edit with a detail fetch; 1 and 2 choose the parent in insert; without the
		// extra it stays -1 and insert sends SuperId "0".
		if(getIntent().hasExtra("flag")){//是编辑按钮点击过来的
			flag=getIntent().getIntExtra("flag", 0);
			row=getIntent().getIntExtra("row", 0);
			Log.i("Moyu", "-----raw-------"+row);
			jp=(JiaPuMember)getIntent().getSerializableExtra("jp");
			if(flag==0){//查询详细数据
			   HashMap<String, String> params=new HashMap<String, String>();
		       params.put("ID", jp.getID());
		       params.put("sql", "5");
		       // The reply comes back as what 5 and goes to setData.
		       PostToJson.links(getString(R.string.ip_url)+getString(R.string.myfamily),params,handler,5);
			}	
		}
	
	}

	@Override
	protected void onResume() {
		super.onResume();
	
	}
		
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    { 
        super.onActivityResult(requestCode, resultCode, data); 
        // Request code 2 matches the one onImg passes to ImageUtil.getLocalImage.
        if (requestCode == 2 && resultCode == RESULT_OK) 
        { 
        	try {
        		Uri selectedImage = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                ContentResolver cr = this.getContentResolver();
                // Looks up the MediaStore DATA column to turn the picked content Uri into a file
                // path; any exception in this block is only printed.
                Cursor cursor = cr.query( selectedImage, filePathColumn, null, null, null); 
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                imagePath = picturePath;
                imgName =new File(picturePath).getName();
        		Bitmap  bmp=BitmapFactory.decodeFile(picturePath);
        		// The 150x150 thumbnail is only the preview; the upload sends the original file at
        		// imagePath.
        		bmp=ThumbnailUtils.extractThumbnail(bmp, 150,150);
        		 iv.setImageBitmap (bmp); 
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        } 
         
    } 
		
	
		
    //修改图片
  	public void onImg(View v){
  		if(!getSharedPreferences("sp", Context.MODE_PRIVATE).getString("role", "").equals("2"))
  		  ImageUtil.getLocalImage(this, 2);
  	}
	
	public void onTitle(View v){
		v.getId();
	}
	
	public void onClick(View v){
	}
	
	public void onConfirm(View v){
		if(getSharedPreferences("sp", Context.MODE_PRIVATE).getString("role", "").equals("2")){
			finish();
		} else 
		   if(etName.getText().toString().trim().equals("")){
			Toast.makeText(this, "名称不可为空", Toast.LENGTH_LONG).show();
		}else{
			if(imgName.equals("")||imagePath.equals("")){
				insert();
			}else{
				// Extension taken from the first dot onward, e.g. "photo.jpg" gives ".jpg".
				String s=imgName.substring(imgName.indexOf("."));//文件格式
				showDialog();//开启对话框
				File f=new File(imagePath);
				long time=System.currentTimeMillis();	             
				// The server name is the current millis plus the user's uuid plus the extension,
				// e.g. "<millis><uuid>.jpg"; the uuid is also the upload folder that setData later
				// reads images from.
				imgName=time+getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", "")+s;//上传文件的名字	
				UploadManager.uploadFile(f,getString(R.string.ip_url)+"ASHX/Upload.ashx"+"?filename="+imgName+"&Uploadpath="+getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", "")+"/",handler,3,4);					
			}
		}
	}
	
    //选性别
	public String getSex(int position){
		// Position 0 maps to 男 and any other position to 女, matching the adapter order set on
		// spSex in onCreate.
		String sex="";
		switch(position){
		case 0:
			sex="男";
			break;
		default:
			sex="女";
			break;
		}
		return sex;
	}
	
	//提交成员信息
	private void insert(){		
		// May run right after an upload; showDialog cancels any earlier dialog, so only one stays
		// open.
		showDialog();
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("Name", etName.getText().toString().trim());
		params.put("Img", imgName);
		params.put("Sex", getSex(spSex.getSelectedItemPosition()));
		params.put("Intro", etCon.getText().toString().trim());
		params.put("Professional", t_xueli.getText().toString().trim());
		params.put("BirthDate", t_birthdate.getText().toString().trim());
		params.put("BrithPlace", t_birthplace.getText().toString().trim());
		params.put("Address", t_address.getText().toString().trim());
		params.put("Phone", t_phone.getText().toString().trim());
		params.put("SpouseName", etWname.getText().toString().trim());
		params.put("SBirthDate", etWbirthday.getText().toString().trim());
		params.put("SBrithPlace", etWbirthplace.getText().toString().trim());
		params.put("SIntro", etWintro.getText().toString().trim());
		// flag 1 gives the new member the same parent as jp, flag 2 makes jp the parent, -1 uses
		// "0", and the edit case keeps jp's own parent.
		if(flag==1){
			params.put("SuperId", jp.getSuperId());
		}else if(flag==2){
			params.put("SuperId", jp.getID());
		}else if(flag==-1){
			params.put("SuperId", "0");
		}else{//编辑
			params.put("SuperId", jp.getSuperId());
		}
		params.put("Flag","0");
		params.put("MemberShipID", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
		// sql 3 with the ID updates the existing record; sql 1 creates a new one.
		if(flag==0){//编辑
			params.put("sql", "3");
			params.put("ID", jp.getID());
		}else{//新增
			params.put("sql", "1");
		}
		PostToJson.links(getString(R.string.ip_url)+getString(R.string.myfamily),params,handler,1);
	}
	
	//按名称查询家谱成员
	public void query(){
		// Blank names are refused before any request; the reply goes to what 1, which shows it and
		// finishes the screen.
		String etname=etName.getText().toString().trim();
		if(etname.equals("")){
			Toast.makeText(this, "名称不可为空", Toast.LENGTH_LONG).show();
			return;
		}else{
			showDialog();
			HashMap<String, String> params=new HashMap<String, String>();
			params.put("sql", "1");
			params.put("BelongID", "2");
			params.put("etname", etname);
			PostToJson.links(getString(R.string.ip_url)+getString(R.string.myfamily),params,handler,1);	
		}
	}
	 
	 //查询返回成功后的操作
	 public void setData(String str){
		 JSONObject jso=null;
			try {
				// Only the first array element is read; an empty array throws before any field is
				// set, leaving the form blank.
				JSONArray arr=new JSONArray(str);
				jso=arr.getJSONObject(0);
				// Name, sex and image come from the passed member, while the rest comes from the
				// JSON reply.
				etName.setText(jp.getName());
				if(jp.getSex().equals("男"))
				  spSex.setSelection(0);
					else 
				  spSex.setSelection(1); 
				 // Image URL is the upload folder for the user's uuid plus the URL-encoded image
				 // name.
				 String imgPaths=getString(R.string.ip_url)+"ASHX/UpLoadImg/"+getSharedPreferences("sp", MODE_PRIVATE).getString("uuid", "")+"/"+UrlCode.toCode(jp.getImg());
				 imageLoader.DisplayImage(imgPaths,iv,R.drawable.tree_no_photo);
			   	imgName=jp.getImg();
			   	t_beifen.setText("第"+(row+1)+"代");
			   	t_birthdate.setText(this,jso.getString("BirthDate"));
			   	t_birthplace.setText(jso.getString("BrithPlace"));
			   	t_xueli.setText(jso.getString("Professional"));
			   	t_phone.setText(jso.getString("Phone"));
			   	t_address.setText(jso.getString("Address"));
				etCon.setText(jso.getString("Intro"));
				etWname.setText(jso.getString("SpouseName"));
				etWbirthday.setText(this,jso.getString("SBirthDate"));
				etWbirthplace.setText(jso.getString("SBrithPlace"));
				etWintro.setText(jso.getString("SIntro"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	 }
	 
	 /** 关闭等待圈 */
		public void dimissDialog() {
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
		}

		/** 弹出等待圈 */
		public void showDialog() {
			// Any earlier dialog is cancelled first, so repeated calls never stack dialogs.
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
