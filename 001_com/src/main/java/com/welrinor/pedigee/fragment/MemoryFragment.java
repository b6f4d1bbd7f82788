/*
 * Shows the user's memoir entries in a pull-to-refresh list loaded from a server, and lets the
 * user view, edit, delete, filter by type, add entries, or export the loaded entries as a PDF.
 * Network and PDF work run on background threads. Those threads report back through integer codes
 * sent to the single handler, which dismisses the progress dialog and updates the list, toasts or
 * dialogs. The shared state is sNewsList, type, starNum and the isRefresh and isLoadMore flags.
 * geneItems is the one reload path, called after filtering, deleting, refreshing, loading more and
 * resuming.
 */
package com.welrinor.pedigee.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.welrinor.memoirs.AddMemoryActivity;
import com.welrinor.memoirs.MemorySeeActivity;
import com.welrinor.pedigree.R;
import com.welrinor.pedigree.utils.UiUtils;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.PostToJson;
import com.welrinor.xlistview.CreatPDF;
import com.welrinor.xlistview.News;
import com.welrinor.xlistview.NewsAdapter;
import com.welrinor.xlistview.XListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemoryFragment extends BaseFragment implements XListView.IXListViewListener,View.OnClickListener{
	/**
	 * Folder under the external storage root where exported PDFs are written; initHYL creates it
	 * if it is absent.
	 */
	public static final String IMAGE_FOLDER=Environment.getExternalStorageDirectory().getPath()+File.separator+"回忆录"+File.separator;
	ImageView get_memory;
	ImageView add_memory;
	ImageView edit_book;
	String[] itemss;
	List<News> sNewsList;
	XListView sListView;
	NewsAdapter sNewsAdapter;
	boolean isRefresh=false;
	boolean isLoadMore=false;
	ProgressDialog memoryDialog;
	String[] items;
	/**
	 * Type filter sent with each fetch; the filter menu sets it to the chosen index minus one, so
	 * the first item gives -1 and the ninth gives 7.
	 */
	int type=-1;
	/**
	 * Number of entries requested per fetch; load-more raises it to the current count plus 5, and
	 * the whole list is fetched again rather than appended.
	 */
	int starNum=5;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return UiUtils.inflate(R.layout.fragment_memory);
	}
	@Override
	public void initView() {
		super.initView();
		get_memory=(ImageView) getActivity().findViewById(R.id.get_memory);
		add_memory=(ImageView) getActivity().findViewById(R.id.add_memory);
		edit_book=(ImageView) getActivity().findViewById(R.id.edit_book);
		get_memory.setOnClickListener(this);
		add_memory.setOnClickListener(this);
		edit_book.setOnClickListener(this);
		initHYL();
		ChangeSizeUtil.changeView(getActivity(), (ViewGroup)getActivity().findViewById(R.id.layout_memory));
	}
	/**
	 * 初始化数据列表
	 */
	private void initHYL() {
		items=getResources().getStringArray(R.array.items);
		sNewsList=new ArrayList<News>();
		geneItems();
		sListView = (XListView)getActivity().findViewById(R.id.xListView);
		sListView.setPullLoadEnable(true);
		sListView.setXListViewListener(this);
		sListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new AlertDialog.Builder(getActivity()).setItems(new String[]{"查看","编辑","删除"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// List positions are one ahead of sNewsList, so position 0 is ignored and
						// position n maps to entry n-1.
						if(position!=0){
							if(which==0){
								Intent intent=new Intent(getActivity(), MemorySeeActivity.class);
								intent.putExtra("news", sNewsList.get(position-1));
								// Setting isRefresh makes onResume reload the list once this
								// screen is shown again.
								isRefresh=true;
								startActivity(intent);
							}else if(which==1){
								Intent intent=new Intent(getActivity(), AddMemoryActivity.class);
								intent.putExtra("news", sNewsList.get(position-1));
								isRefresh=true;
								startActivity(intent);
							}else{
								new AlertDialog.Builder(getActivity()).setTitle("提示信息").setMessage("确定删除吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										memoryDialog=new ProgressDialog(getActivity());
										memoryDialog.setMessage("获取数据中。。。。");
										memoryDialog.show();
										memoryDialog.setCancelable(true);
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													HashMap<String, String> params=new HashMap<String, String>();
													// Same URL as the fetch in getMemory; the "sql"
													// value "4" asks for a delete instead of the "2"
													// used there.
													params.put("sql", "4");
													params.put("id", sNewsList.get(position-1).getID());
													String url=getString(R.string.ip_url)+getString(R.string.memory);
													// The handler and code 1 are passed in, and case 1
													// below reads msg.obj as the server's reply text.
													PostToJson.links(url, params, handler, 1);
												} catch (Exception e) {
													e.printStackTrace();
													// Code 2 only shows a failure toast and does not
													// reload.
													handler.sendEmptyMessage(2);
												}
												
											}
										}).start();
										
									}
								}).setNegativeButton("取消", null).create().show();
							}
						}
					}
				}).create().show();
				return true;
			}
	    });
		sListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override  
	        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {  
	        	if(position!=0){
	        		isRefresh=true;
	        		Intent intent=new Intent(getActivity(), MemorySeeActivity.class);
	        		intent.putExtra("news", sNewsList.get(position-1));
	        		startActivity(intent);
	        	}
	        }
	    });           
		if(!new File(IMAGE_FOLDER).exists()){
			new File(IMAGE_FOLDER).mkdirs();
		}
	}
	/**
	 * Codes: 0 list loaded, 4 load failed, 1 delete reply, 2 operation failed, 5 hide the loading
	 * view, 12 PDF created with its path in msg.obj.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the screen is left, a late reply has nothing to show.
			if(getActivity()==null)
				return;
			// The progress dialog is closed for every code, so each background task must send some
			// message or its dialog stays up.
			if((memoryDialog!=null) && memoryDialog.isShowing())
				memoryDialog.dismiss();
			switch (msg.what) {
			case 0:
				
				if (sNewsList.size()<=0) {  //没有数据
					sListView.setAdapter(null);
					return;
				} else {
					// A new adapter is built because geneItems swaps in a new list object rather
					// than filling the old one.
					sNewsAdapter=new NewsAdapter(getActivity(), sNewsList);
					sListView.setAdapter(sNewsAdapter);
					// 设置能够上拉加载
					sListView.setPullLoadEnable(true);
					// 设置能够下拉
					sListView.setPullRefreshEnable(true);
					// 添加上拉、下拉事件
					sListView.setXListViewListener(MemoryFragment.this);
					onLoad();
					if(isLoadMore){
						// Scrolls near the end after a load-more; for example, 10 entries puts the
						// selection at row 7.
						sListView.setSelection(sNewsList.size()-3);
					}
				}
				break;
			case 4:
				// 显示获取失败
				Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_LONG).show();
				sListView.setAdapter(null);
				onLoad();
				break;

			case 1:	//删除
				String res=(String) msg.obj;
				// Only the exact reply "删除成功" shows the success toast, but the list is reloaded in
				// every case.
				if(res.equals("删除成功")){
					Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_LONG).show();
				}			
				geneItems();
				break;
			case 2:
				Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_LONG).show();
				break;
			case 5:
				getActivity().findViewById(R.id.loading).setVisibility(View.GONE);
				break;
			case 12:	//导出成书
				exportView((String) msg.obj);
				break;
			default:
				break;
			}
			// Reached by every code except the empty-list return above, so isLoadMore lasts for
			// only one handled message in most cases.
			isLoadMore=false;
		};
	};
	
	/**
	 * 动态获取数据
	 */
	private void geneItems() {
		// The dialog cannot be cancelled and stays until the handler gets the next message.
		memoryDialog=new ProgressDialog(getActivity());
		memoryDialog.setMessage("获取数据中。。。。");
		memoryDialog.show();
		memoryDialog.setCancelable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The fetched list replaces sNewsList from this worker thread.
					sNewsList = getMemory(type, starNum+"");
					if(sNewsList==null){
						handler.sendEmptyMessage(4);
					}else{
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 从服务器获拿回忆录
	 * @param type
	 * @param startNum
	 * @return
	 */
	public List<News> getMemory(int type, String startNum) {
		// On any exception the entries parsed so far are returned: the list is empty if the
		// request or array parse fails, and partial if a later entry fails.
		List<News> list=new ArrayList<News>();
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("sql", "2");
		// The member id is read from preferences, with an empty string if "uuid" was never stored.
		params.put("MemberShipID",preferences.getString("uuid", ""));
		params.put("type", type+"");
		params.put("num", startNum);
		String url=getString(R.string.ip_url)+getString(R.string.memory);
		try {
			String str=PostToJson.sendPostRequest(url, params, "UTF-8");
			JSONArray jsa=new JSONArray(str);
			for(int i=0;i<jsa.length();i++){
				JSONObject jso=jsa.getJSONObject(i);
				News memory=new News();
				memory.setID(jso.getString("id"));
				memory.setContents(jso.getString("con"));
				memory.setFlag(jso.getString("type"));
				memory.setTimes(jso.getString("date"));
				memory.setPaths(jso.getString("paths"));
				// "icon" and "pic" arrive as strings. A non-numeric value throws
				// NumberFormatException, which stops the loop and is caught below.
				memory.setIcon(Integer.parseInt(jso.getString("icon")));
				memory.setPic(Integer.parseInt(jso.getString("pic")));
				if(memory!=null)
					list.add(memory);	
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onLoadMore() {
		// Waits 2 seconds before acting, and the activity check skips the work if the fragment has
		// been detached by then.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(getActivity()==null)
					return;
				// A short result means the server has no more rows. For example, with starNum 5
				// and 3 rows back nothing more is loaded; with 5 rows back starNum becomes 10 and
				// all entries are refetched.
				if(sNewsList.size()<starNum){
					Toast.makeText(getActivity(), "没有更多数据！", Toast.LENGTH_SHORT).show();
					onLoad();
				}else{
					starNum=sNewsList.size()+5;
					isLoadMore=true;
					geneItems();
					onLoad();	
				}
			}
		}, 2000);
		
	}

	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(getActivity()==null)
					return;
				// The current list is shown again at once, then geneItems refetches it with the
				// current type and starNum.
				sNewsAdapter=new NewsAdapter(getActivity(), sNewsList);
				sListView.setAdapter(sNewsAdapter);
				geneItems();
				onLoad();
			}
		}, 2000);
		
	}
	
	private void onLoad() {
		sListView.stopRefresh();
		sListView.stopLoadMore();
		Date date=new Date();
		// The parts are not zero-padded, so five past nine and three seconds shows as "9:5:3".
		String time=date.getHours()+":"+date.getMinutes()+":"+date.getSeconds();
		sListView.setRefreshTime(time);
	}
	
	/**
	 * 使用第三方查看器打开pdf
	 */
	public void exportView(final String str) {
		// str is the full path of the PDF that the export thread built.
		new AlertDialog.Builder(getActivity()).setTitle("书籍保存路径为").setMessage(str+"\n"+"(请确保您的手机上装有pdf阅读器,否则将不能打开)").setPositiveButton("打开", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				try {
					Intent intent=new Intent(Intent.ACTION_VIEW);
					// A file Uri is opened with the PDF MIME type, and the catch covers the case
					// where no app handles it.
					intent.setDataAndType(Uri.fromFile(new File(str)), "application/pdf");      
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getActivity(),"没有找到合适的程序打开", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}).setNegativeButton("返回", null).create().show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads once after returning from a screen that may have changed entries, then clears
		// the flag so later resumes do not refetch.
		if(isRefresh){
			geneItems();
			isRefresh=false;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_memory:
			itemss=getResources().getStringArray(R.array.itemss);
			new AlertDialog.Builder(getActivity()).setItems(itemss, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						type=-1;
						break;
					case 1:
						type=0;	
						break;
					case 2:
						type=1;	
						break;
					case 3:
						type=2;	
						break;
					case 4:
						type=3;	
						break;
					case 5:
						type=4;	
						break;
					case 6:
						type=5;	
						break;
					case 7:
						type=6;	
						break;
					case 8:
						type=7;	
						break;
					}
					geneItems();
				}
			}).create().show();
			break;
		case R.id.add_memory:
			Toast.makeText(getActivity(),"书写回忆", Toast.LENGTH_SHORT).show();
			isRefresh=true;
			startActivity(new Intent(getActivity(), AddMemoryActivity.class));
			break;
		case R.id.edit_book:
			Toast.makeText(getActivity(),"导出", Toast.LENGTH_LONG).show();
			final EditText et=new EditText(getActivity());
			// The default book name is "回忆录" followed by today's date as eight digits.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
			try {
				String time=sdf.format(new Date());
				et.setText("回忆录"+time);
			} catch (Exception e) {
				e.printStackTrace();
			}
			new AlertDialog.Builder(getActivity()).setTitle("编辑成书").setMessage("该功能将会把您的回忆录信息编辑成pdf书籍。\n点击确定将会自动保存到“回忆录”文件夹下").setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// The name is trimmed and a blank one is rejected, so no file is created for
					// it.
					if(et.getText().toString().trim().equals("")){
						Toast.makeText(getActivity(), "名称不可为空", Toast.LENGTH_LONG).show();
					}else{
						memoryDialog=new ProgressDialog(getActivity());
						memoryDialog.setMessage("数据处理中。。。。");
						memoryDialog.show();
						memoryDialog.setCancelable(true);
						new Thread(new Runnable() {
							@Override
							public void run() {
								CreatPDF mCreatPDF=new CreatPDF();
								mCreatPDF.setPdfPath(IMAGE_FOLDER);
								// Only the entries currently loaded go into the PDF, which means
								// the current type filter and at most starNum entries.
								boolean flag=mCreatPDF.createPDF(getActivity(),sNewsList,et.getText().toString().trim());
								if(flag){
									Message msg=handler.obtainMessage();
									msg.what=12;
									// The path reported is the folder plus the trimmed name plus
									// ".pdf", and it is shown by exportView through code 12.
									msg.obj=IMAGE_FOLDER+et.getText().toString().trim()+".pdf";
									handler.sendMessage(msg);
								}else{
									handler.sendEmptyMessage(2);
								}
							}
						}).start();
					}
					
				}
			}).setNegativeButton("取消", null).create().show();
			break;
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes a dialog still shown when the fragment is destroyed.
		if((memoryDialog!=null) && memoryDialog.isShowing())
			memoryDialog.dismiss();
	}
}
