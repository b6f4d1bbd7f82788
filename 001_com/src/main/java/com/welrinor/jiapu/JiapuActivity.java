/*
 * Runs a form screen that adds a family-tree member, or edits one, and sends it to a server. In
 * onCreate, the "flag" intent extra picks the mode: 1, 2 and 3 add a sibling, child or parent of
 * the passed member; no extra adds a root member; any other value loads that member's details
 * through a request answered in handler case 5. onConfirm checks the name and uploads a newly
 * picked photo first. Only a successful upload (handler case 3) goes on to insert, whose reply
 * (case 1) sets Main2Activity.sign and finishes the screen. The fields flag, member, rank, mark,
 * smark, imgName and imagePath carry state between the dialogs, the form and the request.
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
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.jiapu.model.JiaPuMember;
import com.welrinor.jiapu.widget.JpAdapter;
import com.welrinor.pedigee.fragment.PedigreeFragment;
import com.welrinor.pedigree.Main2Activity;
import com.welrinor.pedigree.R;
import com.welrinor.pedigree.utils.UrlCode;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.ImageLoader;
import com.welrinor.util.ImageUtil;
import com.welrinor.util.MyHandler;
import com.welrinor.util.PostToJson;
import com.welrinor.util.SetSpinner;
import com.welrinor.util.UploadManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 添加成员
 */
public class JiapuActivity extends Activity {
	EditText etName, etCon, t_birthdate, t_birthplace, t_xueli, t_address,
			t_phone, zibeiEdit, etWname, etWbirthday,etWbirthplace, etWintro;
	Button btn_confirm;
	Spinner spSex;
	ImageView photoView;
	Context context;
	ImageLoader imageLoader;
	List<HashMap<String, String>> list;
	boolean hasImage = false;
	JiaPuMember member;
	/**
	 * flag stays -1 when the intent has no "flag" extra, and insert then sends SuperId "0".
	 */
	int row, flag = -1;
	/**
	 * When false, the confirm button only closes the screen; onCreate sets it for role "2"
	 * accounts.
	 */
	boolean isOk = true;

	TextView t_rank, t_beifen, tv_state, setUserBtn;
	TextView t_zt, t_zt2;
	LinearLayout layout_beifen;

	public String getSex(int pos) {
		// Position 0 is the first entry of the spinner list {"男", "女"} set in onCreate; any other
		// position maps to the second.
		return pos == 0 ? "男" : "女";
	}
	String imagePath = "",imgName="";

	/**
	 * Each request answers here by message code: 1 for save or query results, 3 and 4 for upload
	 * success and failure, 5 for member details. Every code then closes the progress dialog.
	 */
	Handler handler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {  // 处理消息队列里的消息
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--------------" + msg.what);
			String json = (String) msg.obj;
			switch (msg.what) {
				case 1:  // 添加用户并添加到家族
					try {
						Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
						// -1 means a root member was added; every other mode reports sign 1.
						if (flag == -1)
							Main2Activity.sign = 2;
						else
							Main2Activity.sign = 1;
						finish();
					} catch (NumberFormatException e) {
						Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
					break;
				case 3:  // 图片上传
					Toast.makeText(JiapuActivity.this, "图片上传成功", 2).show();
					// The upload sets the server file name in imgName, so insert runs only after
					// it succeeds and sends that name as Img.
					insert();  // 添加按钮
					break;
				case 4:
					// On a failed upload nothing is saved, and the form stays open for another
					// try.
					Toast.makeText(JiapuActivity.this, "图片上传失败", 2).show();
					break;
				case 5:
					setData(json);
					break;
			}
			dimissDialog();
		}
	};

