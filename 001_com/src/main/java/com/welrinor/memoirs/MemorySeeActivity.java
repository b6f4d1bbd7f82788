/*
 * Shows one memoir entry passed in the "news" extra: its time, category label, and its text plus
 * images rendered as HTML in a WebView. The text is escaped and each stored image name becomes a
 * remote URL built from a configured base address and the uuid in shared preferences. The edit
 * label opens AddMemoryActivity with the same entry and closes this screen.
 */
package com.welrinor.memoirs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrinor.pedigree.R;
import com.welrinor.pedigree.utils.UrlCode;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.xlistview.News;

import java.io.UnsupportedEncodingException;

public class MemorySeeActivity extends Activity {
	TextView tv_time;
	TextView tv_type;
	WebView wv;
	News news;
	TextView tv_center;
	TextView tv_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memorysee);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_type = (TextView) findViewById(R.id.tv_type);
		wv = (WebView) findViewById(R.id.wv);
		tv_center = (TextView) findViewById(R.id.tv_center);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("编辑");

		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/zsxs.ttf");
		tv_right.setTypeface(typeFace); // 设置字体
		tv_center.setTypeface(typeFace); // 设置字体
		tv_center.setText("查看回忆");

		// The "news" extra is required; without it getExtras or the cast fails before anything is
		// shown.
		news = (News) getIntent().getExtras().get("news");

		tv_time.setText(news.getTimes());
		// The entry's flag must parse as an integer; flags 0 to 7 get a label, others show empty.
		tv_type.setText(getType(Integer.parseInt(news.getFlag())));

		String content = news.getContents();
		String path = news.getPaths();
		String html = getHtml(content, path);
		WebSettings webSettings = wv.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Page width in dp at 95% of the screen, e.g. 1080 px at density 3 gives 360 dp and then
		// 342.
		int width = (int) (dm.widthPixels / dm.density * 0.95);
		String imageStyle = "<html><head><style type=\"text/css\">img{ max-width:95%;overflow:hidden;} .box{ width:"
				+ width
				+ "px; margin:0 auto;font-size:25px;}"
				+ "</style> </head> <body><div class=\"box\">"
				+ html
				+ "</div> </body> </html>";
		wv.loadDataWithBaseURL(null, imageStyle, "text/html", "utf-8", null);
		// 屏幕像素密度
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wwidth = wm.getDefaultDisplay().getWidth();
		hheight = wm.getDefaultDisplay().getHeight();
		// Screen width and height are passed in dp, e.g. 1080 px at density 3 gives 360.
		ChangeSizeUtil.changeViewSize(
				(LinearLayout) findViewById(R.id.layout_memorysee),
				(int) (wwidth / density), (int) (hheight / density));
		ChangeSizeUtil.changeViewBigSize((TextView) findViewById(R.id.tv_center), (int) (wwidth / density),
				(int) (hheight / density));
	}

	/**
	 * 生成文字图片混合html
	 */
	private String getHtml(String content, String path) {
		// The text is HTML-escaped so characters such as < or & in it show as text instead of
		// markup.
		String html = "<p><b>" + TextUtils.htmlEncode(content) + "</b></p>";
		if (!path.equals("")) {
			// Image names are stored joined by _SEPARATOR_; an empty path adds no images.
			String[] paths = path.split("_SEPARATOR_");
			for (int i = 0; i < paths.length; i++) {
				try {
					// Each URL is the ip_url string, then ASHX/UpLoadImg/, the stored uuid, a
					// slash and the encoded image name; a failed encoding skips that image.
					html += "<p><img src="
							+ getString(R.string.ip_url)
							+ "ASHX/UpLoadImg/"
							+ getSharedPreferences("sp", MODE_PRIVATE)
									.getString("uuid", "") + "/"
							+ UrlCode.toCode(paths[i]) + "></p>";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			Log.e("TAG", "html-----:" + html);
		}
		return html;
	}

	/**
	 * Maps flag 0 to 7 to its category label; any other value gives an empty string.
	 */
	private CharSequence getType(int flag) {
		String type = "";
		switch (flag) {
		case 0:
			type = "金色童年";
			break;
		case 1:
			type = "青葱岁月";
			break;
		case 2:
			type = "教育经历";
			break;
		case 3:
			type = "家庭家族";
			break;
		case 4:
			type = "事业拼搏";
			break;
		case 5:
			type = "成功喜悦";
			break;
		case 6:
			type = "亲朋好友";
			break;
		case 7:
			type = "社会往来";
			break;

		}
		return type;
	}
	public float density;
	public double wwidth;
	public double hheight;
	/**
	 * 点击编辑，进入回忆编辑页面
	 */
	public void onHelp(View v) {
		// Only the tv_right edit label is handled; finish removes this viewer, so backing out of
		// the editor skips it.
		switch (v.getId()) {
		case R.id.tv_right:
			Intent intent = new Intent(MemorySeeActivity.this,
					AddMemoryActivity.class);
			intent.putExtra("news", news);
			startActivity(intent);
			finish();
			break;
		}
	}
}
