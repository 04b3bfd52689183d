/*
 * Shows a draggable floating icon placed through WindowManager that snaps to the left or right
 * screen edge, opens and closes a PopMenuView on tap and shrinks to a narrow tab after one second
 * without touches. setParams must hand over the window's layout params before anything moves the
 * window, including the first shrink message posted one second after construction, because
 * updateViewPosition writes into them. Every touch cancels the pending shrink message; a press
 * restores the full icon and a release or outside touch posts the timer again. menuMode records
 * which edge the icon is on and is passed to the menu so it opens toward the screen centre.
 */
package com.weldavel.game321sdk.pop;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.RTools;

public class PopView extends LinearLayout {
	public static final String TAG = "FloatWindowSmallView";

	/**
	 * 记录小悬浮窗的宽度
	 */
	public static int popViewWidth;

	/**
	 * 记录小悬浮窗的高度
	 */
	public static int popViewHeight;

	/**
	 * 记录悬浮按钮的宽度
	 */
	public static int popLogoWidth;
	/**
	 * 记录悬浮按钮的高度
	 */
	public static int popLogoHeight;

	/**
	 * 记录系统状态栏的高度
	 */
	private static int statusBarHeight;

	/**
	 * 用于更新小悬浮窗的位置
	 */
	private WindowManager windowManager;

	/**
	 * 小悬浮窗的参数
	 */
	private WindowManager.LayoutParams mParams;

	/**
	 * 按下位置，横坐标
	 */
	private float xDownInView;
	/**
	 * 按下位置，纵坐标
	 */
	private float yDownInView;

	/**
	 * 按下位置，横坐标
	 */
	private float xDownInScreen;

	/**
	 * 按下位置，纵坐标
	 */
	private float yDownInScreen;

	/**
	 * move位置，横坐标
	 */
	private float xMoveInScreen;

	/**
	 * move位置，纵坐标
	 */
	private float yMoveInScreen;

	/**
	 * 是否正在按下
	 */
	private boolean isPressed;

	/**
	 * Must be an Activity, because getStatusBarHeight casts it.
	 */
	public Context context;

	/**
	 * 布局
	 */
	private LinearLayout popLayout;

	/**
	 * 悬浮按钮
	 */
	private ImageView iv_pop_menu_logo;

	/**
	 * 缩放按钮
	 */
	private ImageView iv_pop_menu_narrow;

	/**
	 * Created lazily by showMenu and reused afterward; closePopView destroys it and drops the
	 * reference.
	 */
	PopMenuView mPopMenuView;

	/**
	 * Updated by setParams and by a drag release that snaps to an edge; showMenu, dismissMenu and
	 * shrickagePop all rely on it.
	 */
	private int menuMode = PopMenuView.MODE_MENU_LEFT;

	/**
	 * Handler message code that triggers the shrink.
	 */
	public final static int CHANGE_POPSTATUS_SHARINKAGE = 1;

	public PopView(Context context) {
		super(context);
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// Read once, so snapping and right-edge placement keep using this width even if the
		// display size changes later.
		windowWidth = windowManager.getDefaultDisplay().getWidth();

		LayoutInflater.from(context).inflate(RTools.getLayout(context, "com_weldavel_view_pop_menu"), this);

		popLayout = (LinearLayout) findViewById(RTools.getId(context, "layout_pop_menu"));
		// The layout's declared width and height, not measured sizes.
		popViewWidth = popLayout.getLayoutParams().width;
		popViewHeight = popLayout.getLayoutParams().height;

		iv_pop_menu_logo = (ImageView) findViewById(RTools.getId(context, "iv_pop_menu_logo"));
		iv_pop_menu_narrow = (ImageView) findViewById(RTools.getId(context, "iv_pop_menu_narrow"));

		// Read before any layout pass, so these are 0 at this point.
		popLogoWidth = iv_pop_menu_logo.getWidth();
		popLogoHeight = iv_pop_menu_logo.getHeight();

		// The shrink timer starts right away.
		delayedSharinkage();
	}

