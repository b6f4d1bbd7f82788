/*
 * Builds a family tree on screen from a JSON array of entries, each with ID, Name, Sex, Img,
 * SuperId, JpNum, Mark and a "list" of children. initJpView takes the root member from the entry
 * with ID 0, clears the layout and starts a background thread. On that thread, init walks the tree
 * recursively, inflates one card per member, gives it a generation row and a column, and posts it
 * to the handler. The handler adds each card to JiaPuLayoutView on the handler's thread and may
 * scroll to it. The counters index, timeAll, tempRow and tempTime carry placement state through
 * the recursion, and when the walk ends the handler shows the shown count and asks the server for
 * the family total.
 */
package com.welrinor.jiapu.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrinor.jiapu.model.JiaPuMember;
import com.welrinor.jiapu.model.JiaPuTemp;
import com.welrinor.pedigree.R;
import com.welrinor.pedigree.utils.UrlCode;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.CircleImageView;
import com.welrinor.util.ImageLoader;
import com.welrinor.util.PostToJson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JpAdapter {
    protected JiaPuLayoutView jiaPuLayoutView;
    JSONArray jsonArray;
    Context context;
    /**
     * Counts the cards posted so far; each card stores the current value as its index, and
     * peopleNum copies it for the status text.
     */
    int index = 0;
    /**
     * Column counter shared by the whole walk: each later sibling advances it, so that sibling's
     * subtree starts in a column no earlier card used at that point.
     */
    int timeAll = 0;
    /**
     * Column and row of the last posted card; init posts a member only when its own row and column
     * differ from these, which keeps it to at most one card per init call.
     */
    int tempTime = -1;
    public int tempRow = -1;
    public static String showJpNum = "0";
    /**
     * Member ID to scroll to; while it is "0", every added card moves the layout back to row 0,
     * column 0, index 0.
     */
    public static String showJiaPuMemId = "0";
    ImageLoader imageLoader;
    String imgUrl;
    TextView tv;
    ImageView addImageView = null;
    JiaPuMember mjpModel = null;
    public static String jpCount = "0";
    boolean isImg = false;
    /**
     * Built with the no-argument constructor, so messages run on the Looper of the thread that
     * creates the adapter, while the walk thread only sends them.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Sent only after the whole tree walk has finished. The four-argument
                    // constructor has no count line, so nothing is shown or counted then.
                    if (tv == null) break;
                    tv.setText("显示" + peopleNum + "人" + ",正在计算总人数");
                    tv.setVisibility(View.VISIBLE);
                    // The total arrives later as a case 2 message.
                    getJpCount();
                    break;
                case 1:
                    // Payload built in init: the inflated card, its row, column and index, and the
                    // member it shows.
                    Map<String, Object> mp = (HashMap<String, Object>) msg.obj;
                    JiaPuMember jpm = (JiaPuMember) mp.get("JiaPuMember");
                    JiaPuTemp jpt = (JiaPuTemp) mp.get("JiaPuTemp");
                    jiaPuLayoutView.addMyView((View) mp.get("View"), jpt, jpm);
                    if (showJiaPuMemId.equals("0")) {
                        jiaPuLayoutView.moveToChildView(0, 0, 0);
                    } else {
                        // Only the card whose member ID matches showJiaPuMemId moves the layout,
                        // to that card's own row, column and index.
                        if (jpm.getID().equals(showJiaPuMemId)) {
                            jiaPuLayoutView.moveToChildView(jpt.getHang(), jpt.getLie(), jpt.getIndex());
                        }
                    }

                    break;
                case 2:
                    String str = (String) msg.obj;
                    // Stays -1 and is shown as the total when the reply is not a number.
                    int num = -1;
                    try {
                        num = Integer.parseInt(str);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Replaces the interim text with both counts, e.g. 显示12人,共40人.
                    tv.setText("显示" + peopleNum + "人" + ",共" + num + "人");
                    break;
            }

        }


    };

    public JpAdapter(Context context, JiaPuLayoutView jiaPuLayoutView, JSONArray jsonArray, String imgUrl) {
        this.jiaPuLayoutView = jiaPuLayoutView;
        this.jsonArray = jsonArray;
        this.context = context;
        this.imgUrl = imgUrl;
    }

    /**
     * This TextView gets the shown count first and then, after getJpCount, the family total.
     */
    public JpAdapter(Context context, JiaPuLayoutView jiaPuLayoutView, JSONArray jsonArray, String imgUrl, TextView tv) {
        this.jiaPuLayoutView = jiaPuLayoutView;
        this.jsonArray = jsonArray;
        this.context = context;
        this.imgUrl = imgUrl;
        this.tv = tv;
    }

    /**
     * The walk itself always starts the root at row 0, column 0.
     */
    public void initJpView(final ImageView addImageView) throws JSONException {
        JiaPuTemp jiaPuTemp = new JiaPuTemp();
        jiaPuTemp.setHang(0);
        jiaPuTemp.setLie(0);
        jiaPuTemp.setIndex(0);
        initJpView(addImageView, jiaPuTemp);
    }

    public void initJpView(ImageView addImageView, JiaPuTemp jiaPuTemp) throws JSONException {
        // Stored so that later calls of initJpView(JiaPuTemp) keep toggling the same add button.
        this.addImageView = addImageView;
        initJpView(jiaPuTemp);
    }

    public void initJpView(JiaPuTemp jiaPuTemp) throws JSONException {
        // With both at -1, the root's row 0 and column 0 differ from the last posted position, so
        // the root card is always posted.
        tempRow = -1;
        tempTime = -1;
        final JiaPuMember jpModel = new JiaPuMember();
        if (addImageView != null) {
            // With an add button and no entries, the button is shown and the method returns before
            // removeAllViews, so earlier cards stay on screen.
            if (jsonArray.length() <= 0) {
                addImageView.setVisibility(View.VISIBLE);
                return;
            } else {
                Log.i("TAG", jsonArray.toString());
                addImageView.setVisibility(View.GONE);
            }
        }

        // the root entry (ID 0) holds the first ancestor as the first item of its list
        for (int i = 0; i < jsonArray.length(); i++) {
            if (!(((JSONObject) jsonArray.get(i)).getInt("ID") == 0)) {
                continue;
            }
            jpModel.setID(((JSONObject) ((JSONObject) jsonArray.get(i)).getJSONArray("list").get(0)).getString("ID"));
            jpModel.setName(((JSONObject) ((JSONObject) jsonArray.get(i)).getJSONArray("list").get(0)).getString("Name"));
            jpModel.setSex(((JSONObject) ((JSONObject) jsonArray.get(i)).getJSONArray("list").get(0)).getString("Sex"));
            jpModel.setImg(((JSONObject) ((JSONObject) jsonArray.get(i)).getJSONArray("list").get(0)).getString("Img"));
            jpModel.setSuperId(((JSONObject) ((JSONObject) jsonArray.get(i)).getJSONArray("list").get(0))
                    .getString("SuperId"));
            jpModel.setJpNum(((JSONObject) ((JSONObject) jsonArray.get(i)).getJSONArray("list").get(0)).getString("JpNum"));
            jpModel.setMark(((JSONObject) ((JSONObject) jsonArray.get(i)).getJSONArray("list").get(0)).getString("Mark"));
            break;
        }

        // Cleared here, before the walk thread starts posting new cards.
        jiaPuLayoutView.removeAllViews();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    init(jsonArray, jpModel, 0, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Sent whether init returns or throws; messages from one thread reach the handler
                // in order, so every card message is handled before case 0.
                handler.sendEmptyMessage(0);
            }
        }).start();

    }

    /**
     * Parsed from the "JiaPuRole" preference; each role is a JSON object with OurFamilyTreeId,
     * NickName, Account, Name, SuperName and Id.
     */
    private JSONArray RoleJsonArray;
    private HashMap<String, String> map;

    /**
     * Places jpModel at generation row and column time, posts its card and recurses into its
     * children; a member whose ID matches no entry is a leaf. Example: a root with two leaf
     * children gives the root (0, 0), the first child (1, 0), and then, because tempRow is already
     * 1, the second child timeAll 1, so (1, 1).
     */
    private void init(JSONArray jsonArray, JiaPuMember jpModel, int time, int row) throws JSONException, InterruptedException {
        // Read again on every recursive call; an empty value skips role matching and leaves
        // RoleJsonArray as it was.
        String JiaPuRole = context.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("JiaPuRole", "");
        if (!JiaPuRole.equals("")) {
            RoleJsonArray = new JSONArray(JiaPuRole);
        }
        if (!JiaPuRole.equals("")) {
            for (int j = 0; j < RoleJsonArray.length(); j++) {
                String OurFamilyTreeId = (String) ((JSONObject) RoleJsonArray.get(j)).get("OurFamilyTreeId");
                // Each matching role replaces the map, so when several roles name one ID the last
                // one wins.
                if (jpModel.getID().equals(OurFamilyTreeId)) {
                    map = new HashMap<String, String>();
                    String NickName = (String) ((JSONObject) RoleJsonArray.get(j)).get("NickName");
                    Log.e("TAG", "NickName----:" + NickName);
                    String Account = (String) ((JSONObject) RoleJsonArray.get(j)).get("Account");
                    String Name = (String) ((JSONObject) RoleJsonArray.get(j)).get("Name");
                    String SuperName = (String) ((JSONObject) RoleJsonArray.get(j)).get("SuperName");
                    String Id = (String) ((JSONObject) RoleJsonArray.get(j)).get("Id");
                    map.put("OurFamilyTreeId", OurFamilyTreeId);
                    map.put("NickName", NickName);
                    map.put("Account", Account);
                    map.put("Name", Name);
                    map.put("SuperName", SuperName);
                    map.put("Id", Id);
                    jpModel.setRoleId(map);
                }
            }
        }

        // rowNum only grows, so it ends as the deepest row reached.
        if (row > rowNum) {
            rowNum = row;
        }
        View view1;
        // Inflating also points llview, llview2, tvName1, tv1 (and imgView1 in image mode) at this
        // card, and the setText and setimg calls below write through those fields.
        if (isImg()) {
            view1 = initView();
        } else {
            view1 = initViewNoImg();
        }
        Boolean isExist = false;
        for (int i = 0; i < jsonArray.length(); i++) {
            // The entry's ID is read as an int and printed back in decimal before it is compared
            // with the member's string ID.
            if (jpModel.getID().equals(new StringBuilder(String.valueOf(((JSONObject) jsonArray.get(i)).getInt("ID"))).toString())) {
                isExist = true;
                if (mjpModel != null) {
                    mjpModel = null;
                }
                mjpModel = new JiaPuMember();

                JiaPuMember temp = mjpModel;
                // Roles found for jpModel above go to the copy only when there are some.
                if (jpModel.getRoleId().size() > 0) {
                    temp.setRoleId(jpModel.getRoleId());
                }
                temp.setID(((JSONObject) jsonArray.get(i)).getString("ID"));
                temp.setName(((JSONObject) jsonArray.get(i)).getString("Name"));
                temp.setSex(((JSONObject) jsonArray.get(i)).getString("Sex"));
                temp.setImg(((JSONObject) jsonArray.get(i)).getString("Img"));
                temp.setSuperId(((JSONObject) jsonArray.get(i)).getString("SuperId"));
                temp.setJpNum(((JSONObject) jsonArray.get(i)).getString("JpNum"));
                temp.setMark(((JSONObject) jsonArray.get(i)).getString("Mark"));
                // The children come from the entry's "list", parsed again from its string form.
                JSONArray js = new JSONArray(((JSONObject) jsonArray.get(i)).getString("list"));
                // Both row and column must differ from the last card; if the scan below already
                // posted this member before reaching its entry, this is skipped.
                if (tempRow != row && tempTime != time) {
                    if (isImg) {
                        // Long generation numerals get the smaller text; this branch switches
                        // above four characters, the leaf branch below above two.
                        if (getHanzi(row).length() > 4) {
                            tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
                        } else {
                            tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                        }
                    }
                    // The label is the numeral for row + 1, so row 0 shows 一世.
                    tv1.setText(getHanzi(row) + "世");
                    tvName1.setText(temp.getName());
                    setimg(temp);
                    JiaPuTemp jpt = new JiaPuTemp();
                    jpt.setHang(row);
                    jpt.setIndex(index);
                    jpt.setLie(time);
                    jpt.setName(temp.getName());
                    Message msg = new Message();
                    Map<String, Object> mp = new HashMap<String, Object>();
                    mp.put("View", view1);
                    mp.put("JiaPuTemp", jpt);
                    mp.put("JiaPuMember", temp);
                    msg.what = 1;
                    msg.obj = mp;
                    handler.sendMessage(msg);
                    tempTime = time;
                    tempRow = row;
                    index++;
                }
                if (js.length() > 0) {
                    for (int k = 0; k < js.length(); k++) {
                        if (mjpModel != null) {
                            mjpModel = null;
                        }
                        mjpModel = new JiaPuMember();
                        JiaPuMember pmodel = mjpModel;
                        // Each child starts with the parent's role map; its own init call replaces
                        // it if a role names the child's ID.
                        pmodel.setRoleId(temp.getRoleId());
                        pmodel.setName(((JSONObject) js.get(k)).getString("Name"));
                        pmodel.setID(((JSONObject) js.get(k)).getString("ID"));
                        pmodel.setName(((JSONObject) js.get(k)).getString("Name"));
                        pmodel.setSex(((JSONObject) js.get(k)).getString("Sex"));
                        pmodel.setImg(((JSONObject) js.get(k)).getString("Img"));
                        pmodel.setSuperId(((JSONObject) js.get(k)).getString("SuperId"));
                        pmodel.setJpNum(((JSONObject) js.get(k)).getString("JpNum"));
                        pmodel.setMark(((JSONObject) js.get(k)).getString("Mark"));
                        // If an earlier sibling's subtree already posted at this depth or deeper,
                        // the child gets a fresh column: tempRow is pulled back to the child's row
                        // and timeAll advances. Otherwise the child keeps the parent's column plus
                        // k, and timeAll is synced to the parent's column.
                        if (tempRow >= (row + 1)) {
                            tempRow = (row + 1);
                            timeAll++;
                            init(jsonArray, pmodel, timeAll, row + 1);
                        } else {
                            timeAll = time;
                            init(jsonArray, pmodel, time + k, row + 1);
                        }
                    }
                }
            }
            // Runs on every pass of the scan, not after it, so a member can be posted here before
            // its own entry is reached; setting tempRow and tempTime then blocks both branches for
            // the rest of this call.
            if (!isExist && (tempRow != row || tempTime != time)) {
                tvName1.setText(jpModel.getName());
                if (isImg) {
                    if (getHanzi(row).length() > 2) {
                        tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
                    } else {
                        tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    }
                }
                tv1.setText(getHanzi(row) + "世");
                setimg(jpModel);
                JiaPuTemp jptMain = new JiaPuTemp();
                jptMain.setHang(row);
                jptMain.setIndex(index);
                jptMain.setLie(time);
                jptMain.setName(jpModel.getName());
                Message msg = new Message();
                Map<String, Object> mp = new HashMap<String, Object>();
                mp.put("View", view1);
                mp.put("JiaPuTemp", jptMain);
                mp.put("JiaPuMember", jpModel);
                msg.what = 1;
                msg.obj = mp;
                handler.sendMessage(msg);
                tempTime = time;
                tempRow = row;
                index++;
            }
        }
        // Copies index for the handler's status text.
        peopleNum = index;
    }

    /**
     * Fills the most recently inflated card: it loads the photo in image mode and picks the
     * background by sex and mark, so it must follow initView or initViewNoImg for the same card.
     */
    public void setimg(JiaPuMember pmodel) {
        if (isImg) {
            // An empty Img keeps the placeholder set by initView.
            if (!pmodel.getImg().equals("")) {
                try {
                    // The image name is URL-encoded before it is appended; if encoding fails, the
                    // placeholder stays.
                    String url = imgUrl + UrlCode.toCode(pmodel.getImg());
                    imageLoader.DisplayImage(url, imgView1, R.drawable.tree_no_photo);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // Members with sex 女 get the tan colour or tree_bg1, all others the blue colour or
        // tree_bg; in image mode, mark "2" switches to the _k variant.
        if (pmodel.getSex().equals("女")) {
            if (!isImg) {
                llview2.setBackgroundColor(Color.rgb(226, 188, 157));
            } else {
                llview.setBackgroundResource(R.drawable.tree_bg1);
                if (pmodel.getMark().equals("2")) {
                    llview.setBackgroundResource(R.drawable.tree_bg1_k);
                }
            }

        } else {
            if (!isImg) {
                llview2.setBackgroundColor(Color.rgb(174, 222, 242));
            } else {
                llview.setBackgroundResource(R.drawable.tree_bg);
                if (pmodel.getMark().equals("2")) {
                    llview.setBackgroundResource(R.drawable.tree_bg_k);
                }
            }
        }
        // In text-only mode, mark "2" overrides the sex colour with grey because this runs last.
        if (!isImg && pmodel.getMark().equals("2")) {
            llview2.setBackgroundColor(Color.rgb(189, 189, 189));
        }
    }

    /**
     * Returns the Chinese numeral for i + 1, where i is a zero-based row. Traces: 0→一, 9→十, 10→十一,
     * 19→二十, 20→二十一, 98→九十九, 99→一百, 101→一百零二.
     */
    public String getHanzi(int i) {
        String[] numArray = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
        if (i == 99) {
            return "一百";
        } else if (i == 100) {
            return "一百零一";
        } else if (i == 109) {
            return "一百零一十";
        } else if (i > 100 && i < 109) {
            return "一百零" + getHanzi(i - 100);
        } else if (i > 108) {
            return "一百" + getHanzi(i - 100);
        } else if (((i + 1) % 10) == 0 && i != 9) {
            return numArray[i / 10] + "十";
        } else if (i < 10) {
            return numArray[i] + "";
        } else if (i < 19) {
            return "十" + numArray[i - 10];
        } else {
            // Other values up to 98: the tens index is shifted down one because numArray starts at
            // 一, and the units come from numArray's own offset, e.g. i = 25 gives 二十六.
            return numArray[(i / 10) - 1] + "十" + numArray[i % 10];
        }
    }

    public int rowNum = 0;
    public int peopleNum = 0;

    /**
     * Views of the card most recently inflated; init and setimg write through these, so they refer
     * to a card only until the next one is inflated.
     */
    LinearLayout llview, llview2;
    TextView tvName1 = null;
    TextView tv1 = null;
    CircleImageView imgView1 = null;
    public Vector<Map<Object, Object>> sVector = new Vector<Map<Object, Object>>();
    public Map<Object, Object> sMap = new HashMap<Object, Object>();
    String[] strChar = null;

    /**
     * Inflates the text-only card and points the shared view fields at it; imgView1 and
     * imageLoader are not touched.
     */
    public View initViewNoImg() {
        View view1 = LayoutInflater.from(context).inflate(R.layout.jiapu_adapter_noimgview, null);
        llview = (LinearLayout) view1.findViewById(R.id.jipu_adapter_layout);
        llview2 = (LinearLayout) view1.findViewById(R.id.layss);
        tvName1 = ((TextView) view1.findViewById(R.id.jiapu_adapter_view_name));
        tv1 = (TextView) view1.findViewById(R.id.tv1);
        tvName1.setGravity(Gravity.CENTER);
        tvName1.setTextColor(Color.BLACK);
        return view1;
    }

    /**
     * Inflates the card with a round photo, shrinks the name text and shows the no-photo
     * placeholder until setimg loads a picture.
     */
    public View initView() {
        View view1 = LayoutInflater.from(context).inflate(R.layout.jiapu_adapter_view, null);
        llview = (LinearLayout) view1.findViewById(R.id.jipu_adapter_layout);
        llview2 = (LinearLayout) view1.findViewById(R.id.layss);
        tvName1 = ((TextView) view1.findViewById(R.id.jiapu_adapter_view_name));
        tv1 = (TextView) view1.findViewById(R.id.tv1);
        tvName1.setGravity(Gravity.CENTER);
        tvName1.setTextColor(Color.BLACK);
        ChangeSizeUtil.changeViewSmallSize(context, tvName1);
        imgView1 = (CircleImageView) view1.findViewById(R.id.jiapu_adapter_view_headpic);
        // One loader is created the first time and reused for every later card.
        if (imageLoader == null) {
            imageLoader = new ImageLoader(context);
        }
        imgView1.setImageResource(R.drawable.tree_no_photo);
        imgView1.setAdjustViewBounds(true);
        return view1;
    }

    public boolean isImg() {
        return isImg;
    }

    /**
     * Set before initJpView; init picks the card layout from this flag and setimg picks the
     * styling.
     */
    public void setImg(boolean isImg) {
        this.isImg = isImg;
    }

    private Map<String, Object> iMap = null;

    /**
     * Asks for the family's total member count by posting sql "10" and the "pid" preference as
     * OurFamilyId to the family endpoint built from string resources. The handler and code 2 are
     * passed along for the reply, which case 2 reads as a String.
     */
    public void getJpCount() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sql", "10");
        params.put("OurFamilyId", context.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid", ""));
        PostToJson.links(context.getString(R.string.ip_url) + context.getString(R.string.family),
                params, handler, 2);
    }

}
