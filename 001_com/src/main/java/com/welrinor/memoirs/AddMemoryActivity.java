/*
 * Lets the user write a new memory entry, or edit one passed in the launching Intent's extras,
 * with a category, a date, text and pictures. Pictures come from the camera or an album screen,
 * are saved at half size under MainActivity.IMAGE_FOLDER, and build up two states at once:
 * pathList, shown in the grid, and namearray, the file names joined with SEP that are sent as
 * "paths". On "publish", onHelp uploads the pictures one by one through UploadManager, and the
 * handler publishes the entry once it gets an upload-success message. With no new pictures, onHelp
 * publishes at once through PostToJson. The same handler closes the progress dialog for every
 * reply.
 */
package com.welrinor.memoirs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.pedigree.R;
import com.welrinor.pedigree.utils.StorePhotos;
import com.welrinor.pedigree.utils.UrlCode;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.ImageLoader;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.UploadManager;
import com.welrinor.xlistview.News;
import com.obrovel.photoaibum.PhotoAlbumActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AddMemoryActivity extends Activity{
	
	/**GridView控件:显示图片*/
	GridView gv;
	
	/**Linearlayout:图片布局*/
	LinearLayout addLay;

	/**
	 * Static, so another screen can fill it before request code 3 returns; this class only reads
	 * and clears it.
	 */
	static public List<String> selectList;

	TextView sp_type;
	
	EditText content;
	
	TextView setDate;
	
	MyProDialog dialog;
	
	TextView tv_center;
	
	TextView tv_right;
	
	String lookpath;
	
	News news;
	
	/**
	 * Pictures shown in the grid; in edit mode it starts as the stored pictures mapped to
	 * IMAGE_FOLDER paths.
	 */
	public List<String> pathList;//点击图片查看的地址
	
	/**
	 * Only pictures added in this session, so editing uploads just the new files while pathList
	 * also holds the stored ones.
	 */
	public List<String> updatepathList;
	
	public float density;
	
	public double wwidth;
	
	public double  hheight;
	
	
	/**
	 * Passed to each upload call; only the call for the last file gets true.
	 */
	boolean isend = false;
	
	/**flag:回忆类型*/
	int flag = -1;
	
	/**
	 * True when an existing entry is edited; publish then sends sql "3" with the entry id instead
	 * of sql "1".
	 */
	boolean update = false;
	
	/**
	 * Kept as a field so the camera result (request code 1) knows which file the camera was told
	 * to write.
	 */
	String imagePath = "";
	final String SEP = "_SEPARATOR_";
	String imgName = "";
	/**
	 * File names each followed by SEP, e.g. "a.jpg_SEPARATOR_b.jpg_SEPARATOR_", posted as the
	 * "paths" value.
	 */
	String namearray = "";
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch, so every message, whether success, failure or a reply,
			// closes the progress dialog.
			dialog.dimissDialog();
			switch (msg.what) {
			
			
			// Reply to publish, which passes 0 to PostToJson.links; the screen closes if the text
			// parses as an integer or contains "成功", otherwise it stays open after the toast.
			case 0:
				Toast.makeText(AddMemoryActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				try{
					Integer.parseInt((String)msg.obj);
					finish();
				}catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if(((String)msg.obj).contains("成功")){
					finish();
				}
				break;
			case 1:
				
			
				// Upload success: builds the entry from the current form state, with namearray as
				// its paths, and posts it through publish.
				Toast.makeText(AddMemoryActivity.this, "图片上传成功", Toast.LENGTH_LONG).show();
				News n = new News();
				n.setContents(content.getText().toString());
				n.setFlag(flag+"");
				n.setID(news.getID());
				n.setTimes(setDate.getText().toString());
				n.setPaths(namearray);
				publish(n);
				
				break;
			case 2:
				Toast.makeText(AddMemoryActivity.this, "图片上传失败", Toast.LENGTH_LONG).show();
				break;
			
			}
		}
	};
	public void addBmp(String lookpath,String imgname){
		// Appends to namearray and to both lists together, so the grid, the upload list and the
		// stored name string stay in step.
		namearray +=  imgname + SEP;
		addLay.setVisibility(View.VISIBLE);
		pathList.add(lookpath);
		updatepathList.add(lookpath);
		gv.setAdapter(new ImgAdapter(AddMemoryActivity.this, pathList));
	}
	/**
	  * 复制单个文件
	  * @param oldPath String 原文件路径 如：c:/fqf.txt
	  * @param newPath String 复制后路径 如：f:/fqf.txt
	  * @return boolean
	 */
	public boolean copyFile(String oldPath, String newPath) { 
	    // Returns false when the source file is missing or any read or write throws; true only
	    // after the whole copy finishes.
	    boolean isok = true; 
	    try { 
	          int bytesum = 0; 
	          int byteread = 0; 
	          File oldfile = new File(oldPath); 
	          if (oldfile.exists()) { //文件存在时 
	               Log.i("TAG", oldPath+"*******");
	              InputStream inStream = new FileInputStream(oldPath); //读入原文件 
	              FileOutputStream fs = new FileOutputStream(newPath); 
	              byte[] buffer = new byte[1024]; 
	              while ( (byteread = inStream.read(buffer)) != -1) { 
	                   bytesum += byteread; //字节数 文件大小 
	                  fs.write(buffer, 0, byteread); 
	              } 
	              fs.flush(); 
	              fs.close(); 
	              inStream.close(); 
	          } else {
	              isok = false;
	          }
	    } 
	    catch (Exception e) { 
	          isok = false; 
	    } 
	    return isok; 
	} 
	/**
	 * Maps a category index 0 to 7 to its label; any other value, such as the initial flag of -1,
	 * gives an empty label.
	 */
	private CharSequence getType(int which) {
		String name = "";
		switch (which) {
		case 0:
			name = "金色童年";
			break;
		case 1:
			name = "青葱岁月";
			break;
		case 2:
			name = "教育经历";
			break;
		case 3:
			name = "家庭家族";
			break;
		case 4:
			name = "事业拼搏";
			break;
		case 5:
			name = "成功喜悦";
			break;
		case 6:
			name = "亲朋好友";
			break;
		case 7:
			name = "社会往来";
			break;

		default:
			break;
		}
		return name;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// A non-empty file at imagePath is taken as proof that the camera saved a photo;
		// resultCode is not checked.
		if(requestCode==1){
			 if(!TextUtils.isEmpty(imagePath) && (new File(imagePath)).length()>0){
				 Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
				 // Halves both sides before saving, e.g. a 4000x3000 photo becomes 2000x1500, and
				 // hands the result to StorePhotos under the same path.
				 Bitmap smallBmp = setScaleBitmap(bitmap, 2);
					new StorePhotos(smallBmp, imagePath);
					
					imgName = new File(imagePath).getName();
					lookpath=imagePath;			
					addBmp(lookpath,imgName);
				 
		            }
				}else if(requestCode==2){//相册
				      try{
				      		// Resolves a content Uri to a file path through the MediaStore DATA
				      		// column; any failure, such as null data, is only logged.
				      		Uri selectedImage = data.getData();
				      		String[] filePathColumn = { MediaStore.Images.Media.DATA };
				      		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				      		cursor.moveToFirst();
				      		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				      		String picturePath = cursor.getString(columnIndex);
				      		imagePath = picturePath;
				      		imgName = new File(imagePath).getName();
				      		cursor.close();
				      		
				      		
				      		lookpath=imagePath;
				      		addBmp(lookpath,imgName);
				      }catch (Exception e) {
							e.printStackTrace();
					  }  
				}else if(requestCode==3){
					 if( selectList != null){
						 File f = new File(MainActivity.IMAGE_FOLDER);
							if(!f.exists()){
								f.mkdirs();
							}
						 // Each picked file is halved and passed to StorePhotos under IMAGE_FOLDER
						 // with its original file name; grid, upload list and namearray all get
						 // that copy.
						 if(selectList.size()>0){
							 imgName = "name";
							 for(int i=0; i<selectList.size(); i++){
								 Bitmap bitmap = BitmapFactory.decodeFile(selectList.get(i));
								 Bitmap smallBmp = setScaleBitmap(bitmap, 2);
								 imgName = new File(selectList.get(i)).getName();
								new StorePhotos(smallBmp, MainActivity.IMAGE_FOLDER+imgName);
								namearray += imgName + SEP;
								pathList.add(MainActivity.IMAGE_FOLDER+imgName);
								updatepathList.add(MainActivity.IMAGE_FOLDER+imgName);
							}
							 addLay.setVisibility(View.VISIBLE);
							 // Cleared so a later result with code 3 does not add the same
							 // pictures again.
							 selectList.clear();
							 gv.setAdapter(new ImgAdapter(AddMemoryActivity.this, pathList));
						 }
					 }
				}
	}

	public void onHelp(View v){
		switch(v.getId()){
		case R.id.setDate:
			setDate(setDate, this);
			break;
		case R.id.tv_right:
			// imgName is set only when a picture is added here, so editing without new pictures
			// skips the upload and publishes straight away, as does a list whose pictures were all
			// deleted.
			if(!imgName.equals("") && pathList.size()>0){
				List<String> list = pathList;
				// In edit mode only the new pictures are uploaded, because the stored ones are
				// already on the server.
				if(update)list = updatepathList;
				dialog.showDialog();
				isend = false;
				for(int i =0;i<list.size();i++){
					Log.e("TAG", "p----:"+list.get(i));
					File file = new File(list.get(i));
					// Only the last file is sent with isend true; each publish starts it at false.
					if(i==(list.size()-1)){
						isend = true;
					}
					// The target folder is the user's uuid from the "sp" preferences; the values 1
					// and 2 match the handler's upload success and failure cases.
					UploadManager.uploadMore(file,getString(R.string.ip_url)+"ASHX/Upload.ashx"+"?filename="				
							+URLEncoder.encode(file.getName())+"&Uploadpath="+getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", "")+"/",
							handler, isend, 1, 2);
				}
			}else{
				News n1= new News();
				n1.setID(news.getID());
				n1.setContents(content.getText().toString());
				n1.setFlag(flag+"");
				n1.setTimes(setDate.getText().toString());
				n1.setPaths(namearray);
				publish(n1);	
			}
			break;
		case R.id.sp_type:
			new AlertDialog.Builder(this)
			.setItems(getResources().getStringArray(R.array.items), 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(AddMemoryActivity.this, getType(which), Toast.LENGTH_SHORT).show();
							// The picked index is stored as the category flag, and the label comes
							// from getType, not from R.array.items.
							flag = which;
							sp_type.setText(getType(which));
						}
					})
			.create()
			.show();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_memory);
		pathList = new ArrayList<String>();
		dialog =  new MyProDialog(this);
		updatepathList = new ArrayList<String>();
		gv = (GridView)findViewById(R.id.imgGv);
		addLay = (LinearLayout)findViewById(R.id.addLay);
		sp_type = (TextView)findViewById(R.id.sp_type);
		content = (EditText)findViewById(R.id.context);
		setDate = (TextView)findViewById(R.id.setDate);
		
		
		setCurrentDate(setDate);
		news = new News();
		Intent intent = getIntent();

		Bundle bundle = intent.getExtras();
		
		tv_center = (TextView)findViewById(R.id.tv_center);
		tv_right = (TextView)findViewById(R.id.tv_right);
		tv_center.setText("书写回忆");
		tv_right.setText("发表");
		// Extras mean edit mode: titles change, and the form is filled from the passed News.
		if(bundle!=null){
			tv_center.setText("编辑回忆");
			tv_right.setText("完成");
			news = (News)bundle.get("news");
			setDate.setText(news.getTimes());
			content.setText(news.getContents());
			flag = Integer.parseInt(news.getFlag());
			sp_type.setText(getType(flag));
			update = true;
			// String.split drops trailing empty strings, so "a.jpg_SEPARATOR_b.jpg_SEPARATOR_"
			// gives two names and no empty tile.
			if(!news.getPaths().equals("")){
				String paths = news.getPaths();
				// Keeps the stored names, so new pictures are appended and deleted ones are cut
				// out of the same string.
				namearray = paths;
				String[] strs = paths.split(SEP);
				List<String> list = new ArrayList<String>();
				for(int i=0; i<strs.length; i++){
					list.add(MainActivity.IMAGE_FOLDER+strs[i]);
					Log.e("TAG", "p1-----:"+strs[i]);
				}
				addLay.setVisibility(View.VISIBLE);
				pathList = list;
				gv.setAdapter(new ImgAdapter(AddMemoryActivity.this, list));
			}
		}
		Typeface typeFace = Typeface.createFromAsset(  
                getAssets(), "fonts/zsxs.ttf"); 
        tv_center.setTypeface(typeFace);
        tv_right.setTypeface(typeFace);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The adapter adds one extra tile at the end, so the last position opens the
				// picture source choice instead of a picture.
				if(position==parent.getCount()-1){
					Toast.makeText(AddMemoryActivity.this, "添加图片", 2).show();
					onPhoto(null);
				}else{
					new AlertDialog.Builder(AddMemoryActivity.this)
					.setItems(new String[]{"查看图片","删除图片"}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which==0){
								String name = pathList.get(position);
								Intent intent=new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								Uri uri = Uri.fromFile(new File(name));  
								intent.setDataAndType(uri, "image/*");
								startActivity(intent); 
							}else{
								// Removes the deleted picture's name together with its separator,
								// so namearray matches the grid again.
								namearray = namearray.replace(new File(pathList.get(position)).getName()+SEP, "");
								Log.i("TAG", pathList.get(position)+SEP+"(=@__@=)哪里？"+namearray);
								pathList.remove(position);
								gv.setAdapter(new ImgAdapter(AddMemoryActivity.this, pathList));
							}
						}
					}).create().show();
				}
			}
		});
		
		// 屏幕分辨率
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		density = metric.density;
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		wwidth = wm.getDefaultDisplay().getWidth();
		hheight = wm.getDefaultDisplay().getHeight();
		// Passes the screen size in dp, pixels divided by density, e.g. 1080 px at density 3.0
		// gives 360.
		ChangeSizeUtil.changeViewSize((LinearLayout)findViewById(R.id.regLay),(int)(wwidth/density),(int)(hheight/density));
		ChangeSizeUtil.changeViewBigSize((TextView)findViewById(R.id.tv_center),(int)(wwidth/density),(int)(hheight/density));
	}
	
	/**
	 * Shows one tile per path plus a trailing add tile; pictures missing on the device are loaded
	 * from the server.
	 */
	public class ImgAdapter extends BaseAdapter{
		
		LayoutInflater inflater;
		List<String> list;
		Context c;
		public ImgAdapter(Context c,List<String> list){
			this.inflater = LayoutInflater.from(c);
			this.list = list;
			this.c = c;
		}
		@Override
		public int getCount() {
			// One more than the list size, for the add tile that getView draws at the last
			// position.
			return list.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			if(convertView == null){
				convertView = inflater.inflate(R.layout.img_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView)convertView.findViewById(R.id.img_iv);
				holder.imageLoader = new ImageLoader(c);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			if(position<list.size()){
				// decodeFile gives null when the file is not on the device, which sends the tile
				// to the server copy below.
				Bitmap bm = BitmapFactory.decodeFile(list.get(position));
				Bitmap imgIcon = ThumbnailUtils.extractThumbnail(bm, 120, 150);
				if(bm == null){
					String name = list.get(position);
					// Paths containing "/storage/" are cut to the file name, since the server
					// folder holds only names.
					if(name.contains("/storage/")){
						int i = name.lastIndexOf("/");
						name = name.substring(i+1);
					}
					try {
						// The server URL is the uuid folder plus the encoded file name, the same
						// folder onHelp uploads to.
						String urlpaths=c.getString(R.string.ip_url)+"ASHX/UpLoadImg/"+c.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", "")+"/"+UrlCode.toCode(name);
						
						holder.imageLoader.DisplayImage(urlpaths, holder.iv, 0);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else{
					 holder.iv.setImageBitmap(imgIcon);
				}
			}else
				holder.iv.setBackgroundResource(R.drawable.no_photo_k);
			
			return convertView;
		}
		
	}
	class ViewHolder{
		ImageView iv;
		TextView time;
		TextView content;
		ImageLoader imageLoader;
	}
	
	public void onPhoto(View v){
		new AlertDialog.Builder(this)
		.setItems(new String[]{"拍照","从相册选择"}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which==0) {
					Intent intent =new Intent();
					SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyyMMddHHmmss");       
					String   date   =   formatter.format(new Date());

					intent.setAction("android.media.action.IMAGE_CAPTURE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);    
					// The file name is the time to the second as yyyyMMddHHmmss plus ".jpg", and
					// is kept in imagePath for the result.
					imagePath = MainActivity.IMAGE_FOLDER+date+".jpg";



					Log.e("TAG", "imagePath----:"+imagePath);
					File f = new File(MainActivity.IMAGE_FOLDER);
					if(!f.exists()){
						f.mkdirs();
					}

					File file = new File(imagePath);
					Uri uri = Uri.fromFile(file);

					intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
					// Camera uses request code 1 and the album screen code 3; onActivityResult
					// tells them apart this way.
					startActivityForResult(intent,1);
				} else {
					startActivityForResult(new Intent(AddMemoryActivity.this, PhotoAlbumActivity.class), 3);
				}
			}
		}).create().show();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The add_img view is hidden while any picture is listed and shown again when the list is
		// empty.
		if(pathList.size()>0){
			findViewById(R.id.add_img).setVisibility(View.GONE);
		}else{
			findViewById(R.id.add_img).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 发布一条回忆
	 * @param news
	 */
	public void publish(News news){
		dialog.showDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", news.getFlag());
		map.put("con", news.getContents());
		map.put("date", news.getTimes());
		map.put("icon", news.getIcon()+"");
		map.put("pic", news.getPic()+"");
		map.put("paths", news.getPaths());
		map.put("MemberShipID", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
		
		// sql "3" with the entry id updates an existing entry; sql "1" creates one. The reply
		// comes back to the handler as message 0.
		if(update){
			map.put("sql", "3");
			map.put("id", news.getID());
		}else{
			map.put("sql", "1");
		}
		PostToJson.links(getString(R.string.ip_url)+getString(R.string.memory), 
				map, handler, 0);
	}
	
	public void setCurrentDate(TextView tv){
		// The current date is zero-padded, e.g. 2 March gives "03月02日".
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日");       
		String date = formatter.format(new Date());
		tv.setText(date);
	}
	public  void setDate(TextView tv,Context context){               
	 //获取Calendar对象，并设置该对象为当前日期时间     
		Calendar c = Calendar.getInstance();      
		c.setTimeInMillis(System.currentTimeMillis());                 
		int mYear = c.get(Calendar.YEAR);      
		int mMonth = c.get(Calendar.MONTH);      
		int mDay = c.get(Calendar.DAY_OF_MONTH);             
		final TextView textView = tv; //需要设置的日期TextView   
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {          
			@Override          
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {                           
				// monthOfYear starts at 0, so it is increased by 1; the result is not zero-padded,
				// e.g. 2 March gives "3月2日".
				textView.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");          
				} 
			}      
		, mYear, mMonth, mDay).show();
	}
	
	
	public void setGv(List<String> list){
		Log.i("Moyu", "namearray==========="+namearray);
		for(int i=0; i<list.size();i++){
			// Keeps only the part after the last "/", e.g. "/x/y/c.jpg" adds "c.jpg" plus SEP.
			namearray +=  list.get(i).substring(list.get(i).lastIndexOf("/")+1) + SEP;
		}
		addLay.setVisibility(View.VISIBLE);
		pathList.addAll(list);
		updatepathList.addAll(list);
		gv.setAdapter(new ImgAdapter(AddMemoryActivity.this, pathList));
	}
	
	/**
	 * A null input, such as a file that failed to decode, gives null. Otherwise each side is
	 * divided by SCALE with integer division (1001/2 = 500), and the input is recycled, so callers
	 * must not use it afterwards.
	 */
	private Bitmap setScaleBitmap(Bitmap photo, int SCALE) {
		Bitmap bitmap = null;
		if(photo == null){
			bitmap = null;
		}else{
			bitmap = zoomBitmap(photo, photo.getWidth() / SCALE, photo
				.getHeight()
				/ SCALE);
			photo.recycle();
		}
		return bitmap;
	}
	
	public Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {  
        int width = bitmap.getWidth();  
        int height = bitmap.getHeight();  
        Matrix matrix = new Matrix();  
        // Separate x and y factors, so the output is exactly w by h even when that changes the
        // aspect ratio; filtering is on for a smoother result.
        float scaleWidht = ((float) w / width);  
        float scaleHeight = ((float) h / height);  
        matrix.postScale(scaleWidht, scaleHeight);  
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);  
    } 
}
