/*
 * Drop-down popup listing saved accounts; picking a row stores that account string in
 * currentAccount, calls the registered OnAccountListener and closes the popup. Callers set the
 * listener and call setData before showing, then read getCurrentAccount from inside onChange.
 */
package com.weldavel.game321sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.weldavel.game321sdk.adapter.AccountAdapter;
import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.RTools;

import java.util.ArrayList;

public class AccountPopup extends PopupWindow {

    private static final String TAG = "AccountPopup";
    Context context;
    ArrayList<User> list;
    View view_account;
    ListView lv_account;
    AccountAdapter mAdapter;
    public String currentAccount;

    public AccountPopup(Context context) {
        super(context);
        init(context);
    }
 

    public void init(Context context) {
        this.context = context;
        view_account = LayoutInflater.from(context).inflate(
                RTools.getLayout(context, "com_weldavel_view_account_popup"), null);
        this.setAnimationStyle(RTools
                .getStyle(context, "com_weldavel_MorePopupAnimation"));
        this.setTouchable(true);
        // Focusable so the list inside the popup takes touch and key input.
        this.setFocusable(true);
        this.setContentView(view_account);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.update();
        // A transparent background keeps the popup frame invisible around the inflated layout.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
        lv_account = (ListView) view_account.findViewById(RTools.getId(
                context, "lv_account"));
    }

    public void setData(ArrayList<User> list) {
        this.list = list;
        setListView();
    }

    public void setListView() {

        mAdapter = new AccountAdapter(context, list);
        lv_account.setAdapter(mAdapter);
        lv_account.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                User user = mAdapter.getItem(position);
                currentAccount = user.getAccount();
                // Called directly, so setOnAccountListener must come before the popup can be
                // tapped; currentAccount is already updated when onChange runs.
                mOnAccountListener.onChange();
                AccountPopup.this.dismiss();
            }
        });
    }
    
    
    public void setCurrentAccount(String str){
    	currentAccount=str;
    }
    
    public String getCurrentAccount(){
    	return currentAccount;
    }

    public void show(View parent) {
        // Toggles: a call while the popup is showing dismisses it instead of reopening.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow，并且可以设置显示的位置
            LogUtil.d(TAG, "this.isShowing()");
            // The x offset is the parent's layout-param width, so a parent declared 300px wide
            // shifts the popup 300px right; MATCH_PARENT or WRAP_CONTENT yield their negative
            // constant values instead.
            showAsDropDown(parent, parent.getLayoutParams().width, 0);
        } else {
            this.dismiss();
        }
    }

    OnAccountListener mOnAccountListener;

    /**
     * Notifies the owner that a row was picked; the new value is read with getCurrentAccount.
     */
    public interface OnAccountListener {
        void onChange();
    }

    public void setOnAccountListener(OnAccountListener listener) {
        mOnAccountListener = listener;
    }
}
