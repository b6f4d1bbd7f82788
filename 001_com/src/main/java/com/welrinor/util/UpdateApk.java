/*
 * Checks a server for a newer build of the running app. When one exists, it guides the user
 * through download and install in a dialog that cannot be cancelled. createDialog queries
 * UpdateApkUtils on a worker thread and posts the reply to handler1, which builds the dialog on
 * the handler's thread. The confirm button starts MyThread, whose DownloadApk reports back through
 * handler, and msgMana turns those reports into progress text or the finished state. The dialog
 * views, apkUrl and apkPath are shared fields, so handler1 must build the dialog before handler or
 * msgMana touch them.
 */
package com.welrinor.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class UpdateApk {

	Context context; 
	String apkUrl="";
	boolean isUpdate;
	
	/**
     * Global variable
     */		  
	Dialog dialog;
	LayoutInflater inflater=null;
	View view;
	Button okBtn;
	Button noBtn;
	ImageView ima;
	TextView tvTip;
	ProgressBar pro;

	/**
	 * This flag matters only when no update is found: the up-to-date toast needs both isUpdate and
	 * this flag, and the two-argument constructor leaves it true.
	 */
	boolean toastIfLatest=true;
    
	public UpdateApk(Context paramContext,boolean isUpdate){
		this.context=paramContext;
		this.isUpdate=isUpdate;
	}
	
	public UpdateApk(Context paramContext,boolean isUpdate,boolean toastIfLatest){
		this.context=paramContext;
		this.isUpdate=isUpdate;
		this.toastIfLatest=toastIfLatest;
	}
	
	/**
	 * Returns the installed versionName, or an empty string when it is unset or the package lookup
	 * throws; createDialog sends this to the server as the current version.
	 */
	public static String getAppVersionName(Context context) {
	    String versionName = "";    
	        try {
	            //---get the package info---
	            PackageManager pm = context.getPackageManager();
	            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	            versionName = pi.versionName;
	            if (versionName == null || versionName.length() == 0) {
	                versionName = "";
	              }
	        } catch (Exception e) {
	            Log.e("VersionInfo", "Exception", e);
	            }        
	            return versionName;
	    }
	    public void createDialog(){
	    	Log.i("TAG", "--检测版本---");
	    	// The server query runs off the calling thread; a thrown exception leaves version
	    	// empty, which handler1 treats the same as no update.
	    	new Thread(new Runnable() {		
				@Override
				public void run() {
					String version="";
					try {
						version = UpdateApkUtils.downloadApkPath(context.getPackageName(), getAppVersionName(context));
					} catch (Exception e) {
						e.printStackTrace();
					}
			    	Log.i("TAG", "--版本获取---"+version);
					Message msg=new Message();
					msg.what=1;
	                msg.obj=version;
	                handler1.sendMessage(msg);
				}
			}).start();
	    }

		/**
		 * It is created without a Looper argument, so it binds to the thread that constructs
		 * UpdateApk; that thread needs a Looper, and all dialog code below runs on it.
		 */
		public Handler handler1= new Handler(){
	        @SuppressWarnings("deprecation")
			@Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	            case 1:
	            	apkUrl=(String) msg.obj;
	            	Log.e("TAG", "apkUrl----:"+apkUrl);
	            	// A non-empty reply is the download URL; an empty one means either no newer
	            	// version or a failed check.
	            	if(!apkUrl.equals("")){
	            		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            		dialog = new Dialog(context,R.style.UpdateDialog);
	            		view= inflater.inflate(R.layout.update_dialog, null);
	            		dialog.setContentView(view);
	            		// With cancel disabled, the dialog closes only through noBtn or a 67890
	            		// message to handler.
	            		dialog.setCancelable(false);
	            		dialog.show();
	            		okBtn=(Button)dialog.findViewById(R.id.repair_ok);
	    		        noBtn=(Button)dialog.findViewById(R.id.repair_no);
	    		        ima=(ImageView)dialog.findViewById(R.id.repair_img);
	    		        tvTip=(TextView)dialog.findViewById(R.id.repair_tip);
	    		        pro=(ProgressBar)dialog.findViewById(R.id.repair_pro_bar);
	    		        

	    		        okBtn.setOnClickListener(new View.OnClickListener() {
	    						
	    						@Override
	    						public void onClick(View arg0) {
	    							Message msg=new Message();
	    				            msg.what=1;
	    							// msg.what (1) becomes the number DownloadApk receives; each
	    							// press starts another download thread.
	    							new MyThread(apkUrl,context.getPackageName(),msg.what).start();
	    						}
	    					});
	    		        noBtn.setOnClickListener(new View.OnClickListener() {
	    						
	    						@Override
	    						public void onClick(View arg0) {
	    							dialog.dismiss();
	    							// The same button first means "not now" and, after msgMana
	    							// relabels it, means install; apkPath is set in that same
	    							// step, so doOpen gets the saved path.
	    							if (noBtn.getText().toString().equals("安装")) {
	    								doOpen(apkPath);
									}
	    						}
	    					});
	            	}else {
	            		if (isUpdate&&toastIfLatest) {		            			
			            	Toast.makeText(context, "当前软件为最新版本!", Toast.LENGTH_LONG).show();
						}			
	            	}
	                break;	       
	            default:
	                break;
	            }
	        }
		};
		/**
		 * Receives download reports that DownloadApk sends on the download thread; a what of 1
		 * carries progress or completion for msgMana.
		 */
		public Handler handler= new Handler(){
	        @SuppressWarnings("deprecation")
			@Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	            case 1:	                    
	            	ima.setVisibility(View.GONE);
	            	pro.setVisibility(View.VISIBLE);
	                msgMana(msg);
	                break;	
	            case 67890:
	                dialog.dismiss();
	             break;
	            }
	        }
		};
		
		 public View.OnClickListener listener =new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					v.getId();	
				}
			};
			/** 
	         * 下载进度及下载完成，界面变化
	         */  
	    String apkPath="";
		/**
		 * arg1 and arg2 are shown as downloaded and total kilobytes: with 512 and 2048 the tip
		 * reads 512KB/2048KB. Once arg1 reaches arg2, or both are 0, the else branch treats obj as
		 * the saved file path and switches the dialog to its finished state.
		 */
		private void msgMana(Message msg) {
			if (msg.arg1<msg.arg2) {
				tvTip.setText("下载进度："+msg.arg1+"KB"+"/"+msg.arg2+"KB");
			}else {
				Toast.makeText(context,  "保存路径为:"+msg.obj, Toast.LENGTH_LONG).show();
				apkPath=(String) msg.obj;
				ima.setVisibility(View.VISIBLE);
				ima.setImageResource(R.drawable.repair_ok);
				pro.setVisibility(View.GONE);
				tvTip.setText(" 升级成功完成！");
				okBtn.setVisibility(View.GONE);
				noBtn.setBackgroundColor(Color.rgb( 55, 153, 8));
				noBtn.setText("安装");
			}	
		}
		
		
		public void doOpen(String file) {
			try {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				Uri uri = Uri.parse( "file://"+ file);
				String  type  =  MimeTypeMap.getSingleton().getMimeTypeFromExtension(
	                       MimeTypeMap.getFileExtensionFromUrl(file));
				if (type  ==   null   &&  file.toLowerCase().endsWith( "apk" )) {
					type  =  "application/vnd.android.package-archive" ;
				}
				intent.setDataAndType(uri, type);
				context.startActivity( intent);
			} catch (Exception e) {
				Toast.makeText(context, "没有找到适合打开这个文件的程序" , Toast.LENGTH_SHORT).show();
			}
	    }
		
		class MyThread extends Thread {
	       private String ApkUrl;
	       private String ApkName;
	       private int download_apk_num;
	       public MyThread(String ApkUrl,String ApkName,int num) {
	              this.ApkUrl = ApkUrl;
	              this.ApkName = ApkName;
	              this.download_apk_num = num;
	       }


	       @Override
	       public void run() {
	    	   Log.i("TAG", "开启下载的线程：");
	    	   Log.i("TAG", "下载路径为："+apkUrl);
               DownloadApk dlapk = new DownloadApk(context);
              
	              //开始下载文件，ApkName +".apk"为保存的文件名
	              dlapk.downApk(handler, ApkUrl,ApkName +".apk",download_apk_num);

	              super.run();
	       }
	}
}
