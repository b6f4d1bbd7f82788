/*
 * Home screen: a nine-tile grid that opens feature screens, plus the user's avatar image. onCreate
 * saves the uuid and pid from the launching Intent into the "sp" preferences that other screens
 * read, then requests the user's profile and shows its Icon through ImageLoader. Tapping the
 * avatar opens an image picker with request code 2; onActivityResult scales the chosen picture to
 * a 200x200 PNG in a temp folder on external storage and uploads it. The handler then shows the
 * new picture kept in img on code 5 or reports failure on code 6.
 */
package com.welrinor.myspace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.ImageLoader;
import com.welrinor.util.ImageUtil;
import com.welrinor.util.MyHandler;
import com.welrinor.util.PostToJson;
import com.welrinor.util.UploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家天下
 * */
public class MainActivity extends Activity {

	/**
	 * imgs and strs are parallel arrays indexed by grid position, so both need nine entries; the
	 * last tile has an empty label and opens the "more" screen.
	 */
	private static final int[] imgs={R.drawable.gv1,R.drawable.gv2,R.drawable.gv3,R.drawable.gv7,R.drawable.gv4,R.drawable.gv5,R.drawable.gv6,R.drawable.gv7,R.drawable.icon_more};
	private static final String[] strs={"家天下","我的介绍","我的创作","我的宝贝","家族荣誉","美丽家乡","传统礼仪","孝心榜样",""};
	
	Context context;
	GridView gv;
	ImageView iv;
	
	String imagePath="",imgName="";
	Bitmap img;
	Handler handler=new MyHandler(this){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Log.i("SpaceLog", "进入handler--------------"+msg.what);
			
			// Every reply is cast to String before the switch, whichever code it carries.
			String back=(String) msg.obj;
			switch (msg.what) {
			case 1:
				try {
					JSONArray jsa=new JSONArray(back);
					// Only the first profile object is used; an empty array throws JSONException,
					// which the catch below handles.
					JSONObject jso=jsa.getJSONObject(0);
					ImageLoader il=new ImageLoader(MainActivity.this);
					il.DisplayImage(getString(R.string.img_url)+jso.getString("Icon"), iv, R.drawable.gv5);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 5://图片上传
				iv.setImageBitmap(img);
				Toast.makeText(context, "图片上传成功", Toast.LENGTH_LONG).show();
				break;
			case 6://图片上传
				Toast.makeText(context, "图片上传失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context=this;
		
		TextView 
		titletv=(TextView) findViewById(R.id.title_tv),
		leftTv=(TextView) findViewById(R.id.title_left),
		rightTv=(TextView) findViewById(R.id.title_right);
		titletv.setText("家天下");
		gv=(GridView) findViewById(R.id.gv);
		iv=(ImageView) findViewById(R.id.iv);
		
		gv.setAdapter(new GvAdapter());
		iv.setImageResource(R.drawable.gv5);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 and 1 go to their own screens, 8 to the second menu, and any other
				// tile opens the article list with its label, e.g. position 3 sends "我的宝贝".
				if (position==0) {//家天下，特殊处理
					startActivity(new Intent(context, FamilySpaceActivity.class)
					.putExtra("str", strs[position]));
					
				}else if(position==1){//我的介绍，特殊处理
					
					startActivity(new Intent(context, MyIntroActivity.class)
					.putExtra("str", strs[position]));
				}else if(position==8){//更多
					startActivity(new Intent(context, SecondMainActivity.class));
				}else {
					startActivity(new Intent(context, ArticleListActivity.class)
					.putExtra("str", strs[position]));
				}
			}
		});
		
		// Saved before the request below reads uuid back from the same preferences.
		SharedPreferences.Editor editor=getSharedPreferences("sp", Context.MODE_PRIVATE).edit();
		editor.putString("uuid", getIntent().getStringExtra("uuid"));
		editor.putString("pid", getIntent().getStringExtra("pid"));
		editor.commit();
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("sql", "1");
		params.put("MemberShipsID", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
		PostToJson.links(getString(R.string.ip_url)+getString(R.string.information), params, handler, 1);
	}

	class GvAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		
		public GvAdapter() {
			mInflater=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public Object getItem(int position) {
			return imgs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is never reused.
			convertView=mInflater.inflate(R.layout.gv_item_mysp, null);
			
			TextView tv=(TextView) convertView.findViewById(R.id.tv);
			ImageView iv=(ImageView) convertView.findViewById(R.id.iv);
			tv.setText(strs[position]);
			iv.setImageResource(imgs[position]);
			
			return convertView;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			if (requestCode==2) {
				try{
					//1.获取图片路径
					Uri selectedImage = data.getData();
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					imagePath=(picturePath);
					imgName=new File(picturePath).getName();
					cursor.close();
		            
		            BitmapFactory.Options opts = new BitmapFactory.Options();
		            // The first decode only fills outWidth and outHeight, so the picture's size is
		            // known without loading its pixels.
		            opts.inJustDecodeBounds = true;
		            BitmapFactory.decodeFile(picturePath, opts);
		            opts.inJustDecodeBounds = false;
		            opts.inSampleSize = 1;//只解码到200x200缩略图所需的大小
		            // The sample size doubles while both sides stay at least 200 after the next
		            // halving; for 1600x1200, 2 gives 800x600, 4 gives 400x300, and 8 would give
		            // 200x150, so it stops at 4.
		            while (opts.outWidth / (opts.inSampleSize * 2) >= 200 && opts.outHeight / (opts.inSampleSize * 2) >= 200) {
		            	opts.inSampleSize *= 2;
		            }
		            Bitmap pic = BitmapFactory.decodeFile(picturePath, opts);
		            
					int width=pic.getWidth();//压缩图片
		            int height=pic.getHeight();
		            if (width>200&&height>200) {
		            	width=width/2;
		            	height=height/2;
		            }
		            // extractThumbnail center-crops and scales to exactly 200x200, whatever size
		            // the decoded picture has.
		            Bitmap bmp = ThumbnailUtils.extractThumbnail(pic,200, 200);
		            img=bmp;
		            new File(Environment.getExternalStorageDirectory(), "temp").mkdirs();
		            // The file keeps the picked picture's name, though the bytes written are
		            // always PNG.
		            OutputStream outputStream = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath()
			    			+File.separator+"temp"+File.separator+imgName);
				    bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);//表示把压缩后的图片放到outputStream中去。
				    outputStream.close();
				
					if (!imgName.equals("") && !imagePath.equals("")) {
				    	File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				    			+File.separator+"temp"+File.separator+imgName);
				    	// uuid and the encoded file name go in the query string; code 5 reports
				    	// success and 6 failure to the handler.
				    	UploadManager.uploadFile(file, getString(R.string.img_url2)+"?userid="+getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", "")+"&filename="+URLEncoder.encode(file.getName()), handler,5 , 6);
				    }
		            
				}catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	public void onTitle(View v){
		
	}
	/**
	 * The dialog has one item, so any choice opens the picker with request code 2.
	 */
	public void onClick(View v){
		new AlertDialog.Builder(MainActivity.this)
		.setItems(new String[]{"更改头像"}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ImageUtil.getLocalImage(MainActivity.this, 2);
			}
		}).create().show();
	}
}
