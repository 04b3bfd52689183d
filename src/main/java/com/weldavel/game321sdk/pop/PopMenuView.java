/*
 * Builds the horizontal button strip shown beside the floating icon and sends each button press to
 * account binding, the recharge dialog, the fan page, Bahamut or the forum. The user id, type,
 * session and character name are static fields that setRechargeUserInfo fills for the recharge
 * dialog. The static account type decides whether the bind button appears. These must be set
 * before a menu is built or recharge is opened. Each time the menu is shown, setConfig clears the
 * view, inflates the buttons through addButton and adds a stretching filler on the side away from
 * the icon. A static callback receives every RechargeDialog opened, and onDestroy clears it
 * together with the static bind button.
 */
package com.weldavel.game321sdk.pop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.weldavel.game321sdk.SelectBindActivity;
import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.tools.RTools;
import com.weldavel.game321sdk.tools.SPTools;
import com.weldavel.game321sdk.view.RechargeDialog;

public class PopMenuView extends LinearLayout implements View.OnClickListener {
	public static final String TAG = "PopMenuView";

	public Context mContext;
	public static final int TYPE_MENU_BING = 1;
	public static final int TYPE_MENU_TOPUP = 2;
	public static final int TYPE_MENU_COMMENT = 3;
	public static final int TYPE_MENU_BBS = 4;

	/**
	 * Edge of the screen the floating icon sits on; PopView passes it to setConfig, which uses it
	 * to decide where the filler goes.
	 */
	public static final int MODE_MENU_LEFT = 1;
	public static final int MODE_MENU_RIGHT = 2;

	public int menuMode = MODE_MENU_LEFT;

	/**
	 * Shared by every menu and by the static showRechargeDialog; until setRechargeUserInfo runs,
	 * the dialog receives empty strings.
	 */
	public static String mUserid = "";
	public static String mUsertype = "";
	public static String mUSid = "";
	public static String mCharacterName = "";
	/**
	 * Only the value "0" shows the bind button, both in addButton and in updatePopViewUI; it
	 * starts as "0", so binding is offered until something assigns another value.
	 */
	public static String mAccountType = Integer.toString(0);

