/*
 * Lets the user write an article, with a title in et1 and a styled body in et2, and insert
 * pictures into that body. Tapping the picture view opens the image picker with request code 2.
 * onActivityResult then finds the chosen file, shrinks it, writes a PNG copy to external storage
 * and uploads that copy. The uploader reports back through handler with what 5 or 6, and on 5 an
 * img tag for the server copy is appended to et2. Submitting posts type "new" to the article URL
 * with what 1, and a reply of "10000" closes the screen. The "str" extra supplies both the screen
 * title and the articletype, and every handled message dismisses the progress dialog.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddArticleActivity extends Activity {

	/**
	 * et1 holds the title, which onTitle trims and requires to be non-empty; et2 holds the body as
	 * styled text that can contain image spans.
	 */
	EditText et1;
	EditText et2;
	Context c;
	MyProDialog dialog;
	
	/**
	 * Set by onActivityResult from the last picked image; handler case 5 reads imgName again when
	 * the upload reply arrives to build the image URL.
	 */
	String imagePath = "";
	String imgName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_article);
		c = this;
		dialog = new MyProDialog(c);
		
		TextView titletv = (TextView)findViewById(R.id.title_tv);
		TextView leftTv = (TextView)findViewById(R.id.title_left);
		TextView rightTv = (TextView)findViewById(R.id.title_right);
		titletv.setText(getIntent().getStringExtra("str"));
		leftTv.setText("返回");
		rightTv.setText("确定");
		
		et1 = (EditText)findViewById(R.id.et1);
		et2 = (EditText)findViewById(R.id.et2);
		// up is passed as the image getter to Html.fromHtml in handler case 5, so it must exist
		// before any upload reply comes back.
		up = new URLImageParser(et2, this);
		
	}
	public void onClick(View v){
		// Request code 2 is the only case onActivityResult acts on.
		ImageUtil.getLocalImage(this, 2);
	}
	
	public void handler(){
	}
	
	//添加------------
	public void add(){
		dialog.showDialog();
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("type", getIntent().getStringExtra("str"));
		params.put("userid", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
		// add and edit both post to the edit_article URL; edit adds subjectid, and their codes 2
		// and 3 only reach the handler's dialog dismissal.
		PostToJson.links(getString(R.string.edit_article), params, handler, 2);
	}
	//编辑-----------
	public void edit(){
		dialog.showDialog();
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("type", getIntent().getStringExtra("str"));
		params.put("userid", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
		params.put("subjectid", getIntent().getStringExtra("id"));
		PostToJson.links(getString(R.string.edit_article), params, handler, 3);
	}
	//查看-----------
	public void query(){
		dialog.showDialog();
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("id", getIntent().getStringExtra("id"));
		params.put("type", "single");
		params.put("articletype", getIntent().getStringExtra("str"));
		params.put("userid", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
		// Uses what 1, so the screen closes only if the reply equals "10000".
		PostToJson.links(getString(R.string.article), params, handler, 1);
	}
	
	public void setLv(String obj) {
		try {
			JSONArray jsa = new JSONArray(obj);
			List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject jso = jsa.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("NickName", "创建人：" + jso.getString("NickName"));
				map.put("Name", "家族名称：" + jso.getString("Name"));
				map.put("CreateTime", "创建时间：" + jso.getString("CreateTime"));
				map.put("Intro", jso.getString("Intro"));
				map.put("JiaXun", jso.getString("JiaXun"));
				map.put("Account", "帐号：" + jso.getString("Account"));
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void onTitle(View v){
		if(v.getId()==R.id.title_left){
			finish();
		}else{
			// With a blank title, only a toast is shown: no dialog and no request.
			if(et1.getText().toString().trim().equals("")){
				Toast.makeText(c, "标题不可为空!", Toast.LENGTH_SHORT).show();
			}else{
				dialog.showDialog();
				HashMap<String,String> params=new HashMap<String,String>();
				params.put("type", "new");
				// The body goes out as HTML from Html.toHtml, so inserted img tags are kept;
				// onConfirm instead sends the plain trimmed text.
				params.put("content", Html.toHtml(et2.getText()));
				params.put("articletype", getIntent().getStringExtra("str"));
				params.put("title", et1.getText().toString().trim());
				params.put("userid", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
				PostToJson.links(getString(R.string.article), params, handler, 1);
			}
		}
	}
	public void onConfirm(View v){
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "new");
		params.put("articletype", getIntent().getStringExtra("str"));
		params.put("title", et1.getText().toString().trim());
		params.put("content", et2.getText().toString().trim());
		params.put("userid", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
		PostToJson.links(getString(R.string.article),
				params, handler, 1);	
	}
	public void onCancel(View v){
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			try {
                // If the picker returns no data, the exception lands in the catch below and
                // nothing is written or uploaded.
                Uri selectedImage =data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(
                        selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor
                        .getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                imagePath=picturePath;
                File imgfile=new File(imagePath);
                imgName = imgfile.getName();
                cursor.close();
                Bitmap bp = BitmapFactory.decodeFile(imagePath);
                int width = bp.getWidth();
				int height = bp.getHeight();
				// 较大的图片缩小一半后再上传
				if (width > 200 && height > 200) {
					width = width / 2;
					height = height / 2;
				}

		        // For example, 800x600 becomes a 400x300 thumbnail, while 300x150 keeps its size
		        // because its height is not above 200.
		        Bitmap mbitmap = ThumbnailUtils.extractThumbnail(bp,
		        		width, height);
                // Written to <external storage>/temp/<imgName>, that folder made first if it is
                // missing.
                new File(Environment.getExternalStorageDirectory(), "temp").mkdirs();
                OutputStream outStream=new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"temp"+File.separator+imgName);
                // PNG is lossless, so the quality value of 100 has no effect; the copy keeps the
                // original file name.
                mbitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.close();

                if(!imgName.equals("")&&!imagePath.equals("")){
            		File img=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"temp"+File.separator+imgName);
    				// The file name is URL-encoded, and Uploadpath is the "pid" preference plus
    				// "/". The uploader reports success as what 5 and failure as what 6.
    				UploadManager.uploadFile(img, getString(R.string.ip_url)+"ASHX/Upload.ashx"+"?filename="+URLEncoder.encode(img.getName())+"&Uploadpath="+getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid", "")+"/",handler,5,6);
                }

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;

		default:
			break;
		}

	}
	
	Handler handler = new MyHandler(this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--------------" + msg.what);
			String obj = (String) msg.obj;
			switch (msg.what) {
			case 1:
				if(obj.equals("10000")){
					finish();
				}
				break;
			case 2:
				break;
			case 3:
				break;
			case 5:
				// The URL is built from the same pid and encoded imgName used at upload time, so
				// it points at the file just stored under UpLoadImg.
				String urlpaths = getString(R.string.ip_url) + "ASHX/UpLoadImg/"
						+ getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid", "")
						+ "/" + (URLEncoder.encode(imgName));
				Toast.makeText(c, "图片上传成功", Toast.LENGTH_LONG)
						.show();
				et2.append(Html.fromHtml("<img src='" + urlpaths + "'/>", up,
						null));
				break;
			case 6:
				Toast.makeText(c, "图片上传失败", Toast.LENGTH_LONG)
						.show();

				break;
			}
			// This runs after every message, including codes 2, 3 and 6.
			dialog.dimissDialog();
		};
	};
	
	URLImageParser up;
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
