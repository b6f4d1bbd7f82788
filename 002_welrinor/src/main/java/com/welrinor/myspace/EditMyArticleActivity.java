/*
 * Edits an existing article whose fields arrive as a HashMap in the "map" extra: Title goes to an
 * editable field, NickName and AddOn are shown as plain text, and Contents is HTML rendered with
 * URLImageParser. Saving posts the title, the body as HTML, the user id and the map's ID with code
 * 3; on a reply of "10000" the handler sets result 1 and finishes, so the caller can tell that a
 * save happened. Picking an image writes a reduced PNG to a temp folder and uploads it with codes
 * 5 and 6, and on success an img tag is appended to the body. add and query post to other
 * endpoints with codes 2 and 1, and their replies are only shown as toasts.
 */
package com.welrinor.myspace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.ImageUtil;
import com.welrinor.util.MyHandler;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.URLImageParser;
import com.welrinor.util.UploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;

public class EditMyArticleActivity extends Activity {
	Context c;
	/**
	 * Filled once in onCreate. Its "ID" entry identifies the article for both saving and the
	 * comment query.
	 */
	HashMap<String, String> datamap;
	MyProDialog dialog;
	EditText et;
	TextView tv2;
	TextView tv3;
	EditText tv1;
	EditText et_name;
	URLImageParser up;
	String imagePath="";
	String imgName="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.edit_myarticle);
		c=this;
		dialog=new MyProDialog(c);
		TextView titletv=(TextView) findViewById(R.id.title_tv);
		TextView leftTv=(TextView) findViewById(R.id.title_left);
		TextView rightTv=(TextView) findViewById(R.id.title_right);
		tv1=(EditText) findViewById(R.id.tv1);//----------title
		tv2=(TextView)findViewById(R.id.tv2);//----发表人
		tv3=(TextView)findViewById(R.id.tv3);//---发表时间
		et=(EditText)findViewById(R.id.et);//-----内容
		// The same "str" extra is later sent as the "type" value in add.
		titletv.setText(getIntent().getStringExtra("str"));
		leftTv.setText("返回");
		rightTv.setText("确定");
		
