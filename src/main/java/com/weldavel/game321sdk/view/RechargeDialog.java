/*
 * Full-screen dialog that loads a recharge web page built from the player's session values and
 * lets the user navigate it. recharge builds the URL with setData and then calls showDialog; show
 * triggers onCreate, which wires the views, creates the loading spinner and starts the page load,
 * after which showDialog shows the spinner over it. The web view stays hidden behind the spinner
 * until the first page finishes. Tel and SMS links go to the system dialer and messaging apps,
 * http and https links stay in the web view, and the back key or button walks the page history
 * before closing.
 */
package com.weldavel.game321sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.tools.RTools;
import com.weldavel.game321sdk.util.Util;

public class RechargeDialog extends Dialog
{
	private static final String URL_HOST = "https://www.game-portal.example/charge/mobile?";
	private View mDialogView;
	private ProgressBar probar_loading;
	private Activity mActivity;
	private LayoutInflater mLayInf;
	private ProgressDialog spinner;
	private TopupWebView mWebView;		//充值网页界面
	private TextView tv_topbar_title;
	private Button btn_topbar_back;
	/**
	 * Built by setData and read only in setWebView, so setData must run before the dialog is first
	 * shown.
	 */
	private String murl;				//充值网址
	public String current_url="";
	private Button closeBtn;
	
