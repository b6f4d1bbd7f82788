package cc.hx.used;

/**
 * 微信登录的授权码: WeChat's callback screen (wxapi.WXEntryActivity) keeps the code here,
 * LogonActivity exchanges it when it resumes and then sets it back to "WXCODE".
 */
public class DemoApplication {
	public static String WXCODE;
}
