/*
 * Lets the user create a family. It first checks that a family name, a surname picked through
 * AddNameActivity and a region are filled in, then posts the new family. If the reply is a
 * positive numeric id, it joins the user to that family with the chosen surname and region, and
 * can then publish an invitation post to the forum. Each request goes through PostToJson with the
 * shared handler, and the message code it is given (1, 2 or 5) picks the next step, so the steps
 * always run in that order. The progress dialog opened in query stays up across the chain and is
 * closed on each ending branch.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.MyHandler;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;

import java.util.HashMap;

public class FamilyActivity extends Activity {

	Context context;
	EditText et1;
	TextView et4,et5;
	CheckBox cbox;

	MyProDialog dialog;
	/**
	 * Surname id from the name picker; it starts empty, so query refuses to submit until a surname
	 * has been chosen.
	 */
	String id = "";
	String jzName;
	String name;
	String province;
	String city;
	/**
	 * Region parts, filled by either onActivityResult or onNewIntent and sent with the join
	 * request.
	 */
	String district;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family);
		context = this;
		dialog = new MyProDialog(context);

		cbox = (CheckBox) findViewById(R.id.cbox);
		et1 = (EditText) findViewById(R.id.et1);

		et4 = (TextView) findViewById(R.id.et4);

		et5 = (TextView) findViewById(R.id.et5);
		
		TextView tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText("家族信息");
		ChangeSizeUtil.changeView(context, (ViewGroup)findViewById(R.id.regLay));
		ChangeSizeUtil.changeTitleSize(context, tvTitle);

	}

	public void handler() {
	}

	Handler handler = new MyHandler(this) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String message = (String) msg.obj;
			switch (msg.what) {

			case 1:

				try {
					// The create reply is expected to be a bare integer; a non-numeric reply, such
					// as an error text, falls into the catch and is shown to the user as a toast.
					int familyId = Integer.parseInt(message);
					if (familyId > 0) {

						// the server replies with the new family id
						SharedPreferences.Editor editor = getSharedPreferences(
								"sp", Context.MODE_PRIVATE).edit();

						// The new id becomes the current family ("pid") and role "0". The join
						// request below reads pid back from these preferences, so the commit must
						// come first.
						editor.putString("pid", (String) msg.obj);
						editor.putString("role", "0");
						editor.commit();


							HashMap<String, String> postParams = new HashMap<String, String>();
							postParams.put("type", "join");
							postParams.put("familyId", getSharedPreferences(
									"sp", Context.MODE_PRIVATE).getString("pid", ""));
							postParams.put("addBy", getSharedPreferences("sp",
									Context.MODE_PRIVATE).getString("uuid", ""));
							postParams.put("surNameId", id);
							postParams.put("togetherId", "1");
							postParams.put("province", province);
							postParams.put("city", city);
							postParams.put("county", district);
							postParams.put("address", "");
							PostToJson.links(getString(R.string.ip_url_f)
									+ getString(R.string.nameshandler),
									postParams, handler, 2);
					
					} else {
						dialog.dimissDialog();
					}
				

				} catch (NumberFormatException e) {
					dialog.dimissDialog();
					Toast.makeText(context, message, Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}
				break;

			case 2:

				try {
					boolean joined = message.contains("OK");
					if (joined) {

						// The checkbox decides whether an invitation post is published before
						// leaving; in that branch the dialog stays open until the reply with code
						// 5 arrives.
						if (cbox.isChecked()) {
							add();

						} else {
							finish();
							startActivity(new Intent(context,
									Main2Activity.class));
							dialog.dimissDialog();
						}

					} else {
						dialog.dimissDialog();
						Toast.makeText(context, (CharSequence) msg.obj,
								Toast.LENGTH_LONG).show();
					}

				} catch (NumberFormatException e) {

					Toast.makeText(context, (CharSequence) msg.obj,
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;


			case 5:

				dialog.dimissDialog();

				// By this point the family already exists; only the forum post's result decides
				// between going to the main screen and staying here with a failure toast.
				boolean posted = message.contains("ok");

				if (posted) {
					finish();
					startActivity(new Intent(context, Main2Activity.class));
					Toast.makeText(context, "创建成功", Toast.LENGTH_LONG + 1)
							.show();
				} else {
					Toast.makeText(context, "发布失败", Toast.LENGTH_LONG + 1)
							.show();
				}

				break;

			default:
				// An empty reply (99), a server error (100) or no connection (101).
				dialog.dimissDialog();
				break;
			}

		}

	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Both results arrive under request code 0 and are told apart by resultCode: 0 carries a
		// region, 1 carries a surname name and its id.
		if (requestCode == 0) {
			if (resultCode == 0 && data != null) {
				Bundle bundle = data.getExtras();
				province = bundle.getString("Province");
				city = bundle.getString("City");
				district = bundle.getString("County");
				// The region is shown as the three parts joined with no separator, e.g. "A", "B",
				// "C" shows as "ABC".
				et5.setText(province + city + district);
			}
		}

		if (requestCode == 0) {
			if (resultCode == 1 && data != null) {
				Bundle bundle = data.getExtras();
				name = bundle.getString("Name");
				id = bundle.getString("NameId");
				et4.setText(name);
			}
		}

	}

	public void add() {

		// The invitation uses the untrimmed name, while query sent the trimmed one.
		String familyName = et1.getText().toString();

		String body = "家族：" + familyName;
		String addressLine = "家族地址：" + et5.getText().toString();
		String inviterNameLine = "邀请人姓名：" + getSharedPreferences("sp", Context.MODE_PRIVATE).getString("nickname", "");
		String inviterAccountLine = "\n\n邀请人账号：" + getSharedPreferences("sp", Context.MODE_PRIVATE)
				.getString("username", "");
		String joinHowTo = "\n\n如何加入家族？\n\n方法一：注册账号的时候，邀请人框中填写邀请人账号即可加入家族；\n\n方法二：在传世家谱软件中搜索家族名称，申请加入，族长或管理员同意即可加入家族。";
		body = body + "\n\n" + addressLine + "\n\n" + inviterNameLine + inviterAccountLine + joinHowTo;

		String title = familyName + "邀请家族成员来修家谱了";
		// The parts are joined with blank lines and converted to HTML markup, which is then sent
		// as the post contents.
		String iptContent = Html.toHtml(new SpannableString(body));

		HashMap<String, String> params1 = new HashMap<String, String>();
		params1.put("type", "Add");
		params1.put("userid",
				context.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
		params1.put("contents", iptContent);
		params1.put("title", title);
		params1.put("classid", "2");

		// The reply comes back to the handler as code 5.
		PostToJson.linksNet(getString(R.string.ip_url_fff)
				+ getString(R.string.forum), params1, handler,
				5);
	}

	public void onConfirm(View v) {

		query();
	}

	public void onChange(View v) {
		switch (v.getId()) {
		case R.id.et4:

			startActivityForResult(new Intent(context, AddNameActivity.class),
					0);
			break;
		case R.id.et5:
			// The region picker is started with flag "1" and without asking for a result;
			// onNewIntent reads the same Province, City and County extras.
			startActivity(new Intent(context, ProvinceActivity.class)
					.putExtra("flag", "1"));
			break;

		default:
			break;
		}
	}

	public void query() {
		String etname = et1.getText().toString().trim();
		String adress = et5.getText().toString().trim();
		// All three must be non-empty; id stays empty until a surname is picked.
		if (etname.equals("") || id.equals("") || adress.equals("")) {
			Toast.makeText(this, "以上不可为空", Toast.LENGTH_LONG).show();
		} else {
			dialog.showDialog();

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sql", "1");
			params.put("Name", etname);
			params.put("Intro", "");
			params.put("JiaXun", "");
			// The current user's uuid is sent as both member and leader, so the creator is
			// recorded as the family's leader.
			params.put("MemberShipID", getSharedPreferences("sp", Context.MODE_PRIVATE).getString(
					"uuid", ""));
			params.put("Leader", getSharedPreferences("sp", Context.MODE_PRIVATE).getString(
					"uuid", ""));

			PostToJson.links(getResources().getString(R.string.ip_url)
					+ getResources().getString(R.string.ourfamily), params,
					handler, 1);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The region from the incoming intent replaces any earlier choice, and et5 is refreshed
		// the same way as in onActivityResult.
		province = intent.getExtras().getString("Province");
		city = intent.getExtras().getString("City");
		district = intent.getExtras().getString("County");
		et5.setText(province + city + district);
	}

}