		// The unchecked cast expects a HashMap of strings; if the extra is missing, the get calls
		// below throw NullPointerException.
		datamap=(HashMap<String, String>) getIntent().getSerializableExtra("map");
		tv1.setText(datamap.get("Title"));
		tv2.setText(datamap.get("NickName"));
		tv3.setText(datamap.get("AddOn"));
		up=new URLImageParser(et, this);
		et.setText(Html.fromHtml(datamap.get("Contents"),up,null));//---------解析html中的图片
	}
	
	/**
	 * The request type comes from the screen's "str" extra, and the reply arrives as code 2 and is
	 * only shown.
	 */
	public void add(){
		dialog.showDialog();
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("type", getIntent().getStringExtra("str"));
		params.put("userid",getSharedPreferences("sp", MODE_PRIVATE).getString("uuid",""));//登录者id
		PostToJson.links(getString(R.string.edit_article), params, handler, 2);
	}
	
	Handler handler=new MyHandler(this){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--------------"+msg.what);
			String obj=(String) msg.obj;
			switch (msg.what) {
			case 1://------------评论
				Toast.makeText(c, obj, Toast.LENGTH_SHORT).show();
				break;
				
			case 2://---------添加成功
				Toast.makeText(c, obj, Toast.LENGTH_SHORT).show();
				break;
			case 3://--------保存成功
				Toast.makeText(c, obj, Toast.LENGTH_SHORT).show();
				// setResult(1) comes before finish so the calling activity receives 1 in its
				// onActivityResult; any other reply keeps the editor open.
				if (obj.equals("10000")) {
					setResult(1);
					finish();
				}
				break;
			case 5://上传图片--成功
				// Image address: ip_url + "ASHX/UpLoadImg/" + pid + "/" + encoded name, e.g. pid
				// "7" and "x y.png" give ".../UpLoadImg/7/x+y.png". It must match the folder given
				// to the upload.
				String uploadPath=getSharedPreferences("sp", MODE_PRIVATE).getString("pid","")+"/";
				String url=getString(R.string.ip_url);
				String urlpath=url+"ASHX/UpLoadImg/"+uploadPath;
				String urlpaths=urlpath+URLEncoder.encode(imgName);
				Toast.makeText(c, "图片上传成功", Toast.LENGTH_LONG).show();
				et.append(Html.fromHtml("<img src='"+urlpaths+"'/>",up, null));
				break;
			case 6://上传图片--失败
				Toast.makeText(c, "图片上传失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			dialog.dimissDialog();
		}
	};
	
	
	public void onConfirm(View v) {//----保存
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "edit");
		params.put("title", tv1.getText().toString().trim());
		params.put("content", Html.toHtml(et.getText()));
		params.put("userid", getSharedPreferences("sp", MODE_PRIVATE)
				.getString("uuid", ""));
		// Without this ID the save request would not name the article being edited.
		params.put("id", datamap.get("ID"));
		PostToJson.links(getString(R.string.article), params, handler, 3);
	}

	public void onBack(View v) {//-----后退按钮
		finish();
	}
	
	/**
	 * Asks for the first page of comments (index 0, 10 items) for this article; the reply is only
	 * shown as a toast under code 1.
	 */
	public void query(){//------查询评论列表
		dialog.showDialog();
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("id", datamap.get("ID"));
		params.put("type", "list");
		params.put("index", "0");
		params.put("size", "10");
		PostToJson.links(getString(R.string.comment_list), params, handler, 1);
	}

	/**
	 * The left title view closes the screen; any other view saves with the same parameters as
	 * onConfirm.
	 */
	public void onTitle(View v) {// -----标题栏按钮

		if (v.getId() == R.id.title_left) {// -------返回
			finish();
		} else {// -------------确定
			dialog.showDialog();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "edit");
			params.put("title", tv1.getText().toString().trim());
			params.put("content", Html.toHtml(et.getText()));
			params.put("userid", getSharedPreferences("sp", MODE_PRIVATE)
					.getString("uuid", ""));
			params.put("id", datamap.get("ID"));
			PostToJson.links(getString(R.string.article), params, handler, 3);
		}
	}
	
	/**
	 * Request code 2 is the one onActivityResult handles.
	 */
	public void onClick(View v){//-------上传图片
		ImageUtil.getLocalImage(this, 2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2://---本地选择图片成功
			try {
				// The path comes from the MediaStore DATA column of the returned Uri. Any
				// exception here is printed and nothing is uploaded.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				imagePath=picturePath;
				File file=new File(picturePath);
				imgName=file.getName();
				cursor.close();
				Bitmap photo; 
				photo = BitmapFactory.decodeFile(picturePath); 
				int width=photo.getWidth();
				int height=photo.getHeight();
				// Halved only when both sides exceed 200: 1000×400 becomes 500×200, while 180×900
				// stays as it is.
				if(width>200&&height>200){
					width=width/2;
					height=height/2;
				}
				Bitmap imgIcon = ThumbnailUtils.extractThumbnail (photo,width,height); //生成缩略图
				OutputStream os;
				// The copy reuses the picked file's name, so it overwrites any earlier copy with
				// that name. The "temp" folder is made first if it is missing.
				new File(Environment.getExternalStorageDirectory(), "temp").mkdirs();
				os = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"temp"+File.separator+imgName);
				// Always PNG data, whatever extension the kept name has.
				imgIcon.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.close();
				if(!imgName.equals("") && !imagePath.equals("")){
					File tempFile=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"temp"+File.separator+imgName);
					// Codes 5 and 6 choose the handler's success and failure branches. The
					// Uploadpath folder is the one handler case 5 uses to build the image URL.
					UploadManager.uploadFile(tempFile, getString(R.string.ip_url)+"ASHX/Upload.ashx"+"?filename="+URLEncoder.encode(tempFile.getName())+"&Uploadpath="+getSharedPreferences("sp", MODE_PRIVATE).getString("pid","")+"/", handler, 5, 6);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	public void handler() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