	int windowWidth = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isTouch = true;
		LogUtil.d("PopView", "event = " + event.getAction());
		// Cancelling here stops the icon from collapsing in the middle of a gesture; ACTION_UP and
		// ACTION_OUTSIDE post the timer again.
		resetSharinkage();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isPressed = true;
				// Brings back the full icon if it was shrunk; this has no effect while the menu is
				// open.
				shrickagePop(false);
				// 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
				xDownInView = event.getX();
				yDownInView = event.getY();
				xDownInScreen = event.getRawX();
				// Subtracting the status bar height puts the raw screen y into the same space as
				// mParams.y. The move values are also set here, so a press with no movement counts
				// as a tap.
				yDownInScreen = event.getRawY() - getStatusBarHeight();
				xMoveInScreen = event.getRawX();
				yMoveInScreen = event.getRawY() - getStatusBarHeight();

				LogUtil.d(TAG, "xDown = " + xDownInView + ";yDown = " + yDownInView);
				break;
			case MotionEvent.ACTION_MOVE:
				// The window does not move while the menu is open, and the event is reported as
				// not handled.
				if (isMenuShow()) {
					isTouch = false;
					break;
				}
				xMoveInScreen = event.getRawX();
				yMoveInScreen = event.getRawY() - getStatusBarHeight();
				// 手指移动的时候更新小悬浮窗的位置
				updateViewPosition((int) (xMoveInScreen - xDownInView), (int) (yMoveInScreen - yDownInView));
				LogUtil.d(TAG, "xMove = " + xMoveInScreen + ";yMove = " + yMoveInScreen);
				break;
			case MotionEvent.ACTION_UP:
				isPressed = false;
				delayedSharinkage();
				float x = event.getX();
				// 移动距离小于5像素视为单击
				if (Math.abs(xDownInScreen - xMoveInScreen) < 5 && Math.abs(yDownInScreen - yMoveInScreen) < 5) {
					if (isMenuShow()) {
						dismissMenu();
					} else {
						showMenu();
					}
				} else {
					// Snapping happens only when the release point's x inside the view is at least
					// popViewWidth. With windowWidth 1080, a window x of 400 snaps to 0, 700 snaps
					// to 1080 minus popViewWidth, and exactly 540 matches neither branch, so the
					// window stays where it was dropped.
					if (x >= popViewWidth && (int) (xMoveInScreen - xDownInView) < (windowWidth / 2)) {
						updateViewPosition(0, (int) (yMoveInScreen - yDownInView));
						menuMode = PopMenuView.MODE_MENU_LEFT;
						iv_pop_menu_narrow.setImageResource(RTools.getDrawable(context, "com_weldavel_pop_icon_narrow_left"));
					} else if (x >= popViewWidth && (int) (xMoveInScreen - xDownInView) > (windowWidth / 2)) {
						updateViewPosition(windowWidth - popViewWidth, (int) (yMoveInScreen - yDownInView));
						iv_pop_menu_narrow.setImageResource(RTools.getDrawable(context, "com_weldavel_pop_icon_narrow_right"));
						menuMode = PopMenuView.MODE_MENU_RIGHT;
					}
				}
				break;
			case MotionEvent.ACTION_OUTSIDE:
				LogUtil.d(TAG, "ACTION_OUTSIDE");
				delayedSharinkage();
				if (isMenuShow()) {
					dismissMenu();
				}
				break;
			default:
				break;
		}
		return isTouch;
	}

	/**
	 * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
	 * 
	 * @param params 小悬浮窗的参数
	 */
	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
		// A window x of exactly half the width counts as left here.
		if (mParams.x <= windowWidth / 2) {
			menuMode = PopMenuView.MODE_MENU_LEFT;
			iv_pop_menu_narrow.setImageResource(RTools.getDrawable(context, "com_weldavel_pop_icon_narrow_left"));
		} else {
			menuMode = PopMenuView.MODE_MENU_RIGHT;
			iv_pop_menu_narrow.setImageResource(RTools.getDrawable(context, "com_weldavel_pop_icon_narrow_right"));
		}
	}

	public void showMenu() {
		if (mPopMenuView == null) {
			mPopMenuView = new PopMenuView(context);
		}
		// A view can have only one parent, so the menu is detached before it is added again.
		if (mPopMenuView.getParent() != null) {
			popLayout.removeView(mPopMenuView);
		}
		mPopMenuView.setConfig(menuMode);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		// In RIGHT mode the menu goes in front of the icon so it opens toward the screen centre;
		// in LEFT mode it is appended after the icon.
		if (menuMode == PopMenuView.MODE_MENU_RIGHT) {
			popLayout.addView(mPopMenuView, 0, params);
			iv_pop_menu_logo.setBackgroundResource(RTools.getDrawable(context, "com_weldavel_pop_menu_bg_right_normal"));
		} else {
			popLayout.addView(mPopMenuView, params);
			iv_pop_menu_logo.setBackgroundResource(RTools.getDrawable(context, "com_weldavel_pop_menu_bg_left_normal"));
		}
	}

	public void dismissMenu() {
		iv_pop_menu_logo.setBackgroundResource(getResources().getColor(android.R.color.transparent));

		if (mPopMenuView != null && mPopMenuView.getParent() != null) {
			popLayout.removeView(mPopMenuView);
		}
		// After the menu closes, the window snaps back to its edge at the same height; on the
		// right edge, the logo's width is used to keep it flush.
		int x = 0;
		int y = mParams.y;
		if (menuMode == PopMenuView.MODE_MENU_LEFT) {
			x = 0;
			LogUtil.d(TAG, "显示在左边");
		} else {
			x = windowWidth - iv_pop_menu_logo.getWidth();
			LogUtil.d(TAG, "显示在右边");
		}
		updateViewPosition(x, y);
	}

	public boolean isMenuShow() {
		// Being attached to a parent is the only record of whether the menu is open.
		return mPopMenuView != null && mPopMenuView.getParent() != null;
	}

	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	private void updateViewPosition(int x, int y) {
		LogUtil.d("updateViewPosition", "显示在 : x = " + x + ";y = " + y);
		mParams.x = x;
		mParams.y = y;
		// Works only after this view has been added to the window manager with mParams.
		windowManager.updateViewLayout(this, mParams);
	}

	/**
	 * 是否为缩放状态
	 */
	public boolean isShrickageStatus() {
		// Shrunk means the narrow tab is visible, which is what delayedSharinkage checks before
		// posting.
		return iv_pop_menu_narrow.getVisibility() == View.VISIBLE;
	}

	public void shrickagePop(boolean isShrickage) {
		// Neither shrinking nor expanding happens while the menu is open, so a timer that fires
		// then leaves the icon at full size.
		if (!isMenuShow()) {
			if (isShrickage) {
				iv_pop_menu_logo.setVisibility(View.GONE);
				iv_pop_menu_narrow.setVisibility(View.VISIBLE);
				if (menuMode == PopMenuView.MODE_MENU_LEFT) {
					updateViewPosition(0, mParams.y);
				} else {
					// On the right edge the window moves so that the narrow tab sits flush with
					// the screen edge.
					updateViewPosition(windowWidth - iv_pop_menu_narrow.getWidth(), mParams.y);
				}
			} else {
				iv_pop_menu_logo.setVisibility(View.VISIBLE);
				iv_pop_menu_narrow.setVisibility(View.GONE);
			}
		}
	}

	public void resetSharinkage() {
		mHandler.removeMessages(CHANGE_POPSTATUS_SHARINKAGE);
	}

	public void delayedSharinkage() {
		// Repeated calls while the icon is expanded can queue several messages; resetSharinkage
		// drops all of them, because removeMessages removes every pending message with this code.
		if (!isShrickageStatus()) {
			mHandler.sendEmptyMessageDelayed(CHANGE_POPSTATUS_SHARINKAGE, 1000);
		}
	}

	/**
	 * A Handler created without a Looper binds to the constructing thread's Looper, so this view
	 * must be built on a thread that has one, such as the UI thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CHANGE_POPSTATUS_SHARINKAGE:
					shrickagePop(true);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	public void closePopView() {
		// Cancels any pending shrink and releases the menu along with its static references.
		resetSharinkage();
		if (mPopMenuView != null) {
			mPopMenuView.onDestroy();
			mPopMenuView = null;
		}
	}

	/**
	 * 用于获取状态栏的高度。
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// The height is cached in a static field once looked up. In fullscreen the method returns
		// 0 without caching, so the check runs again on every call; if the lookup throws, the
		// value stays 0 and the lookup is tried again next time.
		if (statusBarHeight == 0) {

			Window window = ((Activity) context).getWindow();
			WindowManager.LayoutParams attr = window.getAttributes();
			int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;

			if ((attr.flags & flag) == flag) {
				LogUtil.d(TAG, "状态栏不存在！！");
				return 0;
			} else {
				LogUtil.d(TAG, "状态栏存在！！");
				try {
					int x = getResources().getIdentifier("status_bar_height", "dimen", "android");
					statusBarHeight = getResources().getDimensionPixelSize(x);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return statusBarHeight;
	}
}
