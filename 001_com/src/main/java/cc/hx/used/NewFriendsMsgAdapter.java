/*
 * Shows pending requests, kept as string maps, as list rows with a name, a message and two
 * buttons: the first accepts and the second refuses. A click picks one of two background workers
 * based on the global StaticString.isFamily flag. The worker posts form parameters to a server
 * path, and the plain-text reply decides whether the row is marked handled or a failure toast
 * appears. The handled label is written back into the row's map, so a recycled view rebuilt for
 * that row stays disabled. After a success, a separate thread reloads the contact list. In family
 * mode, an account that passes the mobile-number check also triggers a gateway request whose
 * result comes back through the handler field.
 */
package cc.hx.used;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.pedigree.R;
import com.welrinor.util.PostToJson;
import com.welrinor.util.StaticString;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请与通知adapter
 * 
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<HashMap<String,String>> {
	/**
	 * Fixed URL fragments that getHttp joins in the order gateway resource, URL1, phone, URL2,
	 * URL-encoded message, URL3.
	 */
	String URL1="GateWay/Services.asmx/DirectSend?UserID=YOUR_USER_ID&Account=YOUR_ACCOUNT&Password=YOUR_PASSWORD&Phones=";
	String URL2=";&Content=";
	String URL3="&SendTime=&SendType=1&PostFixNumber=1";
	/**
	 * Used for resources, the "sp" preferences and, in the workers, a cast to Activity to post UI
	 * updates, so it must be an Activity.
	 */
	private Context context;

	/**
	 * The list goes to ArrayAdapter, so getItem returns these same map objects, and later puts
	 * such as "handled" are seen when a row is bound again.
	 */
	public NewFriendsMsgAdapter(Context context, int textViewResourceId,
			 List<HashMap<String,String>> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder1;

		// A row is inflated only when there is no view to reuse; its child views are cached once
		// in the tag holder.
		if (convertView == null) {
			holder1 = new ViewHolder();

			convertView = View.inflate(context, R.layout.row_invite_msg, null);
			holder1.avator = (ImageView) convertView.findViewById(R.id.avatar);
			holder1.reason = (TextView) convertView.findViewById(R.id.message);
			holder1.name = (TextView) convertView.findViewById(R.id.name);
			holder1.status = (Button) convertView.findViewById(R.id.user_state);
			holder1.status2 = (Button) convertView.findViewById(R.id.user_state2);
			holder1.groupContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_group);
			holder1.groupname = (TextView) convertView
					.findViewById(R.id.tv_groupName);
			convertView.setTag(holder1);

		} else {
			holder1 = (ViewHolder) convertView.getTag();
		}
		final String friendAgreedText = context.getResources().getString(
				R.string.Has_agreed_to_your_friend_request);
		final String agreeText = context.getResources().getString(
				R.string.agree);
		final String friendRequestText = context.getResources().getString(
				R.string.Request_to_add_you_as_a_friend);
		final String groupApplyText = context.getResources().getString(
				R.string.Apply_to_the_group_of);
		final String agreedText = context.getResources().getString(
				R.string.Has_agreed_to);
		final String refusedText = context.getResources().getString(
				R.string.Has_refused_to);

		// 获取Map中的HashMap对象的邀请消息
		final HashMap<String,String> msg = getItem(position);
		// Every visual property is reset first because a recycled row may still carry a disabled,
		// blank-background button or a hidden second button from another item.
		if (msg != null) {
			holder1.groupContainer.setVisibility(View.GONE);
			holder1.reason.setText(msg.get("Name"));
			holder1.name.setText(msg.get("NickName"));
			holder1.status.setVisibility(View.VISIBLE);
			holder1.status2.setVisibility(View.VISIBLE);
			holder1.status.setEnabled(true);
			holder1.status.setBackgroundResource(android.R.drawable.btn_default);
			holder1.status2.setBackgroundResource(android.R.drawable.btn_default);
			holder1.status.setText(agreeText);
			// A non-null "handled" value marks a processed request and becomes the disabled
			// button's label, for example agreedText after an accept.
			if (msg.get("handled") != null) {// 已处理的申请
				holder1.status.setText(msg.get("handled"));
				holder1.status.setBackgroundDrawable(null);
				holder1.status.setEnabled(false);
				holder1.status2.setVisibility(View.GONE);
			}
			// Both listeners pass holder1.status, so the result always shows on the first button.
			// The refuse button is hidden at once, before any reply, and reappears on rebind only
			// if the map still has no "handled" key.
			holder1.status.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is read at click time, not when the row is bound.
					if(StaticString.isFamily){
						acceptInvitation2(holder1.status,msg,true);
					}else{
						acceptInvitation(holder1.status,msg,true);
					}
					holder1.status2.setVisibility(View.GONE);
				}
			});
			holder1.status2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(StaticString.isFamily){
						acceptInvitation2(holder1.status,msg,false);
					}else{
						acceptInvitation(holder1.status,msg,false);
					}
					holder1.status2.setVisibility(View.GONE);
				}
			});
		}

		return convertView;
	}
	/**
	 * 同意添加好友
	 * 
	 * @param button
	 */
	private void acceptInvitation(final Button button, final HashMap<String,String> msg,final boolean isAgree) {
		
		// The dialog cannot be dismissed by touching outside it; every outcome path dismisses it
		// on the UI thread.
		final ProgressDialog pd=new ProgressDialog(context);
		final String agreeingText = context.getResources().getString(R.string.Are_agree_with);
		final String agreedText = context.getResources().getString(R.string.Has_agreed_to);
		final String failureText = context.getResources().getString(R.string.Agree_with_failure);
		pd.setMessage(agreeingText);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			
			public void run() {
				

				try {
				
					// The "sp" preferences supply the current user's uuid as both AddBy and
					// MemberShipID.
					SharedPreferences sp=context.getSharedPreferences("sp", Context.MODE_PRIVATE);
					Map<String, String> params = new HashMap<String, String>();
				
					// Accept sends sql 5 with the friend, adder and member IDs; refuse sends sql
					// 6, and both then add the invitation ID below.
					if(isAgree){
						
						params.put("sql", "5");
						params.put("FriendID",msg.get("AddBy"));
						params.put("AddBy",sp.getString("uuid", ""));
						params.put("MemberShipID",sp.getString("uuid", ""));
					}else{
						params.put("sql", "6");
					}
					
					params.put("inviteFriendsID",msg.get("ID"));
					
					// The request goes to the ip_url resource plus the friends path. The reply is
					// compared exactly against two fixed strings, and any other text counts as
					// failure.
					String str = PostToJson.sendPostRequest(context
							.getString(R.string.ip_url)
							+ context.getString(R.string.friends), params,
							"UTF-8");
					
						if (str.equals("添加成功")) {
							// Runs on this worker thread but starts its own thread, so the reload
							// and the UI update below proceed independently.
							getStaffData();
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									pd.dismiss();
									// Storing the label in the shared map is what keeps the row
									// disabled after scrolling.
									msg.put("handled", agreedText);
									button.setText(agreedText);
									button.setBackgroundDrawable(null);
									button.setEnabled(false);
								}
							});
						}else if(str.equals("删除成功")){
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									pd.dismiss();
									msg.put("handled", "已拒绝");
									button.setText("已拒绝");
									button.setBackgroundDrawable(null);
									button.setEnabled(false);
								}
							});
						
						} else {
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									pd.dismiss();
									Toast.makeText(context,
											failureText, Toast.LENGTH_LONG)
											.show();
								}
							});
						}
				} catch (Exception e) {
					
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							// Any exception raised while building parameters, sending or comparing
							// the reply ends here; the dialog is still dismissed and the exception
							// message is appended to the failure text.
							pd.dismiss();
							Toast.makeText(context,
									failureText+e.getMessage(), Toast.LENGTH_LONG)
									.show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * 同意添加好友成员
	 * 
	 * @param button
	 */
	private void acceptInvitation2(final Button button, final HashMap<String,String> msg,final boolean isAgree) {
		
		final ProgressDialog pd=new ProgressDialog(context);
		final String agreeingText = context.getResources().getString(R.string.Are_agree_with);
		final String agreedText = context.getResources().getString(R.string.Has_agreed_to);
		final String failureText = context.getResources().getString(R.string.Agree_with_failure);
		pd.setMessage(agreeingText);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			
			public void run() {
				

				try {
				
					SharedPreferences sp=context.getSharedPreferences("sp", Context.MODE_PRIVATE);
					Map<String, String> params = new HashMap<String, String>();
				
					// Accept sends sql 2 with the row's NickName as Name, its MemberShipID, its ID
					// as OurFamilyId and a fixed Role of 2. Refuse sends sql 6 with only
					// MemberShipID.
					if(isAgree){
						
						params.put("sql", "2");
						params.put("Name",msg.get("NickName"));
						params.put("MemberShipID",msg.get("MemberShipID"));
						params.put("OurFamilyId",msg.get("ID"));
						params.put("Role","2");
					}else{
						params.put("sql", "6");
						params.put("MemberShipID",msg.get("MemberShipID"));
					}
					
					// Same request shape as acceptInvitation, but aimed at the ourmember path.
					String str = PostToJson.sendPostRequest(context
							.getString(R.string.ip_url)
							+ context.getString(R.string.ourmember), params,
							"UTF-8");
					
						if (str.equals("添加成功")){
							getStaffData();
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									pd.dismiss();
									msg.put("handled", agreedText);
									button.setText(agreedText);
									button.setBackgroundDrawable(null);
									button.setEnabled(false);
								}
							});
							// The text message is sent only when Account matches the mobile
							// pattern. getHttp starts yet another thread, and its result reaches
							// the handler field.
							if(isMobileNumber(msg.get("Account"))){
								getHttp(handler,msg.get("Account"),true);
							}
						} else if(str.equals("删除成功")){
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									pd.dismiss();
									msg.put("handled", "已拒绝");
									button.setText("已拒绝");
									button.setBackgroundDrawable(null);
									button.setEnabled(false);
								}
							});
							// Same check for a refusal; passing false selects the refusal wording
							// in getHttp.
							if(isMobileNumber(msg.get("Account"))){
								getHttp(handler,msg.get("Account"),false);
							}
						}else {
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									pd.dismiss();
									Toast.makeText(context,
											failureText, Toast.LENGTH_LONG)
											.show();
								}
							});
						}
				} catch (Exception e) {
					
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(context,
									failureText+e.getMessage(), Toast.LENGTH_LONG)
									.show();
						}
					});
				}
			}
		}).start();
	}
	/**
	 * Reloads members on a background thread. Family mode posts sql 3 to the ourmember path keyed
	 * by the stored pid; otherwise it posts sql 1 to the friends path keyed by the stored uuid.
	 */
	public void getStaffData() {
		
		new Thread(new Runnable() {
			
			public void run() {
				

				try {
				
					Map<String, String> params = new HashMap<String, String>();
			
					String surl=context
					.getString(R.string.ip_url)
					+ context.getString(R.string.friends);
					if(StaticString.isFamily){
						surl=context
								.getString(R.string.ip_url)
								+ context.getString(R.string.ourmember);
						params.put("sql", "3");
						params.put("OurFamilyId",context.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid", ""));
					}else{
						params.put("sql", "1");
						params.put("MID",context.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
					}
					
					String str = PostToJson.sendPostRequest(surl, params,
							"UTF-8");
					
					List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
					// The reply must be a JSON array; a parse error or a missing field is caught
					// below and only printed.
					JSONArray jarray = new JSONArray(str);
					if (jarray.length() != 0) {
						for (int i = 0; i < jarray.length(); i++) {
							
							JSONObject jso = jarray.getJSONObject(i);
							HashMap<String, String> hms = new HashMap<String, String>();
							// Family rows copy seven server fields. Friend rows copy four and set
							// Role to a fixed "2", which setUserHearder later reads as the avatar.
							if(StaticString.isFamily){
								hms.put("OurFamilyId", jso.getString("OurFamilyId"));
								hms.put("MemberShipID", jso.getString("MemberShipID"));
								hms.put("Name", jso.getString("Name"));
								hms.put("AddOn", jso.getString("AddOn"));
								hms.put("Role", jso.getString("Role"));
								hms.put("Account", jso.getString("Account"));
								hms.put("NickName", jso.getString("NickName"));
							}else{
								hms.put("Role", "2");
								hms.put("ID", jso.getString("ID"));
								hms.put("MID", jso.getString("MID"));
								hms.put("Account", jso.getString("Account"));
								hms.put("NickName", jso.getString("NickName"));
							}
							list.add(hms);
						}
						
						Log.i("Moyu", "------------进入s方法");
						
					}
					
					// Also reached when the array is empty, with an empty list.
					processContactsAndGroups(list);

					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static class ViewHolder {
		ImageView avator;
		TextView name;
		TextView reason;
		Button status;
		Button status2;
		LinearLayout groupContainer;
		TextView groupname;
	}
	/**
	 * Builds User entries keyed by Account, so a later row with the same Account replaces an
	 * earlier one. An empty NickName falls back to Account, and Role is stored as the avatar.
	 */
	private void processContactsAndGroups(
			List<HashMap<String,String>> namelist) {
		Log.i("Moyu", "------------进入p方法");
		Log.i("Moyu", "-------1-----"+namelist.size());
		
				Map<String, User> userlist = new HashMap<String, User>();
		
				// With an empty list the loop is skipped and only the fixed entry below is added.
				if(namelist.size()>0){
					for(int i=0;i<namelist.size();i++){
						String name=namelist.get(i).get("NickName");
						String username=namelist.get(i).get("Account");
						Log.i("Moyu", "name==="+name);
						if(name.equals("")){
							name=namelist.get(i).get("Account");
						}
						User user = new User();
						user.setUsername(username);
						user.setAvatar(namelist.get(i).get("Role"));
						user.setNick(name);
						setUserHearder(name, user);
						userlist.put(username, user);
					}
				}
				// 添加user"申请与通知"
				User newFriends = new User();
				// The same key is tested in setUserHearder to give this entry an empty header.
				newFriends.setUsername("item_new_friends");
				
				String strChat = context.getResources().getString(R.string.Application_and_notify);
				newFriends.setNick(strChat);
		
				userlist.put("item_new_friends", newFriends);
				Log.i("Moyu", "------2------"+namelist.size());
		
				System.out.println("----------------" + userlist.values().toString());
				Log.i("Moyu", "----------------" + userlist.values().toString());
	}
	
	
	/**
	 * The first argument is the display name that processContactsAndGroups passes in. The header
	 * is empty for the item_new_friends key or an avatar of "0"; every other case gets "#". For
	 * example, avatar "2" with nick "Li" gives "#".
	 */
	protected void setUserHearder(String username, User user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if(user.getAvatar().equals("0")){
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader("#");
		}
	}
	/**
	 * 验证手机是否合法格式
	 */
	public boolean isMobileNumber( String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	/**
	 * The message joins the stored nickname, fixed text and the stored ShowName, and is
	 * URL-encoded as UTF-8 in one piece. Only an HTTP 200 reply posts a message, with what 1 and
	 * the body as obj; other statuses and the caught exceptions produce no toast.
	 */
	public void getHttp(final  Handler handlerPhone,final String phone,final boolean isAgree) {
		 
		new Thread(new Runnable() {
		public void run() {
		 
		try {
			
			HttpGet httpRequest ;
			if(isAgree){
				httpRequest = new HttpGet(context.getString(R.string.sms_gateway)+URL1+phone
						+URL2
						+URLEncoder.encode(context.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("nickname", "")	
						+"批准了你加入["
						+context.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("ShowName", "")
						+"]家族的请求。客服电话010-00000000【示例公司】", "UTF-8")
						+URL3);
			}else{
				httpRequest = new HttpGet(context.getString(R.string.sms_gateway)+URL1+phone
						+URL2
						+URLEncoder.encode(context.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("nickname", "")	
						+"拒绝了你加入["
						+context.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("ShowName", "")
						+"]家族的请求。客服电话010-00000000【示例公司】", "UTF-8")
						+URL3);
			}
			 
				// 尝试连接
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Message msg = new Message();
					msg.what = 1;
					msg.obj = strResult;
					handlerPhone.sendMessage(msg);
				}
			 
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				 
				e.printStackTrace();
			}
		}
		}).start();
		}
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the adapter, so its
	 * toasts run on that thread.
	 */
	Handler handler =new Handler(){
		 
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			 
			String msgstrHandler = (String) msg.obj;// 获得从线程里发过来的消息
			 
			switch (msg.what) {
			case 1:
				// Success is decided by whether the gateway body contains the literal token
				// "Sucess"; anything else shows the failure toast.
				if(msgstrHandler.contains("Sucess"))
				Toast.makeText(context, "发送成功", 2).show();
				else
					Toast.makeText(context, "发送失败", 2).show();
				break;
			}
		}
	};
	
}
