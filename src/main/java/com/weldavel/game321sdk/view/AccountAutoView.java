/*
 * Shows the chosen saved account as an icon and name, with an arrow button that expands or
 * collapses a list of all saved accounts beneath it. Construction inflates the layout and looks up
 * its child views. setData must follow construction: it picks the starting account from the stored
 * last-used id and builds the list adapter. Tapping a list row makes that account current and
 * collapses the list. Deletions inside the adapter come back through its listener: a shrunk list
 * falls back to its first entry, and an emptied list is passed on to the listener set with
 * setAccountDeleteListener.
 */
package com.weldavel.game321sdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldavel.game321sdk.adapter.AccountAdapter;
import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.inf.AccountDeleteListener;
import com.weldavel.game321sdk.tools.BaseTools;
import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.tools.RTools;

import java.util.ArrayList;

public class AccountAutoView extends RelativeLayout {
	
    public static final String TAG = "AccountAutoView";
    private ListView lv_account;
    private View view_account;
    private TextView tv_account_name;
    private ImageView iv_account_icon,btn_account_more;
    Context context;
    ArrayList<User> userlist;
    AccountAdapter mAdapter;
    /**
     * Selected account; written only by setCurrentUser, which also refreshes the name and icon
     * views.
     */
    public User currentUser;
    public int accountNum ;
    /**
     * Receives onNull when the adapter reports its list emptied; it must be set before a deletion
     * can empty the list, because the adapter callback calls it directly.
     */
    public AccountDeleteListener mAccountDeleteListener;

    public AccountAutoView(Context context, AttributeSet attrs, int defStyle) 
    {
		super(context, attrs, defStyle);
		init (context);
    }

    public AccountAutoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		 init (context);
    }

    public AccountAutoView(Context context) {
		super(context);
		init (context);
	}


	public void init (Context context)
	{
        this.context = context;
        // Inflated with no parent, so layout params are set by hand below before the view is added
        // to this layout.
        view_account = LayoutInflater.from(context).inflate(
                RTools.getLayout(context, "com_weldavel_view_accountautoview"), null);
        view_account.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        // Both lookups search the inflated view directly, so they work before addView; initView
        // must run before any setCurrentUser call, which writes to the views it finds.
        initAccountPopup();
        initView();
        
    	addView(view_account);    	
	}
	
    public void setData(ArrayList<User> list) {
        userlist = list;
        setAuto();
        setListView();
    }

	
    public void initAccountPopup() 
    {

        lv_account = (ListView) view_account.findViewById(RTools.getId(
                context, "lv_account"));
    }
    
	public void setAuto()
	{
        // An empty or missing list leaves currentUser and the views as they were.
        if(userlist == null || userlist.size() == 0)
        {
            return;
        }
		User currentUser = null;
		// Example: lastId "42" with ids ["7","42"] selects the second user; an empty lastId, or
		// one absent from the list, selects the first.
		String lastId = NGameDefinition.getLastAccountId(context);
		boolean isLastExist=false;
		if(!TextUtils.isEmpty(lastId))
		{
			for (User user : userlist) 
			{
				if (lastId.equals(user.getId())) 
				{
					currentUser=user;
					isLastExist=true;
					break;
				}
			}
			if(!isLastExist)
			{
				currentUser=userlist.get(0);
			}	
		}else
		{
			currentUser=userlist.get(0);
		}
		setCurrentUser(currentUser);
	}
	
    public void setListView()
    {

        // A fresh adapter is built on each call, replacing any earlier one along with its
        // listeners.
        mAdapter = new AccountAdapter(context, userlist);
        lv_account.setAdapter(mAdapter);
        lv_account.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                User user = mAdapter.getItem(position);
                setCurrentUser(user);
                // The list is open whenever a row can be tapped, so this toggle collapses it after
                // a pick.
                showAccountPop();
            }
        });
        
        mAdapter.setAccountDeleteListener(new AccountDeleteListener() {
			
			@Override
			public void onChange() 
			{
				// Reads back the adapter's list after a deletion and makes its first entry
				// current, whichever account was deleted.
				userlist=mAdapter.getAccountList();
				setCurrentUser(userlist.get(0));
			}

			@Override
			public void onNull() 
			{
				userlist=mAdapter.getAccountList();
				mAccountDeleteListener.onNull();				
			}
		});
    }
    
    public void setCurrentUser(User user)
    {
        currentUser=user;
        LogUtil.d(TAG,"CurrentUser ID："+currentUser.getId()+user.getAccount());
        // Type 0 shows the localized guest label instead of the account string; every type picks
        // its icon through BaseTools.getAccountIcon.
        if(user.getAccountType()==0)
        	tv_account_name.setText(context.getResources().getString(RTools.getString(context, "com_weldavel_guest")));
        else
        	tv_account_name.setText(user.getAccount());
        iv_account_icon.setImageResource(BaseTools.getAccountIcon(context, user.getAccountType()));
    }
	
    public User getCurrentUser()
    {
    	return currentUser;
    }
    
	private void initView() 
	{
		iv_account_icon = (ImageView) view_account.findViewById(RTools.getId(
				context, "iv_account_icon"));
		tv_account_name = (TextView) view_account.findViewById(RTools.getId(
				context, "tv_account_name"));
		btn_account_more = (ImageView) view_account.findViewById(RTools.getId(
				context, "btn_account_more"));		
		
		btn_account_more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
		       showAccountPop();
		       LogUtil.d(TAG, "onClick");
			}
		});
	}
	
	public void  showAccountPop()
	{
        // GONE means collapsed: expanding shows the up arrow, collapsing shows the down arrow.
        if (lv_account.getVisibility() == View.GONE) {
            lv_account.setVisibility(View.VISIBLE);
            btn_account_more.setImageResource(RTools.getDrawable(
                    context, "com_weldavel_account_choice_arrow_up"));
        } else {
            lv_account.setVisibility(View.GONE);
            btn_account_more.setImageResource(RTools.getDrawable(
                    context, "com_weldavel_account_choice_arrow_down"));
        }
	}
	
	public void setAccountDeleteListener(AccountDeleteListener listener)
	{
		this.mAccountDeleteListener=listener;
	}
}
