/*
 * Lets the user choose a point on a Baidu map and returns its coordinates to the caller. The
 * launch extras give an optional address and the user's own position and label. A non-empty
 * address starts a suggestion request. The first suggestion result geocodes the best match, or the
 * raw text, and centers the map; later results only refill the autocomplete dropdown. Dragging the
 * map reverse-geocodes the new center into the label, and confirming sends the last known lat/lng
 * back with result code 1.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.welrinor.util.ChangeSizeUtil;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends Activity implements OnGetGeoCoderResultListener,OnGetPoiSearchResultListener,OnGetSuggestionResultListener{
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;
	private AddressAdapter adapter = null;
	Button btn_map;
	GeoCoder mSearch = null;
	BaiduMap mBaiduMap = null;
	MapView mMapView = null;
	AutoCompleteTextView ed_address;
	TextView tv_address;
	String address;
	private String city="";
	/**
	 * True only while the launch-time suggestion request is pending, so that its result positions
	 * the map instead of filling the dropdown; cleared at once when no address was passed.
	 */
	boolean isFirst=true;
	/**
	 * Fallback position, with myAddress as its label, used whenever a lookup yields nothing.
	 */
	LatLng latMy;
	/**
	 * The currently chosen point; both stay 0 until a geocode result or a finished map move sets
	 * them.
	 */
	double lat,lng;
	String myAddress;
	/**
	 * Set when a dropdown row is picked and consumed by the next onSearch, which then geocodes
	 * that row instead of the typed text.
	 */
	boolean isChecked = false;
	Address checked;
	/**
	 * Collects rows from the latest suggestion result; it is cleared before each request so
	 * results do not pile up.
	 */
	private List<Address> addressLists;
	LinearLayout layout_address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
		// The launching intent must carry extras with an address string; a missing address makes
		// the equals check below throw.
		address = getIntent().getExtras().getString("address");
		latMy=new LatLng(getIntent().getExtras().getDouble("latMy"), getIntent().getExtras().getDouble("lngMy"));
		myAddress=getIntent().getExtras().getString("myAddress");
		addressLists = new ArrayList<Address>();
		
		TextView mTv = (TextView) findViewById(R.id.mTv);
		tv_address = (TextView) findViewById(R.id.tv_address);
		layout_address = (LinearLayout) findViewById(R.id.layout_address);
		
		Typeface typeFace =Typeface.createFromAsset(getAssets(),"fonts/zsxs.ttf");
		mTv.setTypeface(typeFace);
		
		// Empty name shows the default string; a longer name is cut to its first four characters,
		// e.g. a six-character name shows only its first four.
		if(getSharedPreferences("sp", Context.MODE_PRIVATE).getString("ShowName", "").equals("")){
			mTv.setText(getResources().getString(R.string.show_name));
		}else if (getSharedPreferences("sp", Context.MODE_PRIVATE).getString("ShowName", "").length()>4) {
			String name = getSharedPreferences("sp", Context.MODE_PRIVATE).getString("ShowName", "").substring(0, 4);
			mTv.setText(name);
		}else {
			mTv.setText(getSharedPreferences("sp", Context.MODE_PRIVATE).getString("ShowName", ""));
		}
		
		ChangeSizeUtil.changeView(this, (ViewGroup)findViewById(R.id.layout_map));
		ChangeSizeUtil.changeViewBigSize(this, mTv);
		
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(false);
	
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		
		ed_address = (AutoCompleteTextView) findViewById(R.id.ed_address);
		// With an address, positioning waits for onGetSuggestionResult; without one, the map
		// centers on the user's own position straight away.
		if(!address.equals("")){
			ed_address.setText(address);
			addressLists.clear();
			mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
						.keyword(address.toString())
						.city(""));
		}else{
			isFirst	=false;
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latMy));
			tv_address.setText(myAddress);
		}
		
		adapter = new AddressAdapter(MapActivity.this);
		ed_address.setAdapter(adapter);
		// A threshold of 1 lets the dropdown appear after a single typed character.
		ed_address.setThreshold(1);
		ed_address.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				
				// Each non-empty edit clears the list and asks for suggestions with an empty city;
				// the answer arrives in onGetSuggestionResult, which rebuilds the adapter.
				if(cs.length()>0){
					addressLists.clear();
					mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
								.keyword(cs.toString())
								.city(""));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		ed_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Marks that the next search should use the chosen suggestion's city, district and
				// key rather than the raw text. The row is taken from the list the dropdown shows.
				isChecked=true;
				checked = ((AddressAdapter) ed_address.getAdapter()).lists.get(position);
			}
		});
		mMapView.getMap().setOnMapStatusChangeListener(listener); 
	}
	BaiduMap.OnMapStatusChangeListener listener = new BaiduMap.OnMapStatusChangeListener() {  
	    public void onMapStatusChangeStart(MapStatus status) {  
	    	// The address bar is hidden while the map moves and shown again when the move ends.
	    	layout_address.setVisibility(View.GONE);
	    };  

	    public void onMapStatusChange(MapStatus status) {  
	         
	    }  

	    // Stores the new center as the chosen point and reverse-geocodes it;
	    // onGetReverseGeoCodeResult then updates the label.
	    public void onMapStatusChangeFinish(MapStatus status) {  
	    	layout_address.setVisibility(View.VISIBLE);
	        LatLng mCenterLatLng = status.target;  
	         lat=mCenterLatLng.latitude;
	         lng=mCenterLatLng.longitude;
	        LatLng ptCenter = new LatLng(lat, lng);  
	        mSearch.reverseGeoCode(new ReverseGeoCodeOption()  
	                .location(ptCenter));  
	    }  

    };
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		
		mMapView.onResume();
		super.onResume();
	}
	@Override
	    protected void onDestroy() {
	        // Releases the map view and all three search objects, each created in onCreate.
	        mMapView.onDestroy();
	        mPoiSearch.destroy();
	        mSuggestionSearch.destroy();
	        mSearch.destroy();
	        super.onDestroy();
	    }
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// On failure the map falls back to the own position, but lat/lng keep whatever value they
		// held before.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(this, "抱歉，未能找到结果，将显示自己所在位置", Toast.LENGTH_LONG).show();
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latMy));
					tv_address.setText(myAddress);
		            return;
		        }
		mBaiduMap.clear();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
		lat = result.getLocation().latitude;
		lng = result.getLocation().longitude;
		tv_address.setText(result.getAddress()+"附近");

	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed reverse lookup leaves the previous label text in place.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            return;
        }else{
			tv_address.setText(result.getAddress()+"附近");
		}
	}
	

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {
	
	}
	
	@Override
	public void onGetPoiResult(PoiResult arg0) {
	
	}
	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// A missing result falls back to the own position only for the launch request; during
		// typing it changes nothing.
		if (res == null || res.getAllSuggestions() == null) {
			if(isFirst){
				isFirst	=false;
				Toast.makeText(this, "抱歉，未能找到结果，将显示自己所在位置", Toast.LENGTH_LONG).show();
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latMy));
				tv_address.setText(myAddress);
			}
            return;
        }
		// Walks the suggestions backwards and skips rows without a key, so [A, B, C] become [C, B,
		// A] and index 0 is the last keyed suggestion.
		for (int i = (res.getAllSuggestions().size() - 1); i >= 0; i--) {
            SuggestionResult.SuggestionInfo info = res.getAllSuggestions().get(i);
            if(info.key != null){
				Address addres = new Address();
				addres.setKey(info.key);
				addres.setCity(info.city);
				addres.setDistrict(info.district);
				addressLists.add(addres);
			}
        }
		// The launch request geocodes the first row as city+district+key within its city, or the
		// raw launch address when no row survived.
		if(isFirst){
			isFirst	=false;
			if(addressLists.size()>0){
				mSearch.geocode(new GeoCodeOption().city(addressLists.get(0).city).address(addressLists.get(0).city+addressLists.get(0).district+addressLists.get(0).key));
			}else{
				mSearch.geocode(new GeoCodeOption().city("").address(address));
			}
		}else{
			// A fresh adapter per result also gives the filter a fresh snapshot. This adapter
			// keeps its own copy of addressLists, so the clear() before each request leaves its
			// rows as they are.
			adapter = new AddressAdapter(this, new ArrayList<Address>(addressLists));
			ed_address.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	public void onSearch(View v){
		String add = ed_address.getText().toString();
		if(!add.equals("")){
			if(isChecked){
				isChecked=false;
				// Resetting the flag first means the next search uses the typed text unless
				// another row is picked.
				mSearch.geocode(new GeoCodeOption().city(checked.city).address(checked.city+checked.district+checked.key));
			}else{
				mSearch.geocode(new GeoCodeOption().city("").address(add));
			}
		}else{
			Toast.makeText(this, "请输入地址再定位", Toast.LENGTH_SHORT).show();
		}
	}
	public void onSet(View v){
		switch (v.getId()) {
		// The left button closes without setting a result; the right one returns the point exactly
		// as onSure does.
		case R.id.tv_left:
			finish();
			break;
		case R.id.tv_right:
			Intent intent = new Intent();
			// If either coordinate is 0, both are sent as 0; otherwise the stored doubles are
			// sent.
			if(lat==0||lng==0){
				intent.putExtra("lat",0);
				intent.putExtra("lng",0);
			}else{
				intent.putExtra("lat",lat);
				intent.putExtra("lng",lng);
			}
			setResult(1,intent);
			finish();
			break;
		default:
	     	break;
		}
	}
	public void onSure(View v){
		Intent intent = new Intent();
		if(lat==0||lng==0){
			intent.putExtra("lat",0);
			intent.putExtra("lng",0);
		}else{
			intent.putExtra("lat",lat);
			intent.putExtra("lng",lng);
		}
		setResult(1,intent);
		finish();
	}
	
	/**
	 * Supplies the dropdown rows from lists, and getItem returns the row's key, which becomes the
	 * text shown once a row is chosen.
	 */
	class AddressAdapter extends BaseAdapter implements Filterable{
		Context context;
		private ArrayFilter mFilter;
		private ArrayList<Address> mUnfilteredData;
		List<Address> lists;
		public AddressAdapter(Context context) {
			super();
			this.context = context;
		}
		public AddressAdapter(Context context, List<Address> lists) {
			super();
			this.lists = lists;
			this.context = context;
		}

		@Override
		public int getCount() {
			// With no list yet, as after the one-argument constructor, the adapter reports zero
			// rows.
			return lists == null? 0 : lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position).key;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated once and their two TextViews cached in a ViewHolder tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_address, null);

				holder = new ViewHolder();
				holder.tv_key = (TextView)convertView.findViewById(R.id.tv_key);      
				holder.tv_district = (TextView)convertView.findViewById(R.id.tv_district);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Address address = lists.get(position);
			holder.tv_key.setText(address.getKey());
			holder.tv_district.setText(address.getCity()+address.getDistrict());
			return convertView;
		}
		class ViewHolder {    
            public TextView tv_key;
			public TextView tv_district;
        }
		@Override
		public Filter getFilter() {
			 // Created lazily and reused, so the unfiltered snapshot it works on lives as long as
			 // this adapter.
			 if (mFilter == null) {
	                mFilter = new ArrayFilter();
	            }
	            return mFilter;
		}
		private class ArrayFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence prefix) {

				FilterResults results = new FilterResults();

				// The snapshot is taken from lists on the first filtering and never refreshed, so
				// later filtering always matches against these rows.
				if (mUnfilteredData == null) {
					mUnfilteredData = new ArrayList<Address>(lists);
				}

				if (prefix == null || prefix.length() == 0) {
					ArrayList<Address> list = mUnfilteredData;
					results.values = list;
					results.count = list.size();
				} else {
					// The prefix is lower-cased and tested with startsWith against key, then
					// district, then city; a row is added at most once, at its first match.
					String prefixString = prefix.toString().toLowerCase();

					ArrayList<Address> unfilteredValues = mUnfilteredData;
					int count = unfilteredValues.size();

					ArrayList<Address> newValues = new ArrayList<Address>(count);

					for (int i = 0; i < count; i++) {

						Address pc = unfilteredValues.get(i);

						if (pc != null) {
							if (pc.getKey() != null && pc.getKey().startsWith(prefixString)) {
								newValues.add(pc);
							} else if (pc.getDistrict() != null && pc.getDistrict().startsWith(prefixString)) {
								newValues.add(pc);
							} else if (pc.getCity() != null && pc.getCity().startsWith(prefixString)) {
								newValues.add(pc);
							}
						}
					}
					results.values = newValues;
					results.count = newValues.size();

				}
				return results;
			}
			@Override
			protected void publishResults(CharSequence constraint,FilterResults results) {
				// The filtered list replaces lists; zero matches invalidate the data set rather
				// than just notifying a change.
				lists = (List<Address>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

		}
		
		
	}
}
