/*
 * Builds the "my" page: every row gets the same click handler, which opens another screen, shares
 * an invite text, logs out or collects feedback. initView looks up the rows on the host activity
 * and then sends two POST requests. Each request passes the shared handler and a code that
 * handleMessage switches on: 1 for the role list, 2 for the isTogetherExist check and 4 for
 * feedback. The static flags are shared across instances: membersShown is set by the members and
 * contacts rows, and isTogether makes the next onResume repeat the check once. getStaffData loads
 * family members or friends on a worker thread, turns each row into a User and then opens
 * MainActivity.
 */
package com.welrinor.pedigee.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.hx.used.MainActivity;
import cc.hx.used.User;

import com.welrinor.jiapu.ShowRoleActivity;
import com.welrinor.pedigree.AboutApkActivity;
import com.welrinor.pedigree.AddActivity;
import com.welrinor.pedigree.CourseActivity;
import com.welrinor.pedigree.CfNameActivity;
import com.welrinor.pedigree.FamilyInfos2Activity;
import com.welrinor.pedigree.FamilyInfosActivity;
import com.welrinor.pedigree.JmapActivity;
import com.welrinor.pedigree.LogonActivity;
import com.welrinor.pedigree.MsgListActivity;
import com.welrinor.pedigree.PersonActivity;
import com.welrinor.pedigree.R;
import com.welrinor.pedigree.utils.PinyinUtils;
import com.welrinor.pedigree.utils.UiUtils;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.PostToJson;
import com.welrinor.util.SetAPkUtils;
import com.welrinor.util.StaticString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * “我的”页面
 */

