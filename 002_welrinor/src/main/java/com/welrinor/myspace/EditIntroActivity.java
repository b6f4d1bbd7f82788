/*
 * Lets the user edit a rich-text introduction and save it back to the server as HTML. onCreate
 * renders the HTML from the "str" extra into the EditText, with URLImageParser supplying drawables
 * for img tags. Picking a local picture (onClick, then onActivityResult with request 2) writes a
 * reduced PNG copy to a temp folder and uploads it with result codes 5 and 6; on code 5 the
 * handler appends an img tag pointing at the server copy. Saving posts the text as HTML with code
 * 3, and the handler closes the screen only when the reply is "10000". Fields imgName and
 * imagePath carry the latest pick from onActivityResult to the handler.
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

import org.json.JSONArray;
import org.json.JSONException;

public class EditIntroActivity extends Activity {
	Context c;
	MyProDialog dialog;
	EditText et;
	URLImageParser up;
	/**
	 * Both start empty, and the upload in onActivityResult runs only once both are set; imgName is
	 * read again in handler case 5 to build the image URL, so it must still name the file just
	 * uploaded.
	 */
	String imagePath="";
	String imgName="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.editintro);
		c=this;
		dialog=new MyProDialog(c);
		et=(EditText)findViewById(R.id.et);
		up=new URLImageParser(et, this);
		// Html.fromHtml hands each img tag to the parser, which lets pictures already in the
		// introduction show inside the editable text.
		et.setText(Html.fromHtml(getIntent().getStringExtra("str"), up, null));
		TextView titletv=(TextView) findViewById(R.id.title_tv);
		TextView leftTv=(TextView) findViewById(R.id.title_left);
		TextView rightTv=(TextView) findViewById(R.id.title_right);
		titletv.setText("我的介绍");
		leftTv.setText("返回");
		rightTv.setText("确定");
	}
	
	public void query(){//------查询个人空间内容
		dialog.showDialog();
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("id", "");
		params.put("type", "single");
		params.put("articletype", getIntent().getStringExtra("str"));
		params.put("userid", getSharedPreferences("sp", MODE_PRIVATE).getString("uuid",""));
	}
	Handler handler=new MyHandler(this){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--------------"+msg.what);
			String obj=(String) msg.obj;
			switch (msg.what) {
			// A reply counts as success only if it parses as an integer: "12" shows a toast,
			// closes this screen and opens MainActivity, while any other text throws
			// NumberFormatException and is shown as the message instead.
			case 1://------------操作结果，返回数字表示成功
				try {
					Integer.parseInt((String) msg.obj);
					Toast.makeText(c, "操作成功", 2).show();
					finish();
					startActivity(new Intent(c, MainActivity.class));
				} catch (NumberFormatException e) {
					Toast.makeText(c, (String) msg.obj, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
				
			case 2://---------搜索成功
				JSONArray jsa;
				try {
					jsa = new JSONArray(
							obj);
					for (int i = 0; i < jsa.length(); i++) {
						jsa.getJSONObject(i);
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// The reply text is always shown, but only an exact "10000" closes the screen; any
			// other reply leaves the edit open for another try.
			case 3://-----------保存
				Toast.makeText(c, (String)msg.obj, Toast.LENGTH_LONG).show();
				if (obj.equals("10000")) {
					finish();
				}
				break;
			case 5://上传图片--成功
				// Builds the public address of the uploaded copy: ip_url + "ASHX/UpLoadImg/" + pid
				// + "/" + encoded name, e.g. pid "7" and name "a b.png" give
				// ".../ASHX/UpLoadImg/7/a+b.png". The pid folder must match the Uploadpath sent in
				// onActivityResult.
				String uploadPath=getSharedPreferences("sp", MODE_PRIVATE).getString("pid","")+"/";
				String url=getString(R.string.ip_url);
				String urlpath=url+"ASHX/UpLoadImg/"+uploadPath;
				String urlpaths=urlpath+URLEncoder.encode(imgName);
				Toast.makeText(c, "图片上传成功", Toast.LENGTH_LONG).show();
				// append keeps the existing text and adds the picture at the end; the parser then
				// loads it from the URL.
				et.append(Html.fromHtml("<img src='"+urlpaths+"'/>",up, null));
				break;
			case 6://上传图片--失败
				Toast.makeText(c, "图片上传失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			// Runs after the switch for every code, including unknown ones, so each reply closes
			// the dialog opened before the request.
			dialog.dimissDialog();
		}
	};
	
	/**
	 * Request code 2 must match the case that onActivityResult handles.
	 */
	public void onClick(View v){//选择本地照片
		ImageUtil.getLocalImage(this, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2://---本地选择图片成功
			try {
				// Turns the returned content Uri into a file path through the MediaStore DATA
				// column. Any exception in this block is printed and the upload is skipped.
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
				// Halves both sides only when both exceed 200: 800×600 becomes 400×300, while
				// 300×150 keeps its size. The aspect ratio is unchanged, so extractThumbnail only
				// scales.
				if(width>200&&height>200){
					width=width/2;
					height=height/2;
				}
				Bitmap imgIcon = ThumbnailUtils.extractThumbnail (photo,width,height); //生成缩略图
				OutputStream os;
				// The copy keeps the picked file's name, so an earlier copy with the same name is
				// overwritten. The "temp" folder is made first if it is missing.
				new File(Environment.getExternalStorageDirectory(), "temp").mkdirs();
				os = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"temp"+File.separator+imgName);
				// The bytes are PNG even when the kept file name ends in .jpg; PNG ignores the
				// quality value 100.
				imgIcon.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.close();
				if(!imgName.equals("") && !imagePath.equals("")){
					File tempFile=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"temp"+File.separator+imgName);
					// The file name is URL-encoded but the pid folder is not. Codes 5 and 6 select
					// the handler's success and failure cases.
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
	
	
	

	/**
	 * The left title view only closes the screen. Any other view saves, sending the same
	 * parameters as onConfirm.
	 */
	public void onTitle(View v) {// -----标题栏按钮

		if (v.getId() == R.id.title_left) {// -------返回
			finish();
		} else {// -------------确定
			dialog.showDialog();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "edit");
			params.put("articletype", "我的介绍");
			// Html.toHtml turns the edited text, including image spans, back into HTML with img
			// tags, so uploaded pictures are saved in the content.
			params.put("content", Html.toHtml(et.getText()));
			params.put("userid", getSharedPreferences("sp", MODE_PRIVATE)
					.getString("uuid", ""));
			PostToJson.links(getString(R.string.article), params, handler, 3);
		}
	}
	
	public void onConfirm(View v) {//------确认按钮
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "edit");
		params.put("articletype", "我的介绍");
		params.put("content", Html.toHtml(et.getText()));
		params.put("userid", getSharedPreferences("sp", MODE_PRIVATE)
				.getString("uuid", ""));
		PostToJson.links(getString(R.string.article), params, handler, 3);
	}

	public void onBack(View v) {//-----后退按钮
		finish();
	}
	
	public void handler() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