	public PopMenuView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		mContext = context;
		setOrientation(HORIZONTAL);
	}

	/**
	 * Static so updatePopViewUI can reach it without an instance. It always points at the button
	 * of the menu built most recently, until a menu is destroyed.
	 */
	static Button bindBtn;
	/**
	 * Reassigned on every addButton call, so they always refer to the buttons inflated most
	 * recently.
	 */
	Button rechargeBtn;
	Button bbsBtn;
	Button bahamutBtn;
	Button forumBtn;
	Button hideBtn;

	@Override
	public void onClick(View v) {
		// Matches the clicked view against the buttons saved by the latest addButton call.
		if (v.equals(bindBtn)) {
			mContext.startActivity(new Intent(mContext, SelectBindActivity.class));
		} else if (v.equals(rechargeBtn)) {
			showRechargeDialog();
		} else if (v.equals(bbsBtn)) {
			showFacebookFans(mContext);
		} else if (v.equals(bahamutBtn)) {
			showBahamut(mContext);
		} else if (v.equals(forumBtn)) {
			showforum(mContext);
		} else if (v.equals(hideBtn)) {
			// Hiding needs confirmation: only the positive button removes the floating view
			// through PopWindowManager, while the negative one just lets the dialog close.
			new AlertDialog.Builder(mContext).setMessage(getResources().getString(RTools.getString(mContext, "com_weldavel_hide_pop")))
					.setPositiveButton(getResources().getString(RTools.getString(mContext, "com_weldavel_confirm")), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PopWindowManager.removePopView(mContext);
						}
					}).setNegativeButton(getResources().getString(RTools.getString(mContext, "com_weldavel_cancel")), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		}
	}

	/**
	 * 弹出充值选择界面
	 */
	public void showRechargeDialog() {
		// The cast requires the menu to have been created with an Activity context; a plain
		// Context throws ClassCastException here.
		String appid = NGameDefinition.getNGameAppID(mContext);
		RechargeDialog rechargeDialog = RechargeDialog.recharge((Activity) mContext, appid, mUserid, mUSid, mCharacterName, mUsertype);
		// The callback is optional; when none is registered, the dialog is still shown but nobody
		// is told about it.
		if (mNGamesMenuCallBack != null) {
			mNGamesMenuCallBack.onRechargeMenuShow(rechargeDialog);
		}
	}

	/**
	 * Variant for callers that have an Activity but no menu instance; it uses the same static user
	 * info and callback.
	 */
	public static void showRechargeDialog(Activity activity) {
		String appid = NGameDefinition.getNGameAppID(activity);
		RechargeDialog rechargeDialog = RechargeDialog.recharge(activity, appid, mUserid, mUSid, mCharacterName, mUsertype);
		if (mNGamesMenuCallBack != null) {
			mNGamesMenuCallBack.onRechargeMenuShow(rechargeDialog);
		}
	}

	public static void showFacebookFans(Context context) {
		String facebookFans = NGameDefinition.getNGameFacebookFans(context);
		// TextUtils.isEmpty is true for both null and "", so a missing link only logs;
		// startActivity throws ActivityNotFoundException if no app handles the URI.
		if (!TextUtils.isEmpty(facebookFans)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookFans));
			context.startActivity(intent);
		} else {
			LogUtil.d(TAG, "配置文件中未设置粉丝页。");
		}
	}

	public static void showBahamut(Context context) {
		String bahamut = NGameDefinition.getNGameBahamut(context);
		if (!TextUtils.isEmpty(bahamut)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bahamut));
			context.startActivity(intent);
		} else {
			LogUtil.d(TAG, "配置文件中未设置巴哈姆特。");
		}
	}

	public static void showforum(Context context) {
		String forum = NGameDefinition.getNGameForum(context);
		if (!TextUtils.isEmpty(forum)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(forum));
			context.startActivity(intent);
		} else {
			LogUtil.d(TAG, "配置文件中未设置论坛。");
		}
	}

	/**
	 * Called each time PopView shows the reused menu, so removeAllViews is needed or the buttons
	 * would pile up. For example, in LEFT mode the children are [buttons][filler]; in RIGHT mode
	 * they are [filler][buttons].
	 */
	public void setConfig(int mode) {
		this.removeAllViews();
		this.menuMode = mode;

		addButton();

		if (mode == MODE_MENU_LEFT) {
			LinearLayout ll_last = new LinearLayout(mContext);
			// Weight 1 lets this empty layout take up any width the buttons leave over.
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
			ll_last.setBackgroundResource(RTools.getDrawable(mContext, "com_weldavel_pop_menu_bg_right_normal"));
			addView(ll_last, params);
		} else {
			LinearLayout ll_last = new LinearLayout(mContext);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
			ll_last.setBackgroundResource(RTools.getDrawable(mContext, "com_weldavel_pop_menu_bg_left_normal"));
			addView(ll_last, 0, params);
		}
	}

	public void addButton() {
		// Inflated with a null root, so the params below are what apply when the layout is added.
		LinearLayout ll_button = (LinearLayout) LayoutInflater.from(mContext).inflate(RTools.getLayout(mContext, "com_weldavel_pop_menu_item"), null);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);

		bindBtn = (Button) ll_button.findViewById(RTools.getId(mContext, "pop_menu_bind_btn"));
		bindBtn.setOnClickListener(this);
		// The bind button is shown only for account type "0"; other types hide it.
		if (Integer.toString(0).equals(mAccountType)) {
			bindBtn.setVisibility(View.VISIBLE);
		} else {
			bindBtn.setVisibility(View.GONE);
		}
		rechargeBtn = (Button) ll_button.findViewById(RTools.getId(mContext, "pop_menu_recharge_btn"));
		rechargeBtn.setOnClickListener(this);
		// Each optional button is toggled by its own SPTools flag; the hide button gets no
		// visibility change here.
		if (SPTools.getInstance(mContext).isShowRecharge()) {
			rechargeBtn.setVisibility(View.VISIBLE);
		} else {
			rechargeBtn.setVisibility(View.GONE);
		}
		bbsBtn = (Button) ll_button.findViewById(RTools.getId(mContext, "pop_menu_bbs_btn"));
		bbsBtn.setOnClickListener(this);
		if (SPTools.getInstance(mContext).isShowFacebook()) {
			bbsBtn.setVisibility(View.VISIBLE);
		} else {
			bbsBtn.setVisibility(View.GONE);
		}
		bahamutBtn = (Button) ll_button.findViewById(RTools.getId(mContext, "pop_menu_bahamut_btn"));
		bahamutBtn.setOnClickListener(this);
		if (SPTools.getInstance(mContext).isShowBahamut()) {
			bahamutBtn.setVisibility(View.VISIBLE);
		} else {
			bahamutBtn.setVisibility(View.GONE);
		}
		forumBtn = (Button) ll_button.findViewById(RTools.getId(mContext, "pop_menu_forum_btn"));
		forumBtn.setOnClickListener(this);
		if (SPTools.getInstance(mContext).isShowForum()) {
			forumBtn.setVisibility(View.VISIBLE);
		} else {
			forumBtn.setVisibility(View.GONE);
		}
		hideBtn = (Button) ll_button.findViewById(RTools.getId(mContext, "pop_menu_hide_btn"));
		hideBtn.setOnClickListener(this);
		addView(ll_button, params);
	}

	/**
	 * Clearing the static bind button makes updatePopViewUI a no-op afterward; the callback must
	 * be registered again before the next recharge notification.
	 */
	public void onDestroy() {
		mNGamesMenuCallBack = null;
		bindBtn = null;
	}

	/**
	 * Does not change mAccountType, so it leaves the bind button's visibility as it is.
	 */
	public static void setRechargeUserInfo(String userid, String userType, String sid, String characterName) {
		mUserid = userid;
		mUsertype = userType;
		mUSid = sid;
		mCharacterName = characterName;
	}

	/**
	 * Refreshes only the button saved by the last addButton; it does nothing if no menu has been
	 * built or after onDestroy.
	 */
	public static void updatePopViewUI() {
		if (bindBtn != null) {
			if (!TextUtils.isEmpty(mAccountType) && Integer.toString(0).equals(mAccountType)) {
				bindBtn.setVisibility(View.VISIBLE);
			} else {
				bindBtn.setVisibility(View.GONE);
			}
		}
	}

	public interface NGamesMenuCallBack {
		void onRechargeMenuShow(RechargeDialog rechargeDialog);
	}

	/**
	 * A single static listener shared by all menus; setting a new one replaces the previous one.
	 */
	private static NGamesMenuCallBack mNGamesMenuCallBack = null;

	public static void setNGamesMenuCallBack(NGamesMenuCallBack nGamesMenuCallBack) {
		PopMenuView.mNGamesMenuCallBack = nGamesMenuCallBack;
	}

}