public class MyFragment extends BaseFragment implements View.OnClickListener {
    LinearLayout orgLayout;
    LinearLayout personLayout;
    LinearLayout familyInfosLayout;
    LinearLayout familyMembersLayout;
    LinearLayout contactsLayout;
    LinearLayout messageLayout;
    LinearLayout shareLayout;
    LinearLayout logoutLayout;
    LinearLayout spaceLayout;
    LinearLayout aboutLayout;
    LinearLayout feedbackLayout;
    LinearLayout crowdfundingLayout;
    LinearLayout courseLayout;
    LinearLayout addLayout;
    LinearLayout mapLayout;
    /**
     * One dialog reference is shared by getJiaPuRole, the members row, the contacts row and
     * getStaffData's follow-up. handleMessage, processContactsAndGroups and onDestroy each dismiss
     * it, but only when it is showing.
     */
    ProgressDialog progressDialog;
    LinearLayout roleLayout;//角色管理
    TextView messageCountText;
    TextView roleDividerText;
    /**
     * Static, so its value outlives this fragment. It starts true and is then overwritten by
     * whichever of the members or contacts rows was tapped last.
     */
    public static boolean membersShown = true;
    /**
     * When true, the next onResume runs getTogether once and clears the flag, so one setting
     * causes exactly one refresh.
     */
    public static boolean isTogether = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; no views are bound here, because initView looks them up later
        // through the activity.
        return UiUtils.inflate(R.layout.fragment_my);
    }

    @Override
    public void initView() {
        super.initView();
        // Each lookup goes through getActivity().findViewById, so initView needs this fragment's
        // view to be in the activity's hierarchy already; an id that is not found gives null, and
        // its setOnClickListener call below would then throw.
        messageCountText = (TextView) getActivity().findViewById(R.id.tv_550);
        personLayout = (LinearLayout) getActivity().findViewById(
                R.id.lay51);
        courseLayout = (LinearLayout) getActivity().findViewById(
                R.id.lay666);
        addLayout = (LinearLayout) getActivity().findViewById(
                R.id.lay888);
        mapLayout = (LinearLayout) getActivity().findViewById(
                R.id.lay999);
        crowdfundingLayout = (LinearLayout) getActivity().findViewById(
                R.id.lay500);
        familyInfosLayout = (LinearLayout) getActivity().findViewById(
                R.id.lay52);
        aboutLayout = (LinearLayout) getActivity().findViewById(
                R.id.lay60);
        feedbackLayout = (LinearLayout) getActivity().findViewById(
                R.id.lay61);
        spaceLayout = (LinearLayout) getActivity().findViewById(
                R.id.lay59);
        familyMembersLayout = (LinearLayout) getActivity().findViewById(
                R.id.lay53);
        roleLayout = (LinearLayout) getActivity().findViewById(
                R.id.lay_role);
        contactsLayout = (LinearLayout) getActivity().findViewById(
                R.id.lay55);
        messageLayout = (LinearLayout) getActivity().findViewById(
                R.id.lay550);
        shareLayout = (LinearLayout) getActivity().findViewById(
                R.id.lay57);
        logoutLayout = (LinearLayout) getActivity().findViewById(
                R.id.lay58);
        roleDividerText= (TextView) getActivity().findViewById(R.id.tv_line_role);//角色管理上面的线

        // All rows share this fragment as their listener; onClick tells them apart by view id
        // alone.
        courseLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        mapLayout.setOnClickListener(this);
        personLayout.setOnClickListener(this);
        familyInfosLayout.setOnClickListener(this);
        familyMembersLayout.setOnClickListener(this);
        crowdfundingLayout.setOnClickListener(this);
        roleLayout.setOnClickListener(this);
        contactsLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        spaceLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        // Both requests go out after the listeners are set. Since handleMessage dismisses the
        // dialog on any reply, the what=2 answer can close the dialog that getJiaPuRole opened
        // before the role answer arrives.
        getJiaPuRole();
        getTogether();
        // 改变界面字体大小
        ChangeSizeUtil.changeView(getActivity(),
                (ViewGroup) getActivity().findViewById(R.id.layout_my));
    }

    public void getTogether() {
        //请求 isTogetherExist，结果由 handler 的 what=2 处理
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "isTogetherExist");
        // With no saved pid, the familyId sent is the empty string; no request is skipped.
        params.put("familyId", preferences.getString("pid", ""));
        PostToJson.links(getString(R.string.ip_url_f)
                + getString(R.string.familyshandler), params, handler,
                2);
    }

    // 获取角色权限（判断是否显示角色管理）
    private void getJiaPuRole() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("数据获取中。。。。");
        // The dialog is shown before the request is sent and stays up until handleMessage gets any
        // reply. setCancelable(true) still takes effect after show(), so back can close it early.
        progressDialog.show();
        progressDialog.setCancelable(true);

        HashMap<String, String> params = new HashMap<>();
        // sql "3" together with OurFamilyId is the same pair that getStaffData sends for family
        // members, but here it goes to the oftm endpoint, and the reply is read as a list of
        // objects with an Account field.
        params.put("sql", "3");
        params.put("OurFamilyId", preferences.getString("pid", ""));
        PostToJson.links(getString(R.string.ip_url)
                + getString(R.string.oftm), params, handler, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay51://我的资料
                startActivity(new Intent(getActivity(), PersonActivity.class));
                break;
            case R.id.lay52:
                // Only the exact role "0" opens FamilyInfosActivity; any other value, including a
                // missing role (""), opens FamilyInfos2Activity.
                if (preferences.getString("role", "").equals("0")) {
                    startActivity(new Intent(getActivity(),
                            FamilyInfosActivity.class));
                } else {
                    startActivity(new Intent(getActivity(),
                            FamilyInfos2Activity.class));
                }

                break;

            case R.id.lay53:
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("数据获取中。。。。");
                progressDialog.setCancelable(true);
                // StaticString.isFamily and membersShown are static and shared. The members row sets both to true
                // and the contacts row sets both to false, and they stay that way until one of
                // these rows is tapped again.
                StaticString.isFamily = true;
                membersShown = true;
                openMainActivity();
                break;
            case R.id.lay_role://角色管理
                startActivity(new Intent(getActivity(),
                        ShowRoleActivity.class));
                break;
            case R.id.lay500://众筹
                startActivity(new Intent(getActivity(),
                        CfNameActivity.class));
                break;
            case R.id.lay59://我的空间
                // Passes a package name, an apk file name, an entry activity class name, and the
                // saved uuid and pid (each "" if unset) to SetAPkUtils; what it does with them is
                // decided there.
                SetAPkUtils.setApk(getActivity(), "com.welrinor.myspace", "ss2.apk", "com.welrinor.myspace.MainActivity", preferences.getString("uuid",""), preferences.getString("pid",""));
                break;
            case R.id.lay55:
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("数据获取中。。。。");
                progressDialog.setCancelable(true);
                // Mirror of the members row: both flags go to false so that later readers, such as
                // getStaffData, pick the friends list.
                StaticString.isFamily = false;
                membersShown = false;
                openMainActivity();
                break;
            case R.id.lay550:
                startActivity(new Intent(getActivity(),
                        MsgListActivity.class));
                break;
            case R.id.lay60:
                startActivity(new Intent(getActivity(),
                        AboutApkActivity.class));
                break;
            case R.id.lay57:
                Intent share_intent = new Intent();

                share_intent.setAction(Intent.ACTION_SEND);

                // A wildcard text type lets the chooser offer any app that accepts plain shared
                // text; the body is the saved username followed by a fixed message and download
                // link.
                share_intent.setType("text/*");

                share_intent.putExtra(Intent.EXTRA_SUBJECT, "Share");

                share_intent.putExtra(Intent.EXTRA_TEXT,
                        "邀请人:" + preferences.getString("username", "") + "邀请您注册传世家谱,软件下载地址:http://203.0.113.10:1120/APK/%E4%BC%A0%E4%B8%96%E5%AE%B6%E8%B0%B1.apk");

                // NEW_TASK lets the picked app start in its own task rather than being stacked
                // into this one.
                share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The chooser is titled with the host activity's title, so the picker shows every
                // matching app instead of reusing a remembered default.
                startActivity(Intent.createChooser(share_intent, getActivity()
                        .getTitle()));

                break;
            case R.id.lay58:
                // Logout clears only password and ShowName; username, uuid, pid and role stay
                // saved. commit() writes synchronously, so the values are stored before the
                // activity closes.
                editor.putString("password", "");
                editor.putString("ShowName", "");
                editor.commit();
                // finish() only asks the activity to close, so getActivity() still returns it for
                // the startActivity call that follows.
                getActivity().finish();
                startActivity(new Intent(getActivity(), LogonActivity.class));
                break;
            case R.id.lay999://地图
                startActivity(new Intent(getActivity(), JmapActivity.class));
                break;
            case R.id.lay666://课程
                startActivity(new Intent(getActivity(), CourseActivity.class));
                break;
            case R.id.lay888:
                // AddActivity is opened with the boolean extra isF set to true.
                startActivity(new Intent(getActivity(), AddActivity.class).putExtra("isF", true));
                break;
            case R.id.lay61://反馈
                // Reuses the name-entry dialog layout: ed_name, given a new hint, holds the
                // feedback text and ed_phone holds the contact.
                final View view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.dialog_name, null);
                final Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
                final Button btn_cancel = (Button) view
                        .findViewById(R.id.btn_cancle);
                final EditText ed_name = (EditText) view
                        .findViewById(R.id.ed_name);
                final EditText ed_phone = (EditText) view
                        .findViewById(R.id.ed_phone);
                ed_name.setHint("请填写你要反馈的意见");
                final Dialog feedbackDialog = new Dialog(getActivity(), R.style.dialog);
                feedbackDialog.setContentView(view);
                // Not cancelable, so back and outside taps are ignored; only the two buttons close
                // it.
                feedbackDialog.setCancelable(false);
                feedbackDialog.show();
                btn_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = ed_name.getText().toString().trim();
                        String phone = ed_phone.getText().toString().trim();
                        // Only the feedback text is checked; an empty contact still gets
                        // submitted, as an empty string.
                        if (TextUtils.isEmpty(name)) {
                            Toast.makeText(getActivity(),
                                    "意见与联系方式不可为空！",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // The dialog closes before sending; the server's answer comes back as
                            // what=4 and shows a toast.
                            feedbackDialog.dismiss();
                            HashMap<String, String> params = new HashMap<>();
                            // The sender is identified by the saved uuid and username; detail is
                            // the trimmed feedback text.
                            params.put("id", preferences.getString("uuid", ""));
                            params.put("detail", name);
                            params.put("account", preferences.getString("username", ""));
                            params.put("contact", phone);
                            PostToJson.links(getString(R.string.ip_url_b)
                                    + getString(R.string.feedback), params, handler,
                                    4);
                        }
                    }
                });
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        feedbackDialog.dismiss();
                    }
                });
                break;
        }

    }

    /**
     * Built with no Looper argument, so it is bound to the thread that constructs the fragment,
     * and every case below runs on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is cast to String for every code, so each sender must put the reply text
            // there.
            String data = (String) msg.obj;
            // Dismisses for any code, not only the one whose request opened the dialog.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            switch (msg.what) {
                case 1:
                    try {
                        // Example: with role "1" and saved username "alice", a reply of
                        // [{"Account":"bob"},{"Account":"alice"}] matches at i=1, so the row and
                        // its divider become visible; with no match, both are GONE. Role "0" skips
                        // the scan.
                        JSONArray array = new JSONArray(data);
                        if (array.length() > 0) {
                            if (preferences.getString("role", "").equals("0")) {//角色 0 时角色管理是显示的
                                roleLayout.setVisibility(View.VISIBLE);
                                roleDividerText.setVisibility(View.VISIBLE);
                            } else {
                                boolean hasRole = false;
                                for (int i = 0; i < array.length(); i++) {
                                    if (preferences.getString("username", "").equals(((JSONObject) array.get(i)).getString("Account"))) {
                                        hasRole = true;
                                        break;
                                    }
                                }
                                if (hasRole) {
                                    roleLayout.setVisibility(View.VISIBLE);
                                    roleDividerText.setVisibility(View.VISIBLE);
                                } else {
                                    roleLayout.setVisibility(View.GONE);
                                    roleDividerText.setVisibility(View.GONE);
                                }
                            }
                            // The raw reply is cached under JiaPuRole. An empty array stores ""
                            // and leaves the row's visibility unchanged.
                            editor.putString("JiaPuRole", data).commit();
                        } else {
                            editor.putString("JiaPuRole", "").commit();
                        }
                    } catch (Exception e) {
                        // Any exception, whether bad JSON, a non-object item or a missing Account
                        // key, also stores "". If it is thrown mid-scan, visibility stays as it
                        // was.
                        editor.putString("JiaPuRole", "").commit();
                    }

                    break;
                case 2:
                    // The check is a substring test on the reply. Example: with pid "17", any
                    // other reply is cached under the key "tid17", so each family has its own
                    // entry.
                    if (data.contains("NoExist")) {
                        messageLayout.setVisibility(View.GONE);
                        messageCountText.setVisibility(View.GONE);
                    } else {
                        editor.putString("tid" + preferences.getString("pid", ""), data).commit();
                    }
                    break;
                case 4:
                    // Success means the reply contains "OK" anywhere; every other reply, including
                    // an empty one, counts as failure.
                    if (data.contains("OK")) {
                        Toast.makeText(getActivity(), "提交成功！", 2).show();
                    } else {
                        Toast.makeText(getActivity(), "提交失败！", 2).show();
                    }
                    break;
                case 99:
                    // Code 99 only ever hides the role row, and only when arg1 is 1; any other
                    // arg1 changes nothing.
                    if (msg.arg1 == 1) {
                        roleLayout.setVisibility(View.GONE);
                        roleDividerText.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared right after the request is sent, so a later resume does not repeat
        // it unless the flag is set again.
        if (isTogether) {
            getTogether();
            isTogether = false;
        }
    }

    private void openMainActivity() {
        // Opens MainActivity with no extras; whatever it shows depends on the static flags set
        // just before this call.
        startActivity(new Intent(getActivity(), MainActivity.class));
    }

    /**
     * 获取联系人列表：StaticString.isFamily 为 true 时获取家族成员列表，否则获取好友列表
     */
    public void getStaffData() {

        // Runs on a new thread. StaticString.isFamily chooses the source: true reads family members of
        // the current pid, false reads friends of the current uuid.
        new Thread(new Runnable() {
            // Runs off the main thread, yet it reads resources and preferences here, and
            // processContactsAndGroups later starts an activity from this same thread.
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    // The friends endpoint is the default path and is replaced only when isFamily
                    // is true.
                    String path = getString(R.string.ip_url)
                            + getString(R.string.friends);
                    if (StaticString.isFamily) {
                        path = getString(R.string.ip_url)
                                + getString(R.string.ourmember);
                        params.put("sql", "3");
                        params.put("OurFamilyId", preferences.getString("pid", ""));
                    } else {
                        //查询好友
                        params.put("sql", "1");
                        params.put("MID", preferences.getString("uuid",""));
                    }
                    String result = PostToJson.sendPostRequest(path, params,
                            "UTF-8");

                    List<HashMap<String, String>> nameresult = new ArrayList<HashMap<String, String>>();
                    // A network failure, bad JSON or a missing key in any row lands in the catch
                    // below, which only prints the error; in that case nothing is built and
                    // MainActivity is not opened.
                    JSONArray jarray = new JSONArray(result);
                    if (jarray.length() != 0) {
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jso = jarray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            // Family rows keep seven keys. Friend rows have a forced Role of "1"
                            // and no MemberShipID or Name, so those later read as null.
                            if (StaticString.isFamily) {
                                map.put("OurFamilyId", jso.getString("OurFamilyId"));
                                map.put("MemberShipID",
                                        jso.getString("MemberShipID"));
                                map.put("Name", jso.getString("Name"));
                                map.put("AddOn", jso.getString("AddOn"));
                                map.put("Role", jso.getString("Role"));
                                map.put("Account", jso.getString("Account"));
                                map.put("NickName", jso.getString("NickName"));
                            } else {
                                //好友列表的数据处理
                                map.put("Role", "1");
                                map.put("ID",
                                        jso.getString("ID"));
                                map.put("MID", jso.getString("MID"));
                                map.put("Account", jso.getString("Account"));
                                map.put("NickName", jso.getString("NickName"));
                            }

                            nameresult.add(map);
                        }
                    }
                    processContactsAndGroups(nameresult);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * Builds one User per row, keyed by Account, so a repeated account replaces the earlier one.
     * It then adds the notification entry, dismisses the dialog and opens MainActivity.
     */
    private void processContactsAndGroups(List<HashMap<String, String>> namelist) {
        // 添加user"申请与通知"
        Map<String, User> userlist = new HashMap<String, User>();
        if (namelist.size() > 0) {
            for (int i = 0; i < namelist.size(); i++) {
                String name = namelist.get(i).get("NickName");
                String membershipid = namelist.get(i).get("MemberShipID");
                String username = namelist.get(i).get("Account");
                String familyname = namelist.get(i).get("Name");
                // An empty NickName falls back to the Account as the display name, and that name
                // also drives the header letter below.
                if (name.equals("")) {
                    name = namelist.get(i).get("Account");
                }
                User user = new User();
                user.setUsername(username);
                user.setMembershipid(membershipid);
                user.setFamilyname(familyname);
                // The row's Role string is stored as the user's avatar value.
                user.setAvatar(namelist.get(i).get("Role"));
                user.setNick(name);
                // The header is the first character of the name's first spell, uppercased, and
                // acts as the one-letter index key.
                user.setHeader(String.valueOf(PinyinUtils.getFirstSpell(name)
                        .toUpperCase().charAt(0)));
                userlist.put(username, user);
                // Any Role ending in "0" (for example "0" or "10") saves "name&&&account" under
                // R0. With several such rows, the last one written wins.
                if (namelist.get(i).get("Role").endsWith("0")) {
                    editor.putString(
                            "R0", name + "&&&" + username).commit();
                }
            }
        }

        // The "Application and notify" entry is left out only when the role is "2" and the
        // family-member list was opened (membersShown true).
        if (!(preferences
                .getString("role", "").equals("2") && membersShown)) {
            User newFriends = new User();
            newFriends.setUsername("item_new_friends");
            String strChat = getResources().getString(
                    R.string.Application_and_notify);
            newFriends.setNick(strChat);
            userlist.put("item_new_friends", newFriends);
        }
        // Dismissed here as well, because this path does not go through handleMessage.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        startActivity((new Intent(getActivity(), MainActivity.class)));
    }

    @Override
    public void onDestroy() {
        // Closes a dialog that is still showing, so it does not stay attached to the activity
        // window after the fragment is gone.
        super.onDestroy();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
