/*
 * Shows a family's migration records on a Baidu map and lets the user edit, delete or extend them.
 * service runs one network call on a worker thread (1 save, 2 load, 3 update, 4 delete) and then
 * posts its type to handler, which reloads or draws on the main thread. initData turns moyuList
 * into markers, info windows and lines, all indexed by list position so that a marker's zIndex
 * selects both its record and its window. initMap resets the map and starts a load. onResume
 * repeats initMap only after isRefresh was set on leaving for another screen.
 */
package com.welrinor.pedigee.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.pelsalio.sqlite.Moyu;
import com.welrinor.jiapu.widget.ArcMenu;
import com.welrinor.migratemapnet.Web;
import com.welrinor.pedigree.AddMarkeActivity;
import com.welrinor.pedigree.ChangeMarkeActivity;
import com.welrinor.pedigree.MarkeActivity;
import com.welrinor.pedigree.OverlayManager;
import com.welrinor.pedigree.R;
import com.welrinor.pedigree.TreeListActivity;
import com.welrinor.util.ChangeSizeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the arc menu's clicks through dealMenuClick.
 */
public class MapFragment extends BaseFragment implements ArcMenu.ArcMenuListener {
	MapView mMapView;
	BaiduMap mBaiduMap;
	boolean mark;
	/**
	 * Red icon by default; bdS, the blue one, is used for records whose marks or supers is "0".
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.marka);
	BitmapDescriptor bdS = BitmapDescriptorFactory
			.fromResource(R.drawable.marks);
	Button markBtn;
	ArcMenu menu;
	/**
	 * Holds one window per drawn record, in moyuList order, so index i belongs to the marker with
	 * zIndex i.
	 */
	List<InfoWindow> infoWindowsList;
	/**
	 * Shared with manager, which reads this same list when message 10 fits the camera, so it must
	 * be filled before that message.
	 */
	List<OverlayOptions> overlayOptionsLists;
	OverlayManager manager;
	/**
	 * Set before starting another screen, so the next onResume reloads the data once and then
	 * clears the flag.
	 */
	boolean isRefresh=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_map, null);
	}
	
	@Override
	public void initView() {
		super.initView();
		// Views are looked up through the activity rather than the inflated view, so they must
		// already be attached when initView runs.
		menu=(ArcMenu) getActivity().findViewById(R.id.id_menu);
		menu.setOnArcMenuListener(this);
		overlayOptionsLists=new ArrayList<OverlayOptions>();
		infoWindowsList=new ArrayList<InfoWindow>();
		// 获取地图控件引用
		mMapView=(MapView) getActivity().findViewById(R.id.bmapView);
		markBtn = (Button) getActivity().findViewById(R.id.button1);
		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(false);
		 // getOverlayOptions hands out the live list rather than a copy, so zoomToSpan covers
		 // whatever initData last collected.
		 manager = new OverlayManager(mBaiduMap) {

	            @Override
	            public List<OverlayOptions> getOverlayOptions() {
	                return overlayOptionsLists;
	            }

	            @Override
				public boolean onMarkerClick(Marker arg0) {
					// 覆盖物被点击时的回调
					return false;
				}
	        };
		initMap();
		// 修改layout所有控件大小
		ChangeSizeUtil.changeView(getActivity()
				, (ViewGroup) getActivity().findViewById(R.id.layout_map));
	}
	/**
	 * The message code equals the service type that finished. Codes 1 and 3 clear the map and
	 * reload. Code 2 draws the loaded list. Code 4 only reloads, since the delete confirm already
	 * cleared the map. Code 10 comes from initData after drawing and fits the camera to the
	 * collected overlays. A reply that comes after the fragment has left its activity is dropped.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) {
				return;
			}
			String obj = (String) msg.obj;
			switch (msg.what) {
			case 1:
			case 3:
				mBaiduMap.clear();
				service(2, null);
				break;
			case 2:
				initData();
				break;
			case 4:
				service(2, null);
				break;
			case 10:
				manager.addToMap();
				manager.zoomToSpan();
				break;
			}
		};
	};

	
	public void onResume() {
		super.onResume();
		// Emptied on every resume; it only fills again when initData draws.
		overlayOptionsLists.clear();
		mMapView.onResume();
		//从标记地图界面返回时，才刷新
		if(isRefresh){
			initMap();
			isRefresh=false;
		}
	}
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	
	@SuppressWarnings("unused")
	private void initMap() {
		mBaiduMap.clear();
		mBaiduMap.hideInfoWindow();
		overlayOptionsLists.clear();
		// Role "2" hides the mark button, and nothing in this class shows it again.
		if(preferences.getString("role","") .equals("2")){//普通用户
			markBtn.setVisibility(View.GONE);
		}
		mark = false;
		// 给marker添加监听
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				mBaiduMap.hideInfoWindow();
				// The zIndex set in initData is the record's position, so it indexes moyuList and
				// infoWindowsList directly.
				int zIndex = marker.getZIndex();
				// Adding 0.02 to the latitude puts the camera centre north of the marker, leaving
				// room for the info window above it; a record at 30.00 centres on 30.02.
				LatLng lat = new LatLng(Double.parseDouble(moyuList.get(zIndex)
						.getLatlngx())+0.02, Double.parseDouble(moyuList.get(zIndex)
						.getLatlngy())); // 在这里填入地图中心的经纬度
				MapStatusUpdate u3 = MapStatusUpdateFactory.newLatLng(lat);
				mBaiduMap.setMapStatus(u3);
				// The jump to the new centre is immediate; the tilt of -45 and zoom 15 then
				// animate on top of it.
				int overlookAngle=-45;
				MapStatus ms = new MapStatus.Builder(mBaiduMap.getMapStatus())
						.overlook(overlookAngle).zoom(15).build();
				MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
				mBaiduMap.animateMapStatus(u);
				// 显示信息窗口
				mBaiduMap.showInfoWindow(infoWindowsList.get(zIndex));
				// Returning true marks the click as handled.
				return true;
			}
		});
		// 跳转到标记界面
		markBtn.setOnClickListener(markListener);
		// 加载迁徙数据
		service(2, null);
	}

	View.OnClickListener markListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isRefresh=true;
			startActivity(new Intent(getActivity(), MarkeActivity.class));
		}
	};
	
	/**
	 * 业务逻辑
	 * 
	 * @param type
	 * @param moyu
	 */
	public void service(final int type, final Moyu moyu) {
		// Network calls run off the main thread; each branch posts its type number afterwards, and
		// the helpers catch their own exceptions, so a failed save or load still leads to a reload
		// or draw.
		new Thread(new Runnable() {
			@Override
			public void run() {
				switch (type) {
				case 1:// 保存
					addMoyu(moyu);
					break;
				case 2:// 显示
					// Replaced on the worker thread and read on the main thread once message 2
					// arrives.
					moyuList = getAllmoyu();
					break;
				case 3:// 修改
					update(moyu);
					break;
				case 4:// 删除
					delete(moyu.getId());
					break;
				}
				// handler was created with the fragment on the main thread, so handleMessage runs
				// there.
				handler.sendEmptyMessage(type);
			}
		}).start();
	}

	/**
	 * Returns the server reply, or "" when the call throws; service ignores the result.
	 */
	public String addMoyu(Moyu moyu) {
		String str = "";
		try {
			str = Web.insertMigrateMap(
					moyu.getBelong(),
					moyu.getTitle(),
					moyu.getContent(),
					moyu.getTime(),
					moyu.getMarks()/*标记*/,
					moyu.getSupers(),
					moyu.getLatlngx(),
					moyu.getLatlngy(),
					getString(R.string.ip_url)+ getString(R.string.migratemap));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 获取所有墨鱼
	 * 
	 * @return
	 */
	public ArrayList<Moyu> moyuList;

	/**
	 * Returns an empty list when the request or parsing fails or the array is empty, so initData
	 * then shows its "no data" toast.
	 */
	public ArrayList<Moyu> getAllmoyu() {
		ArrayList<Moyu> moyus = new ArrayList<Moyu>();
		try {
			String str = Web.getList(preferences.getString("pid", ""),
					getString(R.string.ip_url)+getString(R.string.migratemap));
			JSONArray jsonCus = new JSONArray(str);
			if (jsonCus != null && jsonCus.length() > 0) {
				for (int i = 0; i < jsonCus.length(); ++i) {
					JSONObject jso = jsonCus.getJSONObject(i);
					Moyu moyu = new Moyu();
					// Server field names map onto Moyu setters; a missing field throws and drops
					// the whole list, not just that record.
					moyu.setId(jso.getInt("ID"));
					moyu.setTitle(jso.getString("Title"));
					moyu.setContent(jso.getString("Contents"));
					moyu.setTime(jso.getString("Times"));
					moyu.setLatlngx(jso.getString("LatLngX"));
					moyu.setLatlngy(jso.getString("LatLngY"));
					moyu.setMarks(jso.getString("MarkID"));/*标记（-1表示启）*/
					moyu.setSupers(jso.getString("Supers"));/*上一段标记ID）*/
					moyu.setBelong(jso.getString("OurFamilyId"));
					moyus.add(moyu);
				}
				return moyus;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return moyus;
	}

	/**
	 * Sends every field, with the id converted to a string.
	 */
	public String update(Moyu moyu) {
		String str = "";
		try {
			str = Web.updateMigrateMap(moyu.getId() + "", moyu.getBelong(),
					moyu.getTitle(), moyu.getContent(), moyu.getTime(),
						moyu.getMarks(), moyu.getSupers(),
					moyu.getLatlngx(), moyu.getLatlngy(),
					getString(R.string.ip_url)+getString(R.string.migratemap));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public String delete(int id) {
		String str = "";
		try {
			str = Web.deleteEmpByID(id + "", getString(R.string.ip_url)
					+ getString(R.string.migratemap));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Position of the current record's parent, found by matching its supers against ids; reset for
	 * each record.
	 */
	LatLng lastLa;

	/** 画点 */
	private void initData() {
		lastLa = null;
		infoWindowsList.clear();
		overlayOptionsLists.clear();
		List<Moyu> moyus = new ArrayList<Moyu>();
		// The loop works on a copy of moyuList.
		moyus.addAll(moyuList);
		if (moyus.size() > 0) {
			if (moyus.size() > 0) {
				for (int i = 0; i < moyus.size(); i++) {
					final Moyu moyu = moyus.get(i);
					LatLng lat = new LatLng(
							Double.parseDouble(moyu.getLatlngx()),
							Double.parseDouble(moyu.getLatlngy()));
					// 红色
					OverlayOptions ooA = new MarkerOptions().position(lat)
							.icon(bdA).zIndex(i).draggable(true);
					// 蓝色
					if (moyu.getMarks().equals("0")||moyu.getSupers().equals("0")) {
						ooA = new MarkerOptions().position(lat).icon(bdS)
								.zIndex(i).draggable(true);
					}
					overlayOptionsLists.add(ooA);
					// 用获取的经纬度生成一个marker
					Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
					// 气泡显示相关
					View v = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_pao, null);
					TextView tv_time = (TextView) v.findViewById(R.id.tv_time);
					TextView tv_address = (TextView) v
							.findViewById(R.id.tv_address);
					TextView tv_introduce = (TextView) v
							.findViewById(R.id.tv_introduce);
					LinearLayout editBtn = (LinearLayout) v
							.findViewById(R.id.btn_edit);
					LinearLayout delBtn = (LinearLayout) v
							.findViewById(R.id.btn_del);
					LinearLayout cancelBtn = (LinearLayout) v
							.findViewById(R.id.btn_cancel);
					tv_address.setText("地址：" + moyu.getTitle());
					tv_time.setText("时间：" + moyu.getTime());
					tv_introduce.setText("概述:" + moyu.getContent());
					editBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String startName = "";
							// Only a record whose marks is "-1" gets a start name: the title of
							// the record its supers points to.
							if(moyu.getMarks().equals("-1")){
								startName=getStartName(moyu.getSupers());
							}
							isRefresh=true;
							startActivity(new Intent(getActivity(),
									ChangeMarkeActivity.class).putExtra(
									"moyu", moyu).putExtra("startName", startName));
						}
					});
					delBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(getActivity())
									.setTitle("提示信息")
									.setMessage("确认删除吗?")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// 有支系时须先删除支系
													for (int i = 0; i < moyuList
															.size(); i++) {
														if ((moyu.getId() + "")
																.equals(moyuList
																		.get(i)
																		.getSupers())) {
															Toast.makeText(
																	getActivity(),
																	"请先删除其支系", Toast.LENGTH_LONG)
																	.show();
															return;
														}
													}
													// The map is cleared here on the main thread;
													// message 4 then only reloads and redraws.
													service(4, moyu);
													mBaiduMap.clear();
												}
											}).setNegativeButton("取消", null)
									.create().show();
						}
					});
					// Opens the add screen and passes it this record.
					cancelBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isRefresh=true;
							startActivity(new Intent(getActivity(),
									AddMarkeActivity.class).putExtra(
									"moyu", moyu));
						}
					});

					LatLng ll = marker.getPosition();
					// The window sits 80 pixels above the marker's position.
					InfoWindow mInfoWindow = new InfoWindow(v, ll, -80);
					infoWindowsList.add(mInfoWindow);

					// The point is added twice so the line has two points even when no parent
					// matches; with a parent it runs from this record to the parent.
					List<LatLng> points = new ArrayList<LatLng>();
					points.add(lat);
					points.add(lat);
					String supers = moyu.getSupers();
					lastLa = null;
					// No break, so when several ids match, the last match is used.
					for (int j = 0; j < moyus.size(); j++) {
						if (supers.equals(moyus.get(j).getId() + "")) {
							lastLa = new LatLng(Double.parseDouble(moyus.get(j)
									.getLatlngx()), Double.parseDouble(moyus
									.get(j).getLatlngy()));
						}
					}
					if (lastLa != null) {
						points.add(lastLa);
					}
					OverlayOptions ooPolyline = new PolylineOptions().width(5)
							.color(0xAAFF0000).points(points);
					// 添加绘制折线
					mBaiduMap.addOverlay(ooPolyline);
				}
				// Sent once every record is drawn, so the camera fit sees the full overlay list.
				handler.sendEmptyMessage(10);
			}
		} else {
			Toast.makeText(getActivity(), "暂无迁徙地图数据", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Returns the title of the first record whose id matches supers, or "" when none does.
	 */
	private String getStartName(String supers) {
		String s="";
		for (int i = 0; i < moyuList.size(); i++) {
			if (supers.equals(moyuList.get(i).getId()+"")) {
				s=moyuList.get(i).getTitle();
				break;
			}
		}
		return s;
	}

	@Override
	public void dealMenuClick(View v) {
		// Each menu button is told apart by its tag, which must be set: "total" redraws in place,
		// while the other two open a screen and set isRefresh for the return.
		if(v.getTag().equals("total")){
			initMap();
		}else if(v.getTag().equals("marke")){
			isRefresh=true;
			startActivity(new Intent(getActivity(),
					MarkeActivity.class));
		}else if(v.getTag().equals("list")){
			isRefresh=true;
			startActivity(new Intent(getActivity(), TreeListActivity.class));
		}
		
	}
	
}
