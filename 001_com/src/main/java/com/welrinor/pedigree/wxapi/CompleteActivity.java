/*
 * Completes sign-in after a WeChat authorization: onCreate takes the unionid, access token and
 * openid from the launching Intent and asks WeChat for the user profile, which the handler shows
 * as a name and avatar. The user either fills in a nickname to register a new account or, after
 * switching with onBind, binds an existing account. Both paths post to the user endpoint with the
 * uploaded avatar file name, and the reply comes back to the handler as code 3. That case stores
 * the returned user fields in the "sp" preferences, starts background services and opens the next
 * screen. Avatar photos come from the camera or gallery through onActivityResult and are uploaded
 * on a worker thread, which reports back to the handler with code 10 or 7.
 */
package com.welrinor.pedigree.wxapi;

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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.pedigree.Main2Activity;
import com.welrinor.pedigree.R;
import com.welrinor.pedigree.Second2Service;
import com.welrinor.pedigree.SecondService;
import com.welrinor.pedigree.SeekFamilyActivity;
import com.welrinor.util.GetDeviceId;
import com.welrinor.util.ImageLoader;
import com.welrinor.util.ImageUtil;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.UploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteActivity extends Activity {
	TextView tv_wx, title_tv, tv_name;
	EditText et_name, et_username, et_password;
	ImageView iv;

	Button btn_bind;
	Context c;
	SharedPreferences preferences;
	/**
	 * Folder on external storage where initUri creates camera photo files; initUri creates the
	 * folder if it is missing.
	 */
	protected static final String IMAGE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/传世家谱/";
	String access_token;
	String openid;
	String nickname;
	String headimgurl;
	private SharedPreferences.Editor editor;
	/**
	 * unid is the union id from the launching Intent and is sent as WxAppUn by both bind and
	 * regwx.
	 */
	String unid, code;
	/**
	 * Stays empty until an upload succeeds, so Icon is sent empty if the user never picks an
	 * avatar.
	 */
	String imgUrl = "";

	/**
	 * Created on the main thread, so results posted from worker threads are handled here with the
	 * what code the caller chose: 3 for bind/register, 20 for the WeChat profile, 10 or 7 for
	 * upload success or failure.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--------------" + msg.what);
			String msgobj = (String) msg.obj;
			switch (msg.what) {
			case 3:
				try {
					// A non-empty JSON array means success, and its first object holds the account
					// fields. A reply that is not a JSON array is shown as raw text by the catch
					// below.
					JSONArray js = new JSONArray(msgobj);
					if (js.length() > 0) {
						Toast.makeText(CompleteActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						editor.putString("username", username);
						editor.putString("password", password);
						editor.putString("nickname", js.getJSONObject(0).getString("NickName"));
						editor.putString("pid", js.getJSONObject(0).getString("OurFamilyId"));
						try {
							// Negative or unparseable roles fall back to "2": "-3" and "x" are
							// stored as "2", while "1" is stored unchanged.
							if (Integer.parseInt(js.getJSONObject(0).getString("Role")) < 0) {
								editor.putString("role", "2");
							} else {
								editor.putString("role", js.getJSONObject(0).getString("Role"));
							}
						} catch (Exception e) {
							editor.putString("role", "2");// 非法数字时为最低权限人员
						}
						editor.putString("uuid", js.getJSONObject(0).getString("ID"));
						// commit runs before customService and the role check below, so both read
						// the pid and role stored here.
						editor.commit();
						// 登录成功后客服
						customService("登录");
						startService(new Intent(CompleteActivity.this, SecondService.class));
						// An OurFamilyId of "-1" sends the user to SeekFamilyActivity; any other
						// value opens Main2Activity.
						if (js.getJSONObject(0).getString("OurFamilyId").equals("-1")) {
							finish();
							startActivity(new Intent(CompleteActivity.this, SeekFamilyActivity.class));
						} else {
							// Second2Service is started only for roles other than "2".
							if (!preferences.getString("role", "0").equals("2")) {
								startService(new Intent(CompleteActivity.this, Second2Service.class));
							}
							finish();
							startActivity(new Intent(CompleteActivity.this, Main2Activity.class));
						}
					} else {
						Toast.makeText(CompleteActivity.this, msgobj + "，绑定失败", Toast.LENGTH_SHORT).show();
						// On an empty array the stored password is cleared, so the failed
						// credentials are not kept.
						editor.putString("password", "");
						editor.commit();
					}
				} catch (JSONException e) {
					Toast.makeText(CompleteActivity.this, msgobj, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 20:
				// Profile JSON requested by getWxinfo.
				workJson(msg.obj.toString());
				break;
			case 15:
				upimg(filePath, "image/jpeg", 10);
				break;
			case 99:
				if (msg.arg1 == 3) {
					Toast.makeText(c, "服务器异常99,请联系客服", Toast.LENGTH_LONG).show();
				}
				break;
			case 100:
				Toast.makeText(c, "服务器异常100,请联系客服", Toast.LENGTH_LONG).show();
				break;
			case 101:
				Toast.makeText(c, "服务器连接失败！", Toast.LENGTH_LONG).show();
				break;
			case 7:
				Toast.makeText(c, "上传失败请重试", Toast.LENGTH_LONG).show();
				break;
			case 10:
				Toast.makeText(c, "图片上传成功", Toast.LENGTH_LONG).show();
				String ads = getString(R.string.ip_url) + "ASHX/UpLoadImg/" + getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid", "") + "/";// 显示头像的时候
				// Only the URL-encoded file name is kept, not the full path; for example
				// ".../photo 1.jpg" becomes "photo+1.jpg", and that is what bind and regwx send as
				// Icon.
				imgUrl = URLEncoder.encode(new File(filePath).getName());
				break;
			}
			// Runs after every message, including ones for which no dialog was shown.
			dialog.dimissDialog();
		}
	};
	private void handler() {}

	private String password, username;
	MyProDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete);
		c = this;
		dialog = new MyProDialog(c);
		preferences = getSharedPreferences("sp", Context.MODE_PRIVATE);
		editor = preferences.edit();
		tv_name = (TextView) this.findViewById(R.id.tv_name);
		et_name = (EditText) this.findViewById(R.id.et_name);
		et_username = (EditText) this.findViewById(R.id.tv_account);
		et_password = (EditText) this.findViewById(R.id.tv_password);
		tv_wx = (TextView) this.findViewById(R.id.tv_wx);
		btn_bind = (Button) this.findViewById(R.id.btn_bind);
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		iv = (ImageView) this.findViewById(R.id.iv);
		unid = getIntent().getStringExtra("unid");
		access_token = getIntent().getStringExtra("access_token");
		openid = getIntent().getStringExtra("openid");
		getWxinfo();
	}

	/**
	 * The presence of "unionid" is the only success test; any other JSON reply just shows a retry
	 * toast.
	 */
	private void workJson(String str) {
		try {
			JSONObject jso = new JSONObject(str);
			if (jso.has("unionid")) {
				nickname = jso.getString("nickname");
				headimgurl = jso.getString("headimgurl");
				tv_name.setText("微信用户：" + nickname + "已登录");
				ImageLoader imageLoader = new ImageLoader(this);
				imageLoader.DisplayImage(headimgurl, iv, R.drawable.signin_local_gallry2);
			} else {
				Toast.makeText(c, "请求超时或无效，请重试！", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The result arrives asynchronously as what 20 and is handled by workJson.
	 */
	private void getWxinfo() {
		String path = getString(R.string.wx_api) + "sns/userinfo";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("openid", openid);
		PostToJson.links(path, params, handler, 20);
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100; errors are only printed.
	 */
	public void SavaImage(Bitmap bitmap, String path) {
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(new File(path));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			fileOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the name from a 14-digit yyyyMMddHHmmss timestamp plus the suffix s, such as ".jpg".
	 * It also sets filePath, which onActivityResult later uses to find the camera output. Two
	 * calls in the same second produce the same name.
	 */
	public Uri initUri(String s) {
		File f = new File(IMAGE_FOLDER);
		if (!f.exists()) {
			f.mkdirs();
		}
		String filename = "", photoname = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis());
		photoname = format.format(date);
		filename = IMAGE_FOLDER + photoname + s;
		filePath = filename;
		File filepho = new File(filePath);
		return Uri.fromFile(filepho);
	}

	public void onPhoto(View v) {
		new AlertDialog.Builder(this).setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen item index is passed on as the request code; onActivityResult treats
				// request code 1 as a gallery pick.
				if (which == 0) {
					ImageUtil.callSystemIntent(c, MediaStore.ACTION_IMAGE_CAPTURE, initUri(".jpg"), which);
				} else {
					ImageUtil.getLocalImage(c, which);
				}
			}
		}).create().show();
	}

	private String filePath = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For a gallery pick the path comes from the MediaStore cursor; otherwise the filePath set
		// by initUri is used. The photo is shown as a 120x120 thumbnail and then uploaded with
		// success code 10.
		if (resultCode == RESULT_OK) {// RESULT_OK = -1
			if (requestCode == 1) {
				filePath = getData(data);
			}
			Bitmap bm = BitmapFactory.decodeFile(filePath);
			Bitmap imgIcon = ThumbnailUtils.extractThumbnail(bm, 120, 120);
			iv.setImageBitmap(imgIcon);
			upimg(filePath, "image/jpeg", 10);
		}
		// Result 8 for request 2 is passed back to this activity's caller before it closes.
		if (resultCode == 8 && requestCode == 2) {
			setResult(8);
			finish();
		}
	}

	/**
	 * Shows the progress dialog on the calling thread and uploads on a new thread. An empty path
	 * sends message 8, which matches no case, so the handler only closes the dialog. The upload
	 * URL carries the encoded file name and the stored pid as the upload folder.
	 */
	private void upimg(final String path, final String type, final int ok) {
		dialog.showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (path.equals("")) {
					handler.sendEmptyMessage(8);
				} else {
					File file = new File(path);
					UploadManager.uploadFile(file,
							getString(R.string.ip_url) + "ASHX/Upload.ashx" + "?filename="
									+ URLEncoder.encode(file.getName()) + "&Uploadpath="
									+ getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid", "") + "/",
							handler, ok, 7, type);
				}
			}
		}).start();
	}

	/**
	 * Maps the picked content URI to a file path through the MediaStore DATA column of the first
	 * cursor row.
	 */
	public String getData(Intent data) {
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.getString(columnIndex);
		cursor.close();
		return picturePath;
	}

	public void onEditPassword(View v) {
	}

	boolean isBind = false;

	/**
	 * Toggles between binding and registering; isBind decides which request onEdit sends, and bind
	 * mode hides the nickname row.
	 */
	public void onBind(View v) {
		isBind = !isBind;
		if (isBind) {
			title_tv.setText("绑定已有帐号");
			isBind = true;
			btn_bind.setText("返　回");
			findViewById(R.id.nicknameLay).setVisibility(View.GONE);
		} else {
			findViewById(R.id.nicknameLay).setVisibility(View.VISIBLE);
			title_tv.setText("完善个人信息");
			isBind = false;
			btn_bind.setText("已有账号点击绑定");
		}

	}

	public void onEdit(View v) {
		if (isBind) {
			// 绑定已有账号
			bind();
		} else {
			// 注册帐号
			regwx();
		}

	}

	/**
	 * Sends request type 8 with the account, password, union id and avatar name. Both fields must
	 * be non-empty after trimming, or nothing is sent.
	 */
	private void bind() {
		username = et_username.getText().toString().trim();
		password = et_password.getText().toString().trim();
		if (!username.equals("") && !password.equals("")) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sql", "8");
			params.put("Account", username);
			params.put("PassWord", password);
			params.put("WxAppUn", unid);
			params.put("Icon", imgUrl);
			PostToJson.links(getString(R.string.ip_url) + getString(R.string.user), params, handler, 3);
		} else {
			Toast.makeText(c, "以上内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends request type 9, which also requires a nickname. It shows the progress dialog, which
	 * the handler closes once the reply arrives.
	 */
	private void regwx() {
		String name = et_name.getText().toString().trim();
		username = et_username.getText().toString().trim();
		password = et_password.getText().toString().trim();
		if (!name.equals("") && !username.equals("") && !password.equals("")) {
			dialog.showDialog();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sql", "9");
			params.put("NickName", name);
			params.put("Icon", imgUrl);
			params.put("Account", username);
			params.put("PassWord", password);
			params.put("WxAppUn", unid);
			PostToJson.links(getString(R.string.ip_url) + getString(R.string.user), params, handler, 3);
		} else {
			Toast.makeText(c, "以上内容不能为空", Toast.LENGTH_SHORT).show();
		}

	}

	public void onRight(View v) {
		finish();
	}

	public void onCancel(View v) {
		finish();
	}

	// 客服
	public void customService(final String operation) {
		// Posts a login event on a background thread with the device id, account, package name and
		// stored pid. The response is only logged, so a failure here does not affect the login
		// flow.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sql", "1");// 操作类型 1用户登录
				params.put("imei", GetDeviceId.onlyOne(CompleteActivity.this));// 设备唯一码
				params.put("account", username);
				params.put("softwareID", getApplication().getPackageName());// 包名
				params.put("operation", operation + getResources().getString(R.string.app_name)
						+ getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid", ""));
				params.put("Belong", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid", ""));// 族谱信息
				try {
					String str = PostToJson.sendPostRequest(getResources().getString(R.string.customService), params,
							"UTF-8");
					Log.i("Moyus", "===++++++++++++" + str);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