	private void insert() {
		showDialog();  // 设置对话框
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Zibei", zibeiEdit.getText().toString());
		params.put("Mark", mark + "");
		params.put("SMark", smark + "");
		params.put("Name", etName.getText().toString().trim());
		params.put("Img", imgName);
		params.put("Sex", getSex(spSex.getSelectedItemPosition()));
		params.put("Intro", etCon.getText().toString().trim());
		params.put("Professional", t_xueli.getText().toString().trim());
		params.put("BirthDate", t_birthdate.getText().toString().trim());
		params.put("BrithPlace", t_birthplace.getText().toString().trim());
		params.put("Rank", rankCodes[rank]);
		params.put("Address", t_address.getText().toString().trim());
		params.put("Phone", t_phone.getText().toString().trim());
		params.put("SpouseName", etWname.getText().toString().trim());
		params.put("SBirthDate", etWbirthday.getText().toString().trim());
		params.put("SBrithPlace", etWbirthplace.getText().toString().trim());
		params.put("SIntro", etWintro.getText().toString().trim());
		// SuperId sets where the member attaches: a sibling (1) shares the given member's parent,
		// a child (2) uses the member's own ID, a parent (3) takes the member's parent and also
		// sends upId so the member can be placed under the new one, and edit mode keeps the
		// existing parent.
		if (flag == 1) {
			params.put("SuperId", member.getSuperId());
		} else if (flag == 3) {
			params.put("SuperId", member.getSuperId());
			params.put("upId", member.getID());
		} else if (flag == 2) {
			params.put("SuperId", member.getID());
		} else if (flag == -1) {
			params.put("SuperId", "0");
		} else {
			params.put("SuperId", member.getSuperId());
		}
		params.put("Flag", "0");

		// 谱id  家族id
		params.put("JpNum", JpAdapter.showJpNum);
		params.put("OurFamilyId", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid", ""));
		params.put("MemberShipID", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
		// Edit mode sends sql "3" with the member's ID; every add mode sends sql "1".
		if (flag == 0) {
			params.put("sql", "3");
			params.put("ID", member.getID());
		} else {
			params.put("sql", "1");
		}
		PostToJson.links(getString(R.string.ip_url)
				+ getString(R.string.family), params, handler, 1);
	}

	/**
	 * 从图库显示添加成员的成员头像 返回头像显示
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 matches the one passed to ImageUtil.getLocalImage in onImg.
		if (requestCode == 2 && resultCode == RESULT_OK) { // 表示我们从图库中调用图片
			try {
				Uri selectedImage = data.getData();
				// The MediaStore DATA column gives a file path, which later goes to the upload;
				// imgName keeps only its last path part. On any exception the old photo and names
				// stay as they were.
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				imagePath = picturePath;
				imgName = new File(imagePath).getName();
				Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
				// The decoded image is shown as a 150 by 150 thumbnail; the full file is what gets
				// uploaded.
				Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 150, 150);
				photoView.setImageBitmap(thumbnail);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onRank(View v) {  // 身份选择
		new AlertDialog.Builder(this).setItems(rankNames,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						rank = which;
						t_rank.setText(rankNames[which]);
					}
				}).create().show();
	}

	/**
	 * rankCodes and rankNames run in parallel: index 0 is the "unset" code "99", and indexes 1 to
	 * 9 equal their codes, so code "3" is at index 3.
	 */
	final String rankCodes[] = {"99", "1", "2", "3", "4", "5", "6", "7", "8",
			"9"};

	final String rankNames[] = {"未填写", "长", "次", "三", "四", "五", "六", "七", "八",
			"九"};

	int rank = 0;
	/**
	 * A code other than "99" is parsed as an index and stored in this.rank, so a later save
	 * resends the same code. For example, "3" gives "三" and rank 3; "99" gives the unset label and
	 * leaves rank as it is.
	 */
	public String getRank(String rank) {
		String ranks = "";
		if(rank.equals("99")){
			ranks = "未填写";
		}else {
			ranks = rankNames[Integer.parseInt(rank)];
			this.rank = Integer.parseInt(rank);
		}
		return ranks;
	}
	public void onClick(View view) {
	}

	/**
	 * 自己还健在 还是已故
	 */
	public void onZt(View v) {
		new AlertDialog.Builder(this).setItems(stateNames,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// mark is the index into stateNames and is sent as is, from 0 for unknown
						// to 2 for deceased.
						mark = which;
						t_zt.setText(stateNames[which]);
					}
				}).create().show();
	}

