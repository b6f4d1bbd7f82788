/*
 * Lists memoir entries loaded from the local database, lets the user filter them by category, open
 * or delete one, and export the loaded entries as a PDF book. Each database or PDF job runs on a
 * new thread and reports back by sending a numbered message to handler_Hy, which runs on the UI
 * thread, closes the progress dialog and updates the list or shows a toast. The fields type and
 * starNum are the shared query state, and every reload goes through geneItems with their current
 * values. Pull-to-refresh and load-more callbacks wait two seconds, then reload.
 */
package com.welrinor.memoirs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.welrinor.db.DbTools;
import com.welrinor.pedigree.R;
import com.welrinor.util.ImageLoader;
import com.welrinor.xlistview.CreatPDF;
import com.welrinor.xlistview.News;
import com.welrinor.xlistview.NewsAdapter;
import com.welrinor.xlistview.XListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements XListView.IXListViewListener {
	private Context sContext; // 上下文
	private XListView sListView; // 数据显示组件
	private NewsAdapter sNewsAdapter; // 数据适配器
	private List<News> sNewsList; // 数据集合
	public static final String IMAGE_FOLDER = Environment
			.getExternalStorageDirectory().getPath() + File.separator + "传世家谱" + File.separator; // 存放生成pdf的路径
	DbTools dbTools;
	String[] items;
	/**
	 * Entry count requested from getMemory; it starts at 5 and grows by 5 on each load-more that
	 * finds a full page.
	 */
	int starNum = 5;
	/**
	 * Category filter passed to getMemory: -1 is set for all records, 0 to 7 by the category
	 * buttons in onType.
	 */
	int type = -1;
	/**
	 * Set by onLoadMore so the next list rebuild scrolls near the old end; reset after most
	 * handled messages.
	 */
	boolean isLoadMore = false;
	// 创建在UI线程中被创建的一个Handler，用以进行传递由子线程发过来的参数，来更新主线程的UI。
	Handler handler_Hy = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message closes any open progress dialog first, even message 5 from the startup
			// timer.
			dimissDialog();
			// Codes: 0 list loaded, 1 delete succeeded, 2 operation failed, 4 query returned null,
			// 5 startup delay over, 12 PDF written with its path in obj.
			switch (msg.what) {
			case 0:
				// An empty result clears the list and returns early, which also skips the
				// isLoadMore reset at the end.
				if (sNewsList.size() <= 0) {
					sListView.setAdapter(null);
					return;
				}

				sNewsAdapter = new NewsAdapter(sContext, sNewsList);
				sListView.setAdapter(sNewsAdapter);
				sListView.setPullLoadEnable(true);
				sListView.setPullRefreshEnable(true);
				sListView.setXListViewListener(MainActivity.this);
				onLoad();
				// After load-more the list jumps to three rows before the end, so 10 entries puts
				// row 7 at the top.
				if (isLoadMore)
					sListView.setSelection(sNewsList.size() - 3);
				break;

			case 1:
				Toast.makeText(MainActivity.this, "操作成功", Toast.LENGTH_LONG)
						.show();
				// A successful delete reloads the list with the current type and starNum.
				geneItems();
				break;

			case 2:
				Toast.makeText(MainActivity.this, "操作失败", Toast.LENGTH_LONG)
						.show();
				break;

			case 4:
				Toast.makeText(MainActivity.this, "获取数据失败",
						Toast.LENGTH_LONG).show();
				sListView.setAdapter(null);
				onLoad();
				break;
			case 5:
				findViewById(R.id.loading).setVisibility(View.GONE);
				break;
			case 12:
				exportView((String) msg.obj);
				break;
			}
			isLoadMore = false;
		}

	};

	ImageLoader imageLoader;

	ProgressDialog proDialog = null;

	/**
	 * Safe to call when no dialog was ever created or it is already closed.
	 */
	public void dimissDialog() {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}

	/**
	 * 导出成书功能
	 */
	public void exportView(final String path) {
		new AlertDialog.Builder(this)
				.setTitle("书籍保存路径为")
				.setMessage(
						path
								+ "\n"
								+ "(请确保您的手机上装有pdf阅读器,否则将不能打开)")
				.setPositiveButton("打开", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If no installed app handles application/pdf, startActivity throws and a
						// toast is shown instead.
						try {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(path)),
									"application/pdf");
							startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(MainActivity.this, "没有找到合适的程序打开",
									Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				}).setNegativeButton("返回", null).create().show();
	}

	/**
	 * 初始化数据
	 */
	private void geneItems() {
		// The query result replaces sNewsList; null sends message 4, anything else message 0. An
		// exception only prints its trace and sends no message, leaving the progress dialog for
		// the user to cancel.
		showDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					sNewsList = dbTools.getMemory(type, starNum + "");
					if (sNewsList == null) {
						handler_Hy.sendEmptyMessage(4);
					} else {
						handler_Hy.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 初始化
	private void initHYL() {
		sContext = MainActivity.this;
		dbTools = new DbTools(this);
		items = getResources().getStringArray(R.array.items);
		sNewsList = new ArrayList<News>();
		imageLoader = new ImageLoader(sContext);
		geneItems();
		sListView = (XListView) findViewById(R.id.xListView);

		sListView.setPullLoadEnable(true);
		sListView.setXListViewListener(this);
		sListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					final int position, long id) {
				new AlertDialog.Builder(MainActivity.this)
						.setItems(new String[] { "查看", "删除" },
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Position 0 does nothing; list position p maps to
										// sNewsList index p - 1. Choice 0 opens the entry in
										// AddMemoryActivity, choice 1 asks to delete it.
										if (position != 0 && which == 0) {
											Intent intent = new Intent(
													MainActivity.this,
													AddMemoryActivity.class);
											intent.putExtra("news",
													sNewsList.get(position - 1));
											Log.i("Moyus", "position=="
													+ position);
											for (int i = 0; i < sNewsList
													.size(); i++) {
												Log.i("Moyus",
														"i==" + i + "=con="
																+ sNewsList
																		.get(i)
																		.getContents());
											}
											startActivityForResult(intent, 4);
										} else if (position != 0) {
											new AlertDialog.Builder(
													MainActivity.this)
													.setTitle("提示信息")
													.setMessage("确定删除吗?")
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	showDialog();
																	new Thread(
																			new Runnable() {

																				@Override
																				public void run() {
																					try {
																						// Deletes by ID from the memory table; a positive
																						// row count sends message 1 (reload), zero rows or
																						// an exception sends message 2.
																						int rows = dbTools
																								.deleteOneFromDbById(
																										"memory",
																										sNewsList
																												.get(position - 1)
																												.getID());
																						Log.i("Moyus",
																								"str==="
																										+ rows);
																						if (rows > 0) {
																							handler_Hy
																									.sendEmptyMessage(1);
																						} else {
																							handler_Hy
																									.sendEmptyMessage(2);
																						}
																					} catch (Exception e) {
																						e.printStackTrace();
																						handler_Hy
																								.sendEmptyMessage(2);
																					}
																				}
																			})
																			.start();
																}
															})
													.setNegativeButton("取消",
															null).create()
													.show();
										}
									}
								}).create().show();
			}
		});
		// Creates the export folder up front so CreatPDF can write into it.
		if (!new File(IMAGE_FOLDER).exists()) {
			new File(IMAGE_FOLDER).mkdirs();
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 reloads here; onResume also reloads whenever this screen returns.
		if (requestCode == 1) {
			geneItems();
		}
	};

	/**
	 * Click handler named from the layout: one button reveals the category panel, the other opens
	 * an empty editor.
	 */
	public void onBtn(View view) {
		switch (view.getId()) {
		case R.id.get_memory:// 获取回忆录
			findViewById(R.id.type_view).setVisibility(View.VISIBLE);
			break;
		case R.id.add_memory:// 添加回忆录
			Toast.makeText(this, "书写回忆", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, AddMemoryActivity.class));
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_hy);
		// The TimerTask runs off the UI thread, so hiding the loading view after 2 s goes through
		// message 5.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				handler_Hy.sendEmptyMessage(5);
			}
		};
		timer.schedule(task, 2000);
		initHYL();
	}

	public void onExport(View v) {// 导出
		Toast.makeText(this, "导出", Toast.LENGTH_LONG).show();
		// The name field is prefilled with the text 回忆录 followed by today's date as yyyyMMdd.
		final EditText et = new EditText(this);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			String time = sdf.format(new Date());
			Log.i("Moyus", time + "jjjjjjj");
			et.setText("回忆录" + time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new AlertDialog.Builder(this)
				.setTitle("编辑成书")
				.setMessage(
						"该功能将会把您的回忆录信息编辑成pdf书籍。\n点击确定将会自动保存到“回忆录”文件夹下")
				.setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A blank name only shows a toast; the dialog still closes, so the user
						// must start the export again.
						if (et.getText().toString().trim().equals("")) {
							Toast.makeText(MainActivity.this, "名称不可为空", Toast.LENGTH_LONG)
									.show();
						} else {
							showDialog();
							new Thread(new Runnable() {

								@Override
								public void run() {

									// Exports exactly the entries now in sNewsList, so the current
									// category filter and page size limit the book.
									CreatPDF mCreatPDF = new CreatPDF();
									mCreatPDF.setPdfPath(IMAGE_FOLDER);
									boolean flag = mCreatPDF.createPDF(
											MainActivity.this, sNewsList,
											et.getText().toString().trim());
									if (flag) {
										Message msg = handler_Hy
												.obtainMessage();
										msg.what = 12;
										// The path is rebuilt from the same trimmed name, so name
										// A gives IMAGE_FOLDER + "A.pdf".
										msg.obj = IMAGE_FOLDER
												+ et.getText().toString()
														.trim() + ".pdf";
										handler_Hy.sendMessage(msg);
									} else {
										handler_Hy.sendEmptyMessage(2);
									}
								}
							}).start();

						}
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Ends both list animations and stamps the time without zero padding, so 9:05:03 shows as
	 * 9:5:3.
	 */
	private void onLoad() {
		sListView.stopRefresh();
		sListView.stopLoadMore();
		Date date = new Date();
		String time = date.getHours() + ":" + date.getMinutes() + ":"
				+ date.getSeconds();

		sListView.setRefreshTime(time);
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// A result smaller than starNum means no more rows: with starNum 5 and 3 entries only a
		// toast appears; with 5 entries starNum becomes 10 and the list reloads.
		handler_Hy.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (sNewsList.size() < starNum) {
					Toast.makeText(MainActivity.this, "没有更多数据！",
							Toast.LENGTH_SHORT).show();
					onLoad();
				} else {
					starNum = sNewsList.size() + 5;
					isLoadMore = true;
					geneItems();
					onLoad();
				}
			}
		}, 2000);
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Rebinds the current entries right away, then starts a fresh query whose result replaces
		// them.
		handler_Hy.postDelayed(new Runnable() {
			@Override
			public void run() {
				sNewsAdapter = new NewsAdapter(sContext, sNewsList);
				sListView.setAdapter(sNewsAdapter);
				geneItems();

				onLoad();
			}
		}, 2000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("TAG", "显示数量：" + starNum);
		// Reloads on every return, including after adding or editing an entry elsewhere.
		geneItems();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch not consumed by a child view hides the category panel.
		findViewById(R.id.type_view).setVisibility(View.GONE);
		return super.onTouchEvent(event);
	}

	/**
	 * Each button sets type to the category index shown in its toast (items[n] for n = 0 to 7), or
	 * -1 for all, then reloads.
	 */
	public void onType(View v) {

		switch (v.getId()) {
		case R.id.btn1:
			type = 1;
			Toast.makeText(this, items[1], Toast.LENGTH_SHORT).show();
			geneItems();
			break;
		case R.id.btn2:
			type = 2;
			Toast.makeText(this, items[2], Toast.LENGTH_SHORT).show();
			geneItems();
			break;
		case R.id.btn3:
			type = 3;
			Toast.makeText(this, items[3], Toast.LENGTH_SHORT).show();
			geneItems();
			break;
		case R.id.btn4:
			type = 4;
			Toast.makeText(this, items[4], Toast.LENGTH_SHORT).show();
			geneItems();
			break;
		case R.id.btn:
			type = -1;
			Toast.makeText(this, "全部记录", Toast.LENGTH_SHORT).show();
			geneItems();
			break;
		case R.id.btn0:
			type = 0;
			Toast.makeText(this, items[0], Toast.LENGTH_SHORT).show();
			geneItems();
			break;
		case R.id.btn5:
			type = 5;
			Toast.makeText(this, items[5], Toast.LENGTH_SHORT).show();
			geneItems();
			break;
		case R.id.btn6:
			type = 6;
			Toast.makeText(this, items[6], Toast.LENGTH_SHORT).show();
			geneItems();
			break;
		case R.id.btn7:
			type = 7;
			Toast.makeText(this, items[7], Toast.LENGTH_SHORT).show();
			geneItems();
			break;
		}
		// The category panel is hidden after any button, even one not in the switch.
		findViewById(R.id.type_view).setVisibility(View.GONE);
	}

	/**
	 * Cancels any previous dialog first so only one progress dialog is on screen at a time.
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
}
