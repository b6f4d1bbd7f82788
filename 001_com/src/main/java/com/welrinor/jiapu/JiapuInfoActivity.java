/*
 * Shows one family-tree member's details and offers the actions the signed-in role allows.
 * onCreate reads the member, its grid row and a mode flag from the intent, and sets which views
 * are visible from the "role" and "username" preferences. In mode 0 it posts a sql "5" request;
 * the reply reaches handler code 5, and setData fills the views from it. setData then asks for the
 * branch size, which comes back as code 6. onClick opens other screens or sends delete (code 7)
 * and cut (code 8) requests, and the target member for those screens is passed partly through
 * static fields of JpAdapter and Main2Activity.
 */
package com.welrinor.jiapu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.jiapu.model.JiaPuMember;
import com.welrinor.jiapu.model.JiaPuTemp;
import com.welrinor.jiapu.widget.JpAdapter;
import com.welrinor.pedigee.fragment.PedigreeFragment;
import com.welrinor.pedigree.Main2Activity;
import com.welrinor.pedigree.PlateActivity;
import com.welrinor.pedigree.R;
import com.welrinor.pedigree.utils.UrlCode;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.ImageLoader;
import com.welrinor.util.ImageUtil;
import com.welrinor.util.MyHandler;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiapuInfoActivity extends Activity {
	/**
	 * Stays -1 when the intent has no "flag" extra; handler code 1 then returns result 10 instead
	 * of 9.
	 */
	int flag=-1;
	String Id;
	TextView etName,etWname,spSex,t_beifen,t_rank,t_sons,tv_dw;
	TextView setUserBtn;
	Context c;
	MyProDialog dialog;
	ImageView iv;
	//图片Url路径
	String imagePath = "";
	String imgName="";
	/**
	 * Set only when the intent carries "flag"; most onClick branches read it.
	 */
	JiaPuMember jp;
	/**
	 * Role entries of jp; each map is read for its "Account" and "OurFamilyTreeId" keys.
	 */
	List<HashMap<String, String>> list;
	/**
	 * id, num and sid are copied from jp. A sid of "0" hides delete for role 0 and drops the cut
	 * option. deletl is an intent extra that onClick tests to decide whether deletion is allowed.
	 */
	String id,num,sid,deletl;
	LinearLayout layout_r,layout_add,layout_deletl;
	TextView tv_r,tv_deletl;
	/**
	 * Zero-based generation from jt.getHang(); row 0 asks for the count of the whole tree instead
	 * of one member's branch.
	 */
	int row;
	JiaPuTemp jt,jt0,jt1;
	/**
	 * Each PostToJson.links reply arrives here with msg.what set to the code passed in that call
	 * and the body in msg.obj as a string.
	 */
	Handler handler=new MyHandler(this){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--------------"+msg.what);
			String obj=(String) msg.obj;
			switch (msg.what) {
			case 1:
				try {
					Toast.makeText(c, (String) msg.obj, Toast.LENGTH_LONG).show();
					// Result 9 or 10 tells the caller whether this screen was opened with a mode
					// flag.
					if(flag ==-1)
						setResult(10);
					else
						setResult(9);
					finish();
				} catch (NumberFormatException e) {
					Toast.makeText(c, (String) msg.obj, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					// Parses the array but keeps nothing from it.
					JSONArray jsa =new JSONArray(obj);
					for(int i=0;i<jsa.length();i++){
						JSONObject jso = jsa.getJSONObject(i);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 3:
				Toast.makeText(JiapuInfoActivity.this, "图片上传成功", 2).show();
				break;
			case 4:
				Toast.makeText(JiapuInfoActivity.this, "图片上传失败", 2).show();
				break;
			case 5:
				setData(obj);
				break;
			case 6:
				// row is zero-based, so the generation shown is row+1. For example, row 0 gives
				// "第1代".
				t_beifen.setText("第"+(row+1)+"代，其分支有"+obj.trim()+"人");
				break;
			case 7:
				Toast.makeText(c, obj, Toast.LENGTH_SHORT).show();
				Main2Activity.sign=1;
				finish();
				break;
			case 8:
				Toast.makeText(c, obj, Toast.LENGTH_SHORT).show();
				Main2Activity.sign=1;
				finish();
				break;
			// Codes 7, 8 and 9 are handled alike: toast the server text, set Main2Activity.sign to
			// 1 and finish.
			case 9:
				Toast.makeText(c, obj, Toast.LENGTH_SHORT).show();
				Main2Activity.sign=1;
				finish();
				break;
			default:
				break;
			}
			// Runs after every code, default included, so the dialog shown in onCreate is closed
			// whichever reply arrives.
			dialog.dimissDialog();
		}
	};

	/**
	 * 0 maps to 男 and any other value to 女.
	 */
	public String getSex(int sex) {
		String str ;
		if(sex==0){
			str="男";
		}else{
			str="女";
		}
		return str;
	}

	/**
	 * Asks (sql "10") for the head count of the whole tree named by JpAdapter.showJpNum and the
	 * "pid" preference; the reply is shown by code 6.
	 */
	public void getJpCount() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sql", "10");
		params.put("JpNum", JpAdapter.showJpNum);
		params.put("OurFamilyId", getSharedPreferences("sp",MODE_PRIVATE).getString("pid", ""));
		PostToJson.links(getString(R.string.ip_url)+getString(R.string.family), params,handler, 6);
	}

	
	/**
	 * Like getJpCount but sql "12" with SuperId, so the count covers the branch under the given
	 * member.
	 */
	private void getNumByID(String id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sql", "12");
		params.put("SuperId", id);
		params.put("JpNum", JpAdapter.showJpNum);
		params.put("OurFamilyId", getSharedPreferences("sp",MODE_PRIVATE).getString("pid", ""));
		PostToJson.links(getString(R.string.ip_url)+getString(R.string.family), params,handler, 6);
	}

	public void handler() {
		
	}
	

	 @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  // Request code 2 is the one onImg passes to ImageUtil.getLocalImage; other codes and
	  // cancelled picks are ignored.
	  if (requestCode == 2 && resultCode == RESULT_OK) {
	   try {
	    // 获得图片的uri
	    Uri selectedImage = data.getData();
	    // Turns the picked content URI into a file path through the MediaStore DATA column,
	    // reading only the cursor's first row.
	    String[] filePathColumn = { MediaStore.Images.Media.DATA };

	    Cursor cursor = getContentResolver().query(selectedImage,
	      filePathColumn, null, null, null);
	    cursor.moveToFirst();

	    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	    String picturePath = cursor.getString(columnIndex);
	    cursor.close();
	    imagePath = picturePath;
	    File file=new File(imagePath);
	    // Replaces the server image name that setData stored with the picked file's name.
	    imgName=file.getName();
	     

	    Bitmap addbmp = BitmapFactory.decodeFile(picturePath);// 选择的图片的路径
			// The 150x150 thumbnail is only for the preview; imagePath keeps the full path. Any
			// failure in lookup or decoding is caught and printed, and the old image stays.
			Bitmap imgIcon=ThumbnailUtils.extractThumbnail(addbmp, 150, 150);
			iv.setImageBitmap(imgIcon);

	   } catch (Exception e) {
	    e.printStackTrace();
	   }
	  }
	 }
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Both layouts are searched for the same ids below, so each has to contain all of
			// them.
			if(PedigreeFragment.isJiaPu)
				setContentView(R.layout.memberr);
			else
				setContentView(R.layout.memberr1);
			c=JiapuInfoActivity.this;
			dialog = new MyProDialog(this);
			// Must exist before setData, which loads the photo through it.
			imageLoader = new ImageLoader(this);
			((TextView)findViewById(com.welrinor.util.R.id.title_tv)).setText("传世家谱");
	        
	        tv_r = (TextView) findViewById(R.id.tv_r);
			spSex=(TextView) findViewById(R.id.t_sex);
			etName=(TextView) findViewById(R.id.et_name);
			t_beifen=(TextView) findViewById(R.id.t_beifen);
			t_rank=(TextView) findViewById(R.id.t_rank);
			t_sons=(TextView) findViewById(R.id.t_sons);
			t_beifen.setHint("该项根据图谱自动判断，无需填写");
			t_rank.setHint("未填写");
			t_sons.setHint("未填写");
			tv_dw=(TextView) findViewById(R.id.tv_dw);
			etWname=(TextView) findViewById(R.id.wife_name);
			iv=(ImageView) findViewById(R.id.im_photo);
	        layout_add =(LinearLayout) findViewById(R.id.layout_add);
	        layout_deletl =(LinearLayout) findViewById(R.id.layout_deletl);
	        tv_deletl=(TextView) findViewById(R.id.tv_deletl);
	        layout_r=(LinearLayout) findViewById(R.id.layout_r);
			// Member-related setup runs only when "flag" is present; otherwise jp, list, sid and
			// id stay null.
			if (getIntent().hasExtra("flag")) {
				flag = getIntent().getIntExtra("flag", 0);
				deletl=getIntent().getStringExtra("deletl");
				jp=(JiaPuMember)getIntent().getSerializableExtra("jp");
				// Only role "0" gets the manage row, labelled with the member's name; onClick
				// later checks that label for "管理".
				if(getSharedPreferences("sp",Context.MODE_PRIVATE).getString("role", "").equals("0")){
					tv_r.setText("管理"+jp.getName()+"支系");
					tv_r.setVisibility(View.VISIBLE);
			        findViewById(R.id.layout_r).setVisibility(View.VISIBLE);
				}else{
					tv_r.setText("纠错留言");
					tv_r.setVisibility(View.GONE);
			        findViewById(R.id.layout_r).setVisibility(View.GONE);
				}
				list=jp.getRoleId();
				jt=(JiaPuTemp) getIntent().getSerializableExtra("jt");
				row =jt.getHang();
				sid=jp.getSuperId();
				id=jp.getID();
				num=jp.getJpNum();
				// Mode 0 is the only mode that loads details from the server.
				if(flag==0){
					if(getSharedPreferences("sp",Context.MODE_PRIVATE).getString("role", "").equals("0")){
						// Role "0" may delete any member except one whose SuperId is "0". Other
						// roles never see delete; role "1" keeps add, and the rest see add only if
						// their username appears as an Account in jp's role list.
						if(sid.equals("0"))
							layout_deletl.setVisibility(View.GONE);
					}else{
						layout_deletl.setVisibility(View.GONE);
						if(!getSharedPreferences("sp",Context.MODE_PRIVATE).getString("role", "").equals("1")){
							layout_add.setVisibility(View.GONE);
							if(list.size()>0)
								for(int i=0;i<list.size();i++){
									if(list.get(i).get("Account").equals(getSharedPreferences("sp",Context.MODE_PRIVATE).getString("username", ""))){
										layout_add.setVisibility(View.VISIBLE);
									}
								}
						}
					}
					// Closed by the handler once the code 5 reply arrives.
					dialog.showDialog();
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("ID", jp.getID());
					params.put("sql", "5");
					PostToJson.links(getString(R.string.ip_url)+getString(R.string.family), params,handler, 5);
					}
			}
			
			// Outside JiaPu mode the manage row is hidden whatever the role, overriding the choice
			// above.
			if(!PedigreeFragment.isJiaPu){
				tv_r.setVisibility(View.GONE);
        		findViewById(R.id.layout_r).setVisibility(View.GONE);
			}
			
			ChangeSizeUtil.changeView(this, (ViewGroup) this.findViewById(R.id.regLay));
	 }
	
	//点击图片
	public void onImg(View v) {
		// Role "2" cannot pick a photo; other roles open the picker with request code 2.
		if(!getSharedPreferences("sp",Context.MODE_PRIVATE).getString("role", "").equals("2")){
			ImageUtil.getLocalImage(this, 2);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void onTitle(View v) {
		v.getId();
	}
		
	/**
	 * Indexed by the rank number: 0 is unset, 1 gives 长, 2 gives 次, and 3 to 9 give the numerals.
	 */
	final String[] rankNames={"未填写","长","次","三","四","五","六","七","八","九"};
	
	/**
	 * rank must be "99" or a number from 0 to 9. Other text throws NumberFormatException, and
	 * larger numbers fall outside rankNames.
	 */
	public String getRank(String rank){
		String result;
		if(rank.equals("99"))
			result="未填写";
		else{
			int index=Integer.parseInt(rank);
			result=rankNames[index];
		}
		return result;
	}
	
	
	/**
	 * Sends the trimmed name as sql "1" with BelongID "2"; the code 1 reply sets the result and
	 * finishes. An empty name only shows a toast and sends nothing.
	 */
	public void query() {
		String etname=etName.getText().toString().trim();
		if(etname.equals("")){
			Toast.makeText(this, "名称不可为空", Toast.LENGTH_LONG).show();
		}else{
			// Opens the ProgressDialog kept in proDialog; dimissDialog is what closes that one.
			showDialog();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sql", "1");
			params.put("BelongID","2");
			params.put("etname", etname);
			PostToJson.links(getString(R.string.ip_url)+getString(R.string.family), params,handler, 1);
		}
	}
	
	/**
	 * Rank, Tro, ID and SpouseName come from the first object of the reply, while name, sex and
	 * photo come from jp. An empty array throws JSONException, which is printed, and the views
	 * stay as they were.
	 */
	public void setData(String data) {
		try {
			JSONArray jsa = new JSONArray(data);
			JSONObject jso = jsa.getJSONObject(0);
			etName.setText(jp.getName());
			tv_deletl.setText("删除"+jp.getName());
			tv_dw.setText("设置"+jp.getName()+"为图谱初始定位点");
			spSex.setText(jp.getSex());
			// Photo URL is ip_url + "ASHX/UpLoadImg/" + the "pid" preference + "/" + the
			// URL-encoded image name of jp.
			String pic=getString(R.string.ip_url)+"ASHX/UpLoadImg/"+getSharedPreferences("sp",Context.MODE_PRIVATE).getString("pid", "")+"/"+UrlCode.toCode(jp.getImg());
			imageLoader.DisplayImage(pic, iv, R.drawable.tree_no_photo);
			imgName=jp.getImg();
			// Placeholder until the code 6 reply replaces it with the count.
			t_beifen.setText("第"+(row+1)+"代，分支人数正在计算...");
			t_rank.setText(getRank(jso.getString("Rank")));
			t_sons.setText(jso.getString("Tro"));
			// Row 0 counts the whole tree; deeper rows count the branch under the ID from the
			// reply.
			if(row==0)
				getJpCount();
			else
				getNumByID(jso.getString("ID"));
			if(jso.getString("SpouseName").equals(""))
				etWname.setText("未填写");
			else
				etWname.setText(jso.getString("SpouseName"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Builds labelled maps into a local list that shadows the field and is dropped when the method
	 * returns.
	 */
	public void setLv(String obj) {
		try {
			JSONArray jsa =new JSONArray(obj);
			List<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>();
			for(int i=0;i<jsa.length();i++){
				JSONObject jso  = jsa.getJSONObject(i);
				HashMap<String,String> map=new HashMap<String,String>();
				map.put("NickName", "创建人："+jso.getString("NickName"));
				map.put("Name", "家族名称："+jso.getString("Name"));
				map.put("CreateTime", "创建时间："+jso.getString("CreateTime"));
				map.put("Intro", jso.getString("Intro")); 
				map.put("JiaXun", jso.getString("JiaXun"));
				map.put("Account", "帐号："+jso.getString("Account"));
				list.add(map);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}

	ProgressDialog proDialog=null;
	ImageLoader imageLoader;
	
	
	 /**
	  * Acts only if a dialog exists and is showing, so repeated calls do nothing.
	  */
	 public void dimissDialog() {
		   if (proDialog!=null) {
		    if (proDialog.isShowing()) {
		     proDialog.dismiss();
		    }
		   }
	   }
	 
	/**
	 * Cancels any earlier ProgressDialog first so that at most one is held; it becomes cancelable
	 * only after it is shown.
	 */
	public void showDialog(){
		if (proDialog != null) {
	        proDialog.cancel();
	        proDialog = null;
	       }
	       proDialog = new ProgressDialog(this);
		   proDialog.setMessage("数据处理中。。。");
	       proDialog.show();
	       proDialog.setCancelable(true);
	}
	
	//点击回调函数
	public void onClick(View v){
		switch (v.getId()) {
		
		// Points JpAdapter at the parent and opens the tree in mode 0: roles other than "2" get
		// JiapuActivity, and role "2" gets Jiapu2Activity unless its username is in jp's role
		// list.
		case R.id.layout_info:
			JpAdapter.showJiaPuMemId=jp.getSuperId();
			Intent intent ;
			if(!getSharedPreferences("sp",MODE_PRIVATE).getString("role", "").equals("2"))
				intent = new Intent(JiapuInfoActivity.this, JiapuActivity.class);
			else{
				intent = new Intent(JiapuInfoActivity.this, Jiapu2Activity.class);
				// The loop does not stop at a match; any match switches the target to
				// JiapuActivity.
				if(list.size()>0){
					for(int i=0;i<list.size();i++){
						if(list.get(i).get("Account").equals(getSharedPreferences("sp",Context.MODE_PRIVATE).getString("username", ""))){
							intent = new Intent(JiapuInfoActivity.this, JiapuActivity.class);
						}
					}
				}
			}
			intent.putExtra("flag",0);
			intent.putExtra("row", row);
			intent.putExtra("jp", jp);
			startActivity(intent);
			finish();
			break;
		case R.id.layout_add:
			String[] items;
			// Roles "0" and "1" get a third choice, add parent; other roles see only two items, so
			// which never reaches 2 for them.
			if(getSharedPreferences("sp",Context.MODE_PRIVATE).getString("role", "").equals("0") || getSharedPreferences("sp",Context.MODE_PRIVATE).getString("role", "").equals("1"))
				items= new String[] {"添加同辈","添加子辈","添加父辈" };
			else 
				items= new String[] { "添加同辈","添加子辈"};
			new AlertDialog.Builder(this).setItems(items,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the item index. Each choice points the static fields at this
					// member's id and JpNum and opens JiapuActivity with flag 1, 2 or 3 plus row
					// and jp.
					switch (which) {
					// 添加同辈
					case 0:
						JpAdapter.showJiaPuMemId=id;
						JpAdapter.showJpNum=num;
						Intent intent1 = new Intent(JiapuInfoActivity.this, JiapuActivity.class);
						intent1.putExtra("flag", 1);
						intent1.putExtra("row", row);
						intent1.putExtra("jp", jp);
						startActivity(intent1);
						finish();
						break;
					// 添加子辈
					case 1:
						JpAdapter.showJiaPuMemId=id;
						JpAdapter.showJpNum=num;
						Intent intent2 = new Intent(JiapuInfoActivity.this, JiapuActivity.class);
						intent2.putExtra("flag", 2);
						intent2.putExtra("row", row);
						intent2.putExtra("jp", jp);
						startActivity(intent2);
						finish();
						break;
					//添加父辈
					case 2:
						
						JpAdapter.showJiaPuMemId=id;
						JpAdapter.showJpNum=num;
						Intent intent3 = new Intent(JiapuInfoActivity.this, JiapuActivity.class);
						intent3.putExtra("flag", 3);
						intent3.putExtra("row", row);
						intent3.putExtra("jp", jp);
						startActivity(intent3);
						finish();
						break;
					}
				}
			}).create().show();
			break;
		case R.id.layout_deletl:
			// Deletion is refused while any role entry's OurFamilyTreeId equals this member's ID;
			// return skips the checks below.
			if(list.size()>0)
				for(int i=0;i<list.size();i++){
					if(list.get(i).get("OurFamilyTreeId").equals(jp.getID())){
						new AlertDialog.Builder(c).setTitle("提醒").
						setMessage("请先删除其图谱支系管理员再进行删除").
						setPositiveButton("确定", null).create().show();
						return;
					}
				}
				// deletl "0", "2" or "3" asks for confirmation, "1" refuses with a toast, and any
				// other value does nothing.
				if(deletl.equals("0")||deletl.equals("2")||deletl.equals("3")){
					new AlertDialog.Builder(c).setTitle("提醒").
					setMessage("确定删除吗？").
					setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Points the static fields at the parent before the request, because
							// the code 7 reply finishes this screen.
							JpAdapter.showJiaPuMemId=jp.getSuperId();
							JpAdapter.showJpNum=jp.getJpNum();
							deleteJiaPuMember(jp.getID());
						}
					}).setNegativeButton("取消",null).create().show();
				}
				if(deletl.equals("1"))
					Toast.makeText(c, "不能删除!", Toast.LENGTH_LONG).show();
			break;
		case R.id.layout_to:
			// Makes this member the one JpAdapter points at, then returns to the tree.
			JpAdapter.showJiaPuMemId=jp.getID();
			Main2Activity.sign=1;
			finish();
			break;
		case R.id.layout_r:
			if(tv_r.getText().toString().contains("管理")){
				String[] strs;
				// A member whose SuperId is "0" gets no cut option, so which reaches 2 only for
				// other members.
				if(sid.equals("0"))
					strs=new String[]{"设置支系管理员","合并：剪切板→该支系"};
				else
					strs=new String[]{"设置支系管理员","合并：剪切板→该支系","剪切：该支系→剪切板"};
				new AlertDialog.Builder(this).setItems(strs, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							startActivity(new Intent(JiapuInfoActivity.this,RoleActivity.class).putExtra("jp", jp));
							finish();
							break;
						case 1:
							// Unlike the int flags above, this flag is passed as the string "1".
							startActivity(new Intent(JiapuInfoActivity.this,PlateActivity.class).putExtra("JpNum", JpAdapter.showJpNum).putExtra("id",jp.getID()).putExtra("flag", "1"));
							finish();
							break;
						case 2://剪切：该支系→剪切板
							showDialog();
							HashMap<String, String> params = new HashMap<String, String>();
							// Sends this member's ID with SuperId "-2" as sql "15"; the code 8
							// reply toasts and finishes.
							params.put("sql", "15");
							params.put("ID", id);
							params.put("SuperId","-2");
							
							PostToJson.links(getString(R.string.ip_url)+getString(R.string.family), params,handler, 8);
							break;
						}
					}
				}).create().show();
			}else{
				startActivity(new Intent(this,RoleActivity.class).putExtra("jp", jp));
				finish();
			}
			break;
		case R.id.layout_dw:
			// Stored as id, JpNum and "：" + name joined by "&&&": id "12", JpNum "3" and name "A"
			// give "12&&&3&&&：A".
			getSharedPreferences("sp",MODE_PRIVATE).edit().putString("DW", id+"&&&"+JpAdapter.showJpNum+"&&&："+jp.getName()).commit();
			Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	/*删除节点*/
	public void deleteJiaPuMember(String id) {
		// Posts sql "4" with the member ID; the code 7 reply toasts the server text and finishes.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sql", "4");
		params.put("ID",id);
		PostToJson.links(getString(R.string.ip_url)+getString(R.string.family), params,handler, 7);
	}
	
}