	/**
	 * 配偶还健在 还是已故
	 */
	public void onZt2(View v) {
		new AlertDialog.Builder(this).setItems(stateNames,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						smark = which;
						t_zt2.setText(stateNames[which]);
					}
				}).create().show();
	}

	/**
	 * 添加成员信息
	 */
	public void onConfirm(View v) {  // 添加按钮实现
		// A pre-existing image name with an empty imagePath, as in edit mode, goes straight to
		// insert and reuses the stored name.
		if (isOk) {
			if (etName.getText().toString().trim().equals("")) {
				Toast.makeText(this, "名称不可为空", Toast.LENGTH_LONG).show();
			} else {
				if (imgName.equals("") || imagePath.equals("")) {
					insert();
				} else {
					// The extension runs from the first dot, so "IMG_1.jpg" gives ".jpg". The
					// server name becomes the current millis plus the account uuid plus that
					// extension, and the upload path is the family pid followed by "/".
					String kzm = imgName.substring(imgName.indexOf("."));
					showDialog();
					File f = new File(imagePath);
					long time = System.currentTimeMillis();
					imgName = time + getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", "") + kzm;
					UploadManager.uploadFile(
							f,
							getString(R.string.ip_url) + "ASHX/Upload.ashx"
									+ "?filename=" + imgName + "&Uploadpath="
									+ getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid", "") + "/", handler, 3, 4);
				}
			}
		} else {
			finish();
		}
	}

	int mark = 0, smark = 0;// 自己在与不在，配偶在与不在

	final String stateNames[] = {"不详", "健在", "死亡"};

	ProgressDialog proDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {  // 创建
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member);
		layout_beifen = (LinearLayout) findViewById(R.id.layout_beifen);

		// The generation row shows only when PedigreeFragment.isJiaPu is set at creation time.
		if (PedigreeFragment.isJiaPu) {  // 是传世家谱
			layout_beifen.setVisibility(View.VISIBLE);
		} else {
			layout_beifen.setVisibility(View.GONE);
		}
		t_zt = (TextView) findViewById(R.id.t_zt);
		t_zt2 = (TextView) findViewById(R.id.zt2);

		zibeiEdit = (EditText) findViewById(R.id.t_zibei);
		zibeiEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 只允许输入汉字，否则清空
				String data = s.toString();
				// A value that is not all characters in U+4E00 to U+9FA5 clears the whole field.
				// The setText("") call fires this method again, but empty text passes the check,
				// so it does not loop.
				if (TextUtils.isEmpty(data) || s.toString().matches("[\u4E00-\u9FA5]+")) {

				} else {
					zibeiEdit.setText("");
				}
			}
		});
		context = this;
		imageLoader = new ImageLoader(this);
		((TextView) findViewById(com.welrinor.util.R.id.title_tv)).setText("传世家谱");
		tv_state = (TextView) findViewById(R.id.tv_state);
		btn_confirm = (Button) findViewById(R.id.mem_confirm);
		spSex = (Spinner) findViewById(R.id.t_sex);
		SetSpinner.setSpinnerAdpter2(spSex, new String[]{"男", "女"}, this);
		etName = (EditText) findViewById(R.id.et_name);
		etCon = (EditText) findViewById(R.id.et_con);
		t_beifen = (TextView) findViewById(R.id.t_beifen);
		t_rank = (TextView) findViewById(R.id.t_rank);
		t_beifen.setHint("该项根据图谱自动判断，无需填写");
		boolean isJiaPu = PedigreeFragment.isJiaPu;

		t_birthdate = (EditText) findViewById(R.id.t_birthdate);
		t_birthplace = (EditText) findViewById(R.id.t_birthplace);
		t_xueli = (EditText) findViewById(R.id.t_xueli);
		t_address = (EditText) findViewById(R.id.t_address);
		t_phone = (EditText) findViewById(R.id.t_phone);
		etWname = (EditText) findViewById(R.id.wife_name);
		etWbirthday = (EditText) findViewById(R.id.wife_birthday);
		etWbirthplace = (EditText) findViewById(R.id.wife_birthplace);
		etWintro = (EditText) findViewById(R.id.wife_intro);
		photoView = (ImageView) findViewById(R.id.im_photo);
		if (getIntent().hasExtra("flag")) {
			// The "row" extra is stored in row and only used for the generation label.
			flag = getIntent().getIntExtra("flag", 0);
			row = getIntent().getIntExtra("row", 0);

			// list holds the member's role entries, which are checked below against the logged-in
			// account.
			member = (JiaPuMember) getIntent().getSerializableExtra("jp");
			list = member.getRoleId();
			if (flag == 1) {
				tv_state.setVisibility(View.VISIBLE);
				tv_state.setText("提示：正在为" + member.getName() + "添加同辈");
			} else if (flag == 2) {
				tv_state.setVisibility(View.VISIBLE);
				tv_state.setText("提示：正在为" + member.getName() + "添加子辈");
			} else if (flag == 3) {
				tv_state.setVisibility(View.VISIBLE);
				tv_state.setText("提示：正在为" + member.getName() + "添加父辈");
			} else {
				tv_state.setVisibility(View.GONE);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("ID", member.getID());
				// sql "5" fetches the member's saved details; the reply fills the form through
				// handler case 5 and setData.
				params.put("sql", "5");
				PostToJson.links(getString(R.string.ip_url)
						+ getString(R.string.family), params, handler, 5);

			}
		}

		// 判断当前账号的谱和家族和角色和接受到的list大小
		if (getSharedPreferences("sp", Context.MODE_PRIVATE).getString("role", "").equals("2")) {
			btn_confirm.setText("返　　回");
			isOk = false;
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					// 当前登录的账号是否和接受到的账号一致
					if (list.get(i).get("Account").equals(getSharedPreferences("sp", Context.MODE_PRIVATE).getString("username", ""))) {
						btn_confirm.setText("确　　定");
						isOk = true;
					}
				}
			}
		}
		ChangeSizeUtil.changeView(this, (ViewGroup) findViewById(R.id.regLay));
		((TextView) findViewById(R.id.tvv)).setTextSize(16);
	}

	public void onImg(View v) {
		// "Delete" clears both names, so the next confirm sends an empty Img and skips the upload.
		if (hasImage) {
			new AlertDialog.Builder(context)
					.setItems(new String[]{"更换图片", "删除当前图片"},
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
										case 0:
											ImageUtil.getLocalImage(JiapuActivity.this, 2);
											break;
										case 1:
											imgName = "";
											imagePath = "";
											photoView.setImageResource(R.drawable.tree_no_photo);
											hasImage = false;
											break;
										default:
											break;
									}
								}
							}).create().show();
		} else {
			ImageUtil.getLocalImage(JiapuActivity.this, 2);
		}

	}

	@Override
	protected void onResume() {  // 重新回到当前页面
		super.onResume();
	}

	public void onTitle(View v) {
		v.getId();
	}

	public void query() {
		String etname = etName.getText().toString().trim();
		if (etname.equals("")) {
			Toast.makeText(this, "名称不可为空", Toast.LENGTH_LONG).show();
		} else {
			// The reply comes back as code 1, which shows the message and closes the screen like a
			// save.
			showDialog();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sql", "1");
			params.put("BelongID", "2");
			params.put("etname", etname);
			PostToJson.links(getString(R.string.ip_url)
					+ getString(R.string.family), params, handler, 1);
		}

	}

	public void setData(String json) {
		try {
			JSONArray jsa = new JSONArray(json);
			// Only the first array element is read. Name, sex and image come from the member
			// passed in the intent, and the other fields come from the server.
			JSONObject jso = jsa.getJSONObject(0);
			etName.setText(member.getName());
			if (member.getSex().equals("男")) {
				spSex.setSelection(0);
			} else {
				spSex.setSelection(1);
			}
			// The photo URL is ip_url + "ASHX/UpLoadImg/" + pid + "/" + the encoded image name,
			// which is the same folder the upload writes to.
			String urlpaths = getString(R.string.ip_url) + "ASHX/UpLoadImg/"
					+ getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid", "") + "/"
					+ UrlCode.toCode(member.getImg());
			if (member.getImg().equals("")) {
				hasImage = false;
			} else {
				hasImage = true;
			}
			imageLoader.DisplayImage(urlpaths, photoView,
					R.drawable.tree_no_photo);
			imgName = member.getImg();
			// row is zero-based, so row 0 shows "第1代".
			t_beifen.setText("第" + (row + 1) + "代");
			t_birthdate.setText(jso.getString("BirthDate"));
			t_rank.setText(getRank(jso.getString("Rank")));
			zibeiEdit.setText(jso.getString("Zibei"));
			// Mark and SMark are parsed as indexes into stateNames, and mark and smark are stored
			// so an edit resends the same values.
			t_zt.setText(stateNames[Integer.parseInt(jso.getString("Mark"))]);
			t_zt2.setText(stateNames[Integer.parseInt(jso.getString("SMark"))]);
			mark = Integer.parseInt(jso.getString("Mark"));
			smark = Integer.parseInt(jso.getString("SMark"));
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
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void setLv(String json) {
		try {
			JSONArray jsa = new JSONArray(json);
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

	public void dimissDialog() {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}

	public void showDialog() {
		// Any earlier dialog is cancelled first, so proDialog always refers to the one now
		// showing, and dimissDialog closes it.
		if (proDialog != null) {
			proDialog.cancel();
			proDialog = null;
		}
		proDialog = new ProgressDialog(this);
		proDialog.setMessage("数据处理中。。。");
		proDialog.show();
		proDialog.setCancelable(true);
	}

	private Bitmap setScaleBitmap(Bitmap photo, int SCALE) {
		Bitmap b = null;
		if (photo != null) {
			b = zoomBitmap(photo, photo.getWidth() / SCALE,
					photo.getHeight() / SCALE);
			photo.recycle();
		}
		return b;
	}

	/**
	 * The scale factors are target divided by source per axis. For example, 400x300 to 200x150
	 * gives 0.5 and 0.5, applied through a Matrix with filtering turned on.
	 */
	public Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidht, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
	}
}
