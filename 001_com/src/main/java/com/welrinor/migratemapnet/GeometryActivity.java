/*
 * Shows migration points (Moyu records) from a server on a Baidu map. Each point is drawn as a
 * marker with a title label and a red line to its parent point, which is the record whose id
 * equals its supers. The user can add, edit and delete points. All network work goes through
 * service(), which runs on a worker thread and reports to handler2. After an add, update or
 * delete, handler2 starts a load (type 2), and a finished load redraws the map through initData.
 * Callers clear the map before starting a change, so the redraw replaces it. Adding needs two
 * steps: markClick arms mark, then the next map tap picks the position.
 */
package com.welrinor.migratemapnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.pelsalio.sqlite.Moyu;
import com.welrinor.pedigree.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeometryActivity extends Activity {

    MapView mMapView;
    BaiduMap mBaiduMap;
    /**
     * Initial map centre that initMap moves the camera to.
     */
    private static final LatLng GEO_XINXIANG = new LatLng(35.307258, 113.912690);
    /**
     * bdA is the icon for ordinary points and for the point just tapped. bdS marks points that
     * start a chain (see initData).
     */
    BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.drawable.marka);
    BitmapDescriptor bdS = BitmapDescriptorFactory
            .fromResource(R.drawable.marks);

    private Marker mMarkerA;
    Button markBtn;
    ExpandableListView exlistView;
    /**
     * Set to true only by confirming markClick's dialog. Cleared by select or by confirming addm,
     * and onMapClick ignores taps while it is false.
     */
    boolean mark;

    /**
     * Holds the most recent add or edit dialog. onCancel dismisses it.
     */
    Dialog mapdialog;

    /**
     * Null until the first load finishes. Each type-2 service call replaces it whole from the
     * worker thread, and the main thread only reads it.
     */
    private List<Moyu> moyuList;
    /**
     * Scratch value. onMapClick stores the tapped point here, and initData reuses it for each
     * record's parent position.
     */
    LatLng lastLa;

    /**
     * Created on the main thread with no Looper argument, so handleMessage runs on the main thread
     * and may touch the map. msg.what is the service() type that just finished; msg.obj is the
     * update's reply ("" when it failed).
     */
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only an update puts the server reply into msg.obj. Add and delete always send "", so
            // they get no toast.
            if (msg.what == 3) {
                Toast.makeText(GeometryActivity.this, "".equals(msg.obj) ? "操作失败" : "操作成功",
                        Toast.LENGTH_LONG).show();
            }
            switch (msg.what) {
                // No break here: an add falls through so that, like an update or delete, it
                // triggers a reload.
                case 1:

                case 3:
                case 4:
                    service(2, null);
                    break;
                case 2:
                    // Only appends overlays. The code that started the change has already cleared
                    // the map.
                    initData();
                    break;
            }
            // Runs after the switch, so a progress dialog that service(2) has just opened in this
            // call is dismissed here too.
            dimissDialog();
        }
    };

    ProgressDialog proDialog = null;

    /**
     * moyu is the origin the new point migrates from. Its id is above 0 for an existing point
     * chosen in select, -1 for "new start" from select, and 0 when no records were loaded.
     */
    private void addm(final LatLng latLng, final Moyu moyu) {
        mapdialog = new Dialog(GeometryActivity.this, R.style.UpdateDialog);
        View view = LayoutInflater.from(GeometryActivity.this).inflate(
                R.layout.addm, null);
        TextView view1 = (TextView) view.findViewById(R.id.add_title);
        final EditText titleEt = (EditText) view.findViewById(R.id.et_dz);
        final EditText timeEt = (EditText) view.findViewById(R.id.et_rq);
        final EditText contentEt = (EditText) view.findViewById(R.id.et_gs);
        Button confirmBtn = (Button) view.findViewById(R.id.confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (titleEt.getText().toString().equals("")) {
                    Toast.makeText(GeometryActivity.this, "地址不可为空",
                            Toast.LENGTH_LONG).show();
                } else {
                    // By default the parent link (supers) is the origin's id and marks is "-1".
                    // With origin id 0, supers is "0", so initData later draws the point with bdS.
                    String supers = "" + moyu.getId();
                    String marks = "-1";
                    // For a new start, supers becomes the last 8 digits of the current millisecond
                    // time, and marks becomes "0". A time string ending in ...12345678 gives
                    // "12345678". The marks value "0" selects bdS in initData.
                    if (moyu.getId() == -1) {
                        supers = System.currentTimeMillis() + "";
                        Log.i("Moyus", supers + "----------====");
                        supers = supers.substring(supers.length() - 8);
                        Log.i("Moyus", supers + "----------====");
                        marks = "0";
                    }
                    // Only a real existing origin gets a line drawn right away. latlngx holds
                    // latitude and latlngy holds longitude, matching how the new record is stored
                    // below.
                    if (moyu.getId() > 0) {
                        LatLng la = new LatLng(Double.parseDouble(moyu
                                .getLatlngx()), Double.parseDouble(moyu
                                .getLatlngy()));
                        List<LatLng> points = new ArrayList<LatLng>();
                        points.add(latLng);
                        points.add(la);

                        //构建折线的Option对象
                        OverlayOptions ooPolyline = new PolylineOptions().width(5)
                                .color(0xAAFF0000).points(points);

                        //在地图上画出直线，可以多条同时绘制
                        mBaiduMap.addOverlay(ooPolyline);

                    }
                    //构建文字Option对象，用于在地图上添加文字
                    OverlayOptions ooText = new TextOptions().bgColor(0xDD807ED0)
                            .fontSize(24).fontColor(0xFFFFFFFF)
                            .text(titleEt.getText().toString()).rotate(0).position(latLng);

                    //在地图上添加该文字对象并显示
                    mBaiduMap.addOverlay(ooText);
                    Moyu addmoyu = new Moyu(0, titleEt.getText().toString(), contentEt
                            .getText().toString(), timeEt.getText().toString(),
                            latLng.latitude + "", latLng.longitude + "", marks,
                            supers + "", "0");
                    // The add runs in the background; handler2 then reloads and redraws. The clear
                    // below also wipes the overlays just drawn, so the final picture comes only
                    // from server data.
                    service(1, addmoyu);
                    mapdialog.dismiss();
                    // Disarms marking so the next tap does not start another add.
                    mark = false;
                    mBaiduMap.clear();
                }

            }
        });
        mapdialog.setContentView(view);
        mapdialog.setCancelable(false);
        mapdialog.show();

    }

    /**
     * Runs on service's worker thread. It returns the server reply, or "" if the request threw.
     * The URL is the ip_url resource followed by the migratemap resource.
     */
    public String addMoyu(Moyu moyu) {
        String str = "";
        Log.i("Moyu", "Moyu" + moyu.toString());
        try {
            str = Web.insertMigrateMap(moyu.getBelong(), moyu.getTitle(),
                    moyu.getContent(), moyu.getTime(), moyu.getMarks(),
                    moyu.getSupers(), moyu.getLatlngx(), moyu.getLatlngy(),
                    getString(R.string.ip_url)+getString(R.string.migratemap));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("Moyus", "addstr====" + str);
        return str;
    }

    public void markClick() {
        new AlertDialog.Builder(GeometryActivity.this)
                .setMessage("请点击地图开始标注")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Only the positive button arms marking. Dismissing the dialog any
                                // other way leaves mark unchanged.
                                mark = true;
                            }
                        }).create().show();
    }

    /**
     * Worker-thread delete by id. It returns the reply, or "" on any exception.
     */
    public String delete(int id) {
        String str = "";
        Log.i("Moyus", "id==" + id);
        try {
            str = Web.deleteEmpByID(id + "", getString(R.string.ip_url)+getString(R.string.migratemap));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("Moyus", "delstr==" + str);
        return str;

    }

    /**
     * Safe to call when no progress dialog was ever shown.
     */
    public void dimissDialog() {
        if (proDialog != null) {
            if (proDialog.isShowing()) {
                proDialog.dismiss();
            }
        }
    }

    /**
     * moyu is the object held in moyuList, so these setters change the list entry directly. A
     * failed update is still visible locally until the reload replaces the list.
     */
    private void editm(final Moyu moyu) {
        mapdialog = new Dialog(GeometryActivity.this, R.style.UpdateDialog);
        View view = LayoutInflater.from(GeometryActivity.this).inflate(
                R.layout.edit, null);
        final EditText titleEt = (EditText) view.findViewById(R.id.et_dz);
        final EditText timeEt = (EditText) view.findViewById(R.id.et_rq);
        final EditText contentEt = (EditText) view.findViewById(R.id.et_gs);
        titleEt.setText(moyu.getTitle());
        timeEt.setText(moyu.getTime());
        contentEt.setText(moyu.getContent());
        Button confirmBtn = (Button) view.findViewById(R.id.confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (titleEt.getText().toString().equals("")) {
                    Toast.makeText(GeometryActivity.this, "地址不可为空",
                            Toast.LENGTH_LONG).show();
                } else {
                    moyu.setTitle(titleEt.getText().toString());
                    moyu.setTime(timeEt.getText().toString());
                    moyu.setContent(contentEt.getText().toString());
                    // The update result reaches handler2 as msg.obj and is shown as the success or
                    // failure toast.
                    service(3, moyu);
                    mapdialog.dismiss();
                    mBaiduMap.clear();
                }

            }
        });
        mapdialog.setContentView(view);
        mapdialog.setCancelable(false);
        mapdialog.show();

    }

    /**
     * Fetches every record with owner "0" and maps the JSON keys onto Moyu fields. Any exception
     * (network, bad JSON, missing key) is caught. Records parsed before the failure are kept, so a
     * failure can return a partial or empty list but never null.
     */
    public List<Moyu> getAllmoyu() {
        String getstr = "";
        List<Moyu> moyus = new ArrayList<Moyu>();
        try {
            getstr = Web.getList("0", getString(R.string.ip_url)+getString(R.string.migratemap));
            Log.i("Moyus", "getstr====" + getstr);
            JSONArray jsonCus = new JSONArray(getstr);
            if (jsonCus != null && jsonCus.length() > 0) {
                for (int i1 = 0; i1 < jsonCus.length(); i1++) {
                    JSONObject jso = jsonCus.getJSONObject(i1);
                    Moyu moyu = new Moyu();
                    moyu.setId(jso.getInt("ID"));
                    moyu.setTitle(jso.getString("Title"));
                    moyu.setContent(jso.getString("Contents"));
                    moyu.setTime(jso.getString("Times"));
                    moyu.setLatlngx(jso.getString("LatLngX"));
                    moyu.setLatlngy(jso.getString("LatLngY"));
                    moyu.setMarks(jso.getString("MarkID"));
                    moyu.setSupers(jso.getString("Supers"));
                    moyu.setBelong(jso.getString("OurFamilyId"));
                    Log.i("Moyus", moyu + "--");
                    moyus.add(moyu);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return moyus;

    }

    /**
     * Draws each record in moyuList as a marker, a title label and a polyline. A null or empty
     * list draws nothing.
     */
    private void initData() {

        lastLa = null;
        List<Moyu> moyus = moyuList;
        if (moyus != null && moyus.size() > 0) {

            for (int i = 0; i < moyus.size(); i++) {
                Moyu moyu = moyus.get(i);
                LatLng lat = new LatLng(Double.parseDouble(moyu.getLatlngx()),
                        Double.parseDouble(moyu.getLatlngy()));
                OverlayOptions ooA = new MarkerOptions().position(lat).icon(bdA)
                        .zIndex(9).draggable(true);
                // Records created as a start (marks "0") or with no origin (supers "0") get the
                // bdS icon. All others get bdA.
                if (moyu.getMarks().equals("0") || moyu.getSupers().equals("0")) {
                    ooA = new MarkerOptions().position(lat).icon(bdS)
                            .zIndex(9).draggable(true);
                }

                mBaiduMap.addOverlay(ooA);

                // Not added to the map. The visible label is the TextOptions overlay below.
                TextView location = new TextView(getApplicationContext());
                location.setBackgroundResource(R.drawable.location_tips);
                location.setPadding(10, 10, 10, 20);
                location.setTextSize(22);
                location.setText(moyu.getTitle());
                Log.i("Moyus", "lat" + lat);
                //构建文字Option对象，用于在地图上添加文字
                OverlayOptions ooText = new TextOptions().bgColor(0xDD807ED0)
                        .fontSize(24).fontColor(0xFFFFFFFF)
                        .text(moyu.getTitle()).rotate(0).position(lat);

                //在地图上添加该文字对象并显示
                mBaiduMap.addOverlay(ooText);

                // The point is added twice so the polyline always has at least two points, even
                // when no parent is found. A degenerate line is drawn in that case.
                List<LatLng> points = new ArrayList<LatLng>();
                points.add(lat);
                points.add(lat);
                String supers = moyu.getSupers();
                lastLa = null;
                // Scans all records for the one whose id equals this record's supers. If several
                // match, the last one wins. Example: a record with supers "3" gets a line to
                // record 3's position; a supers value matching no id leaves lastLa null.
                for (int j = 0; j < moyus.size(); j++) {
                    if (supers
                            .equals(moyus.get(j).getId() + "")) {
                        lastLa = new LatLng(Double.parseDouble(moyus.get(j)
                                .getLatlngx()), Double.parseDouble(moyus.get(j)
                                .getLatlngy()));
                    }
                }
                if (lastLa != null) {
                    points.add(lastLa);
                }
                //构建折线的Option对象
                OverlayOptions ooPolyline = new PolylineOptions().width(5)
                        .color(0xAAFF0000).points(points);

                //在地图上画出直线，可以多条同时绘制
                mBaiduMap.addOverlay(ooPolyline);
            }
        }
    }

    private void initMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();

        // Zoom is set first and the centre second; the animation then builds from the current
        // status, so the -45 degree overlook keeps both.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .zoom(7f).build()));

        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(GEO_XINXIANG));
        int overlookAngle = -45; //俯视角度
        MapStatus ms = new MapStatus.Builder(mBaiduMap.getMapStatus()).overlook(overlookAngle).build();
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
        mBaiduMap.animateMapStatus(u);

        markBtn = (Button) findViewById(R.id.button1);
        mark = false;
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                //在此处理点击事件
                if (mark) {
                    OverlayOptions ooA = new MarkerOptions().position(latLng)
                            .icon(bdA).zIndex(9).draggable(true);
                    // Temporary marker for the tapped point. It is removed when the map is cleared
                    // after the dialog is confirmed.
                    mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);

                    lastLa = latLng;

                    List<Moyu> list = moyuList;
                    // With loaded records, the user first picks an origin in select. With none,
                    // the new point is added with origin id 0.
                    if (list != null) {
                        if (list.size() > 0) {
                            select(list, latLng);
                        } else {
                            addm(latLng, new Moyu(0));
                        }
                    } else {
                        addm(latLng, new Moyu(0));
                    }
                }
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                double x = marker.getPosition().latitude;
                double y = marker.getPosition().longitude;
                Log.i("Moyus", "--x--" + x + "--y--" + y);
                // Returns true to consume the click even before any data has loaded.
                if (moyuList == null) {
                    return true;
                }
                for (final Moyu moyu : moyuList) {
                    // Matches a record by exact double equality between the marker's position and
                    // the parsed stored coordinates. Every match shows an info window, and a later
                    // match replaces an earlier one.
                    if (x == Double.parseDouble(moyu.getLatlngx())
                            && y == Double.parseDouble(moyu.getLatlngy())) {

                        LatLng llInfo = marker.getPosition();
                        LayoutInflater inflater = LayoutInflater.from(GeometryActivity.this);
                        View view1 = inflater.inflate(
                                R.layout.click, null);

                        TextView timeTv = (TextView) view1.findViewById(R.id.tv_rq);
                        TextView contentTv = (TextView) view1.findViewById(R.id.tv_gs);
                        timeTv.setText(moyu.getTime() + "");
                        contentTv.setText(moyu.getContent() + "");
                        Button editBtn = (Button) view1.findViewById(R.id.btn_edit);
                        Button delBtn = (Button) view1.findViewById(R.id.btn_del);
                        Button cancelBtn = (Button) view1.findViewById(R.id.btn_cancel);
                        editBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                editm(moyu);
                            }
                        });
                        delBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new AlertDialog.Builder(GeometryActivity.this)
                                        .setTitle("提示信息")
                                        .setMessage("确认删除吗?")
                                        .setPositiveButton("确定",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int id) {
                                                        // Refuses to delete a point while any record still
                                                        // names it as its parent (supers equals its id).
                                                        // Child points must be removed first.
                                                        for (int i = 0; i < moyuList
                                                                .size(); i++) {
                                                            if ((moyu.getId() + "")
                                                                    .equals(moyuList
                                                                            .get(i)
                                                                            .getSupers())) {
                                                                Toast.makeText(
                                                                        GeometryActivity.this,
                                                                        "请先删除其支系",
                                                                        Toast.LENGTH_LONG)
                                                                        .show();
                                                                return;
                                                            }
                                                        }
                                                        // Deletes in the background and clears the map now;
                                                        // handler2 reloads and redraws.
                                                        service(4, moyu);
                                                        mBaiduMap.clear();

                                                    }
                                                }).setNegativeButton("取消", null).create()
                                        .show();

                            }
                        });
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mBaiduMap.hideInfoWindow();
                            }
                        });
                        InfoWindow mInfoWindow = new InfoWindow(view1, llInfo, 0);
                        mBaiduMap.showInfoWindow(mInfoWindow);

                    }
                }
                return true;
            }
        });

        View.OnClickListener markListener = null;
        markListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markClick();
            }
        };
        markBtn.setOnClickListener(markListener);
        // First load. Its handler2 message draws the records once they arrive.
        service(2, null);

    }

    /**
     * Click handler referenced from a layout. It assumes an add or edit dialog has been created.
     */
    public void onCancel(View v) {
        mapdialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geometry);
        initMap();

    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed before the activity's own teardown, and the marker icon bitmap
        // is recycled afterwards.
        mMapView.onDestroy();
        super.onDestroy();
        bdA.recycle();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        // Clears the map and redraws from the current moyuList.
        mBaiduMap.clear();
        // Draws nothing while moyuList is still null, such as before the first load completes.
        initData();
        super.onResume();
    }

    public void select(final List<Moyu> list, final LatLng latLng) {
        // Disarms marking at once so further taps are ignored while the origin is chosen.
        mark = false;
        String[] strs = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Titles are listed in list order, so the dialog's which index maps straight back to
            // list.get(which).
            strs[i] = list.get(i).getTitle();
        }
        new AlertDialog.Builder(GeometryActivity.this)
                .setTitle("从何处迁徙")
                .setItems(strs, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialo, int which) {
                        Moyu moyu = list.get(which);
                        addm(latLng, moyu);

                    }
                })
                .setPositiveButton("新建迁徙地",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Id -1 tells addm to create a new starting point with a generated
                                // supers value.
                                addm(latLng, new Moyu(-1));
                            }
                        }).setNegativeButton("取消", null).create().show();

    }

    /**
     * type is 1 add, 2 load into moyuList, 3 update or 4 delete, the same codes Web sends as
     * "sql". The network call runs on a new thread. Afterwards type goes to handler2 whether or
     * not the call succeeded, with an update's reply; only a load's result is kept.
     */
    public void service(final int type, final Moyu moyu) {
        // Shows the progress dialog on the calling (main) thread before the worker starts.
        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String str = "";
                switch (type) {
                    case 1:
                        addMoyu(moyu);
                        break;
                    case 2:
                        moyuList = getAllmoyu();
                        break;
                    case 3:
                        str = update(moyu);
                        break;
                    case 4:
                        delete(moyu.getId());
                        break;

                }
                // Sets what to type and obj to str. A type-2 message therefore always carries "".
                handler2.obtainMessage(type, str).sendToTarget();
            }
        }).start();
    }

    /**
     * Cancels any earlier progress dialog before replacing it, so only one is on screen.
     */
    public void showDialog() {
        if (proDialog != null) {
            proDialog.cancel();
            proDialog = null;
        }
        proDialog = new ProgressDialog(this);
        proDialog.setMessage("数据处理中。。。");
        proDialog.show();
        proDialog.setCancelable(true);
    }

    /**
     * Worker-thread update of every field of the record by id. It returns the reply, or "" if the
     * request threw.
     */
    public String update(Moyu moyu) {
        Log.i("Moyu", "Moyu" + moyu.toString());
        String str = "";
        try {
            str = Web.updateMigrateMap(moyu.getId() + "", moyu.getBelong(), moyu.getTitle(),
                    moyu.getContent(), moyu.getTime(), moyu.getMarks(),
                    moyu.getSupers(), moyu.getLatlngx(), moyu.getLatlngy(),
                    getString(R.string.ip_url)+getString(R.string.migratemap));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("Moyus", "updatestr====" + str);
        return str;
    }

}