	public RechargeDialog(Activity activity) {
	
		// The content view is inflated here but attached only in showDialog.
		super(activity,RTools.getStyle(activity,"com_weldavel_style_recharge_dialog"));
		mActivity = activity;
		mLayInf = LayoutInflater.from(activity);
		mDialogView = mLayInf.inflate(
				RTools.getLayout(activity, "com_weldavel_dialog_recharge"), null);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		tv_topbar_title = (TextView) mDialogView.findViewById(RTools.getId(mActivity,
				"tv_topbar_title"));
		mWebView = (TopupWebView) mDialogView.findViewById(RTools.getId(mActivity,
				"recharge_web_view"));

		btn_topbar_back = (Button) mDialogView.findViewById(RTools.getId(mActivity,
				"btn_topbar_back"));

		closeBtn = (Button) mDialogView.findViewById(RTools.getId(mActivity,
				"btn_topbar_close"));

		probar_loading = (ProgressBar) mDialogView.findViewById(RTools.getId(mActivity,
				"probar_loading"));
		
		closeBtn.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RechargeDialog.this.dismiss();
			}
		});
		
		btn_topbar_back.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mWebView.canGoBack()){
					mWebView.goBack();					
				}
			}
		});

		// The close button stays hidden until the first page finishes; until then the user can
		// leave only by cancelling the spinner, whose cancel listener also dismisses this dialog.
		closeBtn.setVisibility(View.INVISIBLE);
		setCanceledOnTouchOutside(false);
		spinner = new ProgressDialog(getContext());
		spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		spinner.setCanceledOnTouchOutside(false);
		spinner.setMessage(getContext().getString(
                RTools.getString(mActivity, "com_weldavel_recharge_dialog_loading")));
		spinner.setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
				RechargeDialog.this.dismiss();
			}
		});

		setWebView();
	}
		
 

	private void setWebView()
	{
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.requestFocus();
		// Clears the web cache, disk files included, so each recharge page loads fresh.
		mWebView.clearCache(true);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(false);

		WebChromeClient webChromeClient = new WebChromeClient()
		{
			@Override
			public void onReceivedTitle(WebView view, String title)
			{
				tv_topbar_title.setText(title);
				setBackView();
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				LogUtil.d("progress", "newProgress = " + newProgress);
				// 100 is skipped; onPageFinished hides the bar instead.
				if (newProgress != 100)
				{
					probar_loading.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		};
		mWebView.setWebChromeClient(webChromeClient);
		mWebView.setWebViewClient(new DialogWebViewClient());
		mWebView.loadUrl(murl);
		// Hidden until onPageFinished first runs while the spinner is showing.
		mWebView.setVisibility(WebView.INVISIBLE);
	}

	@Override
	public void dismiss()
	{
		// Also closes the loading spinner so it does not outlive the dialog.
		if (spinner.isShowing())
		{
			spinner.dismiss();
		}
		super.dismiss();
	}

	private class DialogWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			LogUtil.d("RechargeDialog", "shouldOverrideUrlLoading()  url = " + url);
			// Always returns true, so the web view never loads a link on its own: tel links open
			// the dialer, links starting with sms (sms: or smsto:) open messaging, http and https
			// load in place, and any other scheme is ignored.
			if (url.startsWith("tel:"))
			{
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				mActivity.startActivity(intent);
			} else if (url.startsWith("sms"))
			{
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				mActivity.startActivity(intent);
			}
			else if(url.startsWith("http:")||url.startsWith("https:"))
			{
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			probar_loading.setVisibility(View.VISIBLE);
			LogUtil.d("RechargeDialog", "onPageStarted()  url = " + url);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			probar_loading.setVisibility(View.GONE);
			LogUtil.d("RechargeDialog", "onPageFinished()  url = " + url);
			// Only the first finished page finds the spinner showing, so the reveal and the close
			// button happen once; later pages only hide the bar.
			if (spinner.isShowing())
			{
				mWebView.setVisibility(WebView.VISIBLE);	
				closeBtn.setVisibility(View.VISIBLE);
				spinner.dismiss();
			}			
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			probar_loading.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			probar_loading.setVisibility(View.GONE);
			// Cancelling stops the load on any certificate error, so such pages are not displayed.
			handler.cancel();
		}
	}

    public void setData(Activity activity,String app_id, String userid,
			String sid,String username,String user_type) 
	{
		// Values are percent-encoded. The query order is app_id, userid, sid, username, user_type,
		// lang, and optionally way=mycard.
		StringBuffer urlBuf = new StringBuffer();
        urlBuf.append(URL_HOST).append("app_id=");
		// An empty app_id falls back to the configured game app id; lang is appended without
		// encoding. Example: username "a b" becomes username=a%20b.
		urlBuf.append(Uri.encode(TextUtils.isEmpty(app_id)?NGameDefinition.getNGameAppID(mActivity):app_id))
		   .append("&userid=").append(Uri.encode(userid));
		urlBuf.append("&sid=").append(Uri.encode(sid));
		urlBuf.append("&username=").append(Uri.encode(username));
		urlBuf.append("&user_type=").append(Uri.encode(user_type));
		urlBuf.append("&lang=").append(
				NGameDefinition.getNGameLang(mActivity));
		
		// Only the exact string "true" adds way=mycard.
		if (NGameDefinition.getNGameMyCard(activity).equals("true"))
		{
			urlBuf.append("&way=").append("mycard");
		}

		murl = urlBuf.toString();	
		// the full URL carries the session id, so only the host is logged
	    LogUtil.d("RechargeDialog", "murl = " + URL_HOST);
	 }

		
    public void showDialog() 
    {
        // Attaches the inflated layout; show runs onCreate on first display, which creates the
        // spinner, so spinner.show must come after show.
        setContentView(mDialogView);
        Util.setDialogWidth(mActivity, this, 1.0, 1.0);
        show();
        spinner.show();
    }
    
    public void setBackView()
    {
		// Called on each page title so the back button appears only when there is history to
		// return to.
		if (mWebView.canGoBack())
		{
			btn_topbar_back.setVisibility(View.VISIBLE);			
		}else{
			btn_topbar_back.setVisibility(View.INVISIBLE);	
		}
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handle=false;
		
		// Back first steps through page history; with none left, the key falls through to the
		// default dialog handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack())
		{
			mWebView.goBack();
			handle=true;
		}
		else
		{
			handle=super.onKeyDown(keyCode, event);
		}
		return handle;
	}

    
    /**
     * Convenience entry point: builds the URL, shows the dialog and returns it so the caller can
     * dismiss it.
     */
    public static RechargeDialog recharge(Activity activity,String app_id, String userid,
			String sid,String username,String user_type) 
    {
		RechargeDialog recDiog = new RechargeDialog(activity);
		recDiog.setData(activity,app_id, userid, sid,username,user_type);
		recDiog.showDialog();
		return recDiog;   	
    }


}
