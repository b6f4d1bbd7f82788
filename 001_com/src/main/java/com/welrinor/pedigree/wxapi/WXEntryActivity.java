package com.welrinor.pedigree.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cc.hx.used.DemoApplication;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调: WeChat opens this screen with its answer to LogonActivity's login request (SendAuth).
 * The code it gives is kept in DemoApplication.WXCODE; LogonActivity goes on with it when it resumes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	final String WX_APP_ID = "YOUR_WX_APP_ID";
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
		wxApi.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			DemoApplication.WXCODE = ((SendAuth.Resp) resp).code;
		}
	}
}
