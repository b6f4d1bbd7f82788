/*
 * Shows ancestor records in a grid, loaded from a server, and lets users open, add, edit, search,
 * reload and delete them. getData posts a request on a background thread, turns the JSON array
 * reply into string maps in datalist, and sends a code to handler, which closes the progress
 * dialog and then updates the grid or shows a toast. The role and family id come from the
 * preferences that BaseFragment sets up, so initView must run after onActivityCreated. Item clicks
 * and long-press actions index datalist by grid position, so the list must match the adapter.
 */
package com.welrinor.pedigee.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.welrinor.ancestor.AddAncestorActivity;
import com.welrinor.ancestor.AncestorActivity;
import com.welrinor.pedigree.Main2Activity;
import com.welrinor.pedigree.R;
import com.welrinor.pedigree.adapter.GvAdapter;
import com.welrinor.pedigree.utils.UiUtils;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.PostToJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HallFragment extends BaseFragment implements View.OnClickListener {

    GridView gv;
    /**
     * Add, reload and search buttons, handled in onClick.
     */
    ImageView img_ad, img_re, img_se;
    /**
     * Holds whichever progress dialog was shown last; getData and delete each replace it, and only
     * this one is dismissed by handler and onDestroy.
     */
    ProgressDialog HallDialog;
    /**
     * One map per record, keyed by field name; getData refills this same list object in place.
     */
    List<HashMap<String, String>> datalist;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return UiUtils.inflate(R.layout.fragment_hall);
    }


    @Override
    public void initView() {
        super.initView();

        // Views are found through the activity, which works only once this fragment's view is
        // attached; BaseFragment calls initView from onActivityCreated, after onCreateView.
        img_ad = (ImageView) getActivity().findViewById(R.id.img_ad);
        img_re = (ImageView) getActivity().findViewById(R.id.img_re);
        img_se = (ImageView) getActivity().findViewById(R.id.img_se);

        img_ad.setOnClickListener(this);
        img_re.setOnClickListener(this);
        img_se.setOnClickListener(this);

        // Only roles "0" and "1" see the add button; any other stored role hides it.
        if (preferences.getString("role", "").equals("0") || preferences.getString("role", "").equals("1")) {
            img_ad.setVisibility(View.VISIBLE);

        } else {
            img_ad.setVisibility(View.GONE);

        }


        // Created before getData starts so the click handlers never see a null list.
        datalist = new ArrayList<HashMap<String, String>>();
        gv = (GridView) getActivity().findViewById(R.id.gvv);
        getData("");

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // HashMap is Serializable, so the whole record goes to the detail screen under the
                // "Map" key.
                startActivity(new Intent(getActivity(), AncestorActivity.class).putExtra("Map", (Serializable) datalist.get(position)));
            }
        });

        gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // Role "2" gets no menu and the long press is left unhandled. Role "0" gets edit
                // and delete; every other role gets edit only, so case 1 below is reachable only
                // for role "0".
                if (!preferences.getString("role", "").equals("2")) {
                    String[] strs = new String[]{"修改"};

                    if (preferences.getString("role", "").equals("0")) {
                        strs = new String[]{"修改", "删除"};

                    }
                    new AlertDialog.Builder(getActivity()).setItems(strs, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Edit reuses the add screen, passing the existing record.
                                    startActivity(new Intent(getActivity(), AddAncestorActivity.class).putExtra("Map", (Serializable) datalist.get(position)));
                                    break;
                                case 1:
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("提示信息")
                                            .setMessage("确定删除吗?")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Unlike the loading dialog this one can be
                                                    // cancelled, but cancelling only hides it; the
                                                    // request still runs.
                                                    HallDialog = new ProgressDialog(getActivity());
                                                    HallDialog.setMessage("请稍后。。。。");
                                                    HallDialog.show();
                                                    HallDialog.setCancelable(true);
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Map<String, String> params = new HashMap<String, String>();
                                                            // Request code "4" plus the record ID; only the
                                                            // exact success reply counts as success, any other
                                                            // reply or an exception sends code 2.
                                                            params.put("sql", "4");
                                                            params.put("ID", datalist.get(position).get("ID"));
                                                            String url = getString(R.string.ip_url) + getString(R.string.ancestor);
                                                            try {
                                                                String Result = PostToJson.sendPostRequest(url, params, "UTF-8");
                                                                if (Result.equals("删除成功")) {
                                                                    handler.sendEmptyMessage(1);

                                                                } else {
                                                                    handler.sendEmptyMessage(2);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                handler.sendEmptyMessage(2);
                                                            }
                                                        }
                                                    }).start();

                                                }
                                            }).setNegativeButton("取消", null)
                                            .create()
                                            .show();

                                    break;

                            }
                        }
                    }).create().show();
                    // Consumes the long press once the menu is shown.
                    return true;
                } else {

                    return false;
                }


            }
        });
        // Applied to the hall layout root after all views are set up.
        ChangeSizeUtil.changeView(getActivity(), (ViewGroup) getActivity().findViewById(R.id.layout_hall));

    }


    /**
     * Loads every record for the stored family id "pid" and keeps those whose Name contains seek;
     * an empty seek keeps all. Matching is case-sensitive: seek "Li" keeps "Li Wei" and "Xiao Li"
     * but not "li ming".
     */
    public void getData(final String seek) {
        HallDialog = new ProgressDialog(getActivity());
        HallDialog.setMessage("正在获取数据，请稍后。。。。");

        HallDialog.show();
        // Not cancelable, so the user waits until handler dismisses it.
        HallDialog.setCancelable(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("sql", "2");
                params.put("OurFamilyId", preferences.getString("pid", ""));
                // Built from the ip_url resource followed by the ancestor resource.
                String url = getString(R.string.ip_url) + getString(R.string.ancestor);
                try {
                    String Result = PostToJson.sendPostRequest(url, params, "UTF-8");
                    // A reply that is not a JSON array throws and is reported as code 2.
                    JSONArray jarray = new JSONArray(Result);
                    if (jarray.length() > 0) {
                        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < jarray.length(); i++) {
                            // getString throws on any missing key, so one incomplete record fails
                            // the whole load. MemberShipID and OurFamilyId are stored under the
                            // keys UserID and Belong.
                            JSONObject jso = jarray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("ID", jso.getString("ID"));
                            map.put("Name", jso.getString("Name"));
                            map.put("Nation", jso.getString("Nation"));
                            map.put("Birthdate", jso.getString("Birthdate"));
                            map.put("Festa", jso.getString("Festa"));
                            map.put("Nativeplace", jso.getString("Nativeplace"));
                            map.put("Biography", jso.getString("Biography"));
                            map.put("UserID", jso.getString("MemberShipID"));
                            map.put("Buildman", jso.getString("Buildman"));
                            map.put("Builddate", jso.getString("Builddate"));
                            map.put("ImgName", jso.getString("ImgName"));
                            map.put("Belong", jso.getString("OurFamilyId"));

                            if (seek.equals("")) {
                                list.add(map);
                            } else if (jso.getString("Name").contains(seek)) {
                                list.add(map);
                            }


                        }
                        // Refilling in place keeps datalist the same object, while message 0
                        // builds a fresh adapter on it.
                        if (datalist != null) {
                            datalist.clear();
                            datalist.addAll(list);
                        } else {
                            datalist = new ArrayList<HashMap<String, String>>();
                            datalist.addAll(list);
                        }

                        // Sent even when the filter kept nothing: 5 records with no Name match
                        // give code 0, an empty datalist and a cleared grid with no toast. Code 3
                        // is only for an empty server array.
                        handler.sendEmptyMessage(0);

                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }


            }
        }).start();

    }

    /**
     * Built with the fragment, so it runs on the looper of the thread that constructed it. Codes:
     * 0 shows datalist, 1 means delete succeeded, 2 failure, 3 empty server reply.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies arriving after the fragment is detached are dropped, since toasts and the
            // adapter need the activity.
            if (getActivity() == null) {
                return;
            }
            String result = (String) msg.obj;
            // Dismissed before the switch so every code closes the dialog.
            if (HallDialog != null && HallDialog.isShowing()) {
                HallDialog.dismiss();
            }

            switch (msg.what) {

                case 0:
                    if (datalist != null) {
                        if (datalist.size() > 0) {
                            GvAdapter adapter = new GvAdapter(getActivity(), datalist);
                            gv.setAdapter(adapter);
                        } else {
                            // An empty filtered result clears the grid rather than showing an
                            // empty adapter.
                            gv.setAdapter(null);
                        }

                    } else {
                        gv.setAdapter(null);
                    }
                    break;
                case 1:
                    Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_LONG).show();
                    // Reloads the unfiltered list, so an active search is dropped after a delete.
                    getData("");
                    break;
                case 2:
                    Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    gv.setAdapter(null);
                    Toast.makeText(getActivity(), "获取数据为空", Toast.LENGTH_LONG).show();

                    break;
                default:
                    break;
            }

        }


    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on return only when Main2Activity has sign 0 and isrefresh set; clearing
        // isrefresh makes each request cause one reload.
        if (Main2Activity.sign == 0 && Main2Activity.isrefresh) {
            getData("");
            Main2Activity.isrefresh = false;
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_ad:
                startActivity(new Intent(getActivity(), AddAncestorActivity.class));
                break;
            case R.id.img_re:
                getData("");
                break;
            case R.id.img_se:
                // The text is read only when OK is pressed; OK on an empty box loads every record,
                // like the reload button.
                final EditText et = new EditText(getActivity());

                new AlertDialog.Builder(getActivity()).setView(et)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getData(et.getText().toString());

                            }
                        }).setNegativeButton("取消", null)
                        .create()
                        .show();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps a showing dialog from outliving its activity's window.
        if (HallDialog != null && HallDialog.isShowing()) {
            HallDialog.dismiss();
        }

    }
}
