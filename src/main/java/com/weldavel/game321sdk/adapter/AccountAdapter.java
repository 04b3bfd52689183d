/*
 * Binds a list of stored User accounts to rows that show an icon, a name and a delete button.
 * Tapping a row's delete button removes that account from the list and from the database. The
 * adapter keeps the list reference passed to its constructor, so removals are visible to whoever
 * holds that list and through getAccountList. After each deletion, the registered
 * AccountDeleteListener is told whether any accounts remain.
 */
package com.weldavel.game321sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.inf.AccountDeleteListener;
import com.weldavel.game321sdk.tools.BaseTools;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.tools.RTools;

import java.util.ArrayList;

public class AccountAdapter extends BaseAdapter{
    ArrayList<User> userList;
    LayoutInflater inflater = null;
    Context context;

	public AccountDeleteListener mAccountDeleteListener;
    public void setAccountDeleteListener(AccountDeleteListener accountDeleteListener){
    	this.mAccountDeleteListener = accountDeleteListener;
    }
    
    public AccountAdapter(Context context, ArrayList<User> userList){
        this.context = context;
        this.userList = userList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return userList == null ? 0 : userList.size();
    }

    @Override
    public User getItem(int position) {
        return userList == null ? null : userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder v;
        if (convertView == null) {
            convertView = inflater.inflate(RTools.getLayout(context, "com_weldavel_list_account_item"), null);
            v = new ViewHolder();
            v.ll_account_more = (LinearLayout) convertView.findViewById(RTools.getId(context, "ll_account_more"));
            v.iv_account_icon = (ImageView) convertView.findViewById(RTools.getId(context, "iv_account_icon"));
            v.btn_account_del = (ImageView) convertView.findViewById(RTools.getId(context, "btn_account_del"));
            v.tv_account_name = (TextView) convertView.findViewById(RTools.getId(context, "tv_account_name"));
            convertView.setTag(v);
        } else {
            v = (ViewHolder) convertView.getTag();
        }
        // Recycled rows keep their earlier visibility, so both views are reset on every bind.
        v.ll_account_more.setVisibility(View.INVISIBLE);
        v.btn_account_del.setVisibility(View.VISIBLE);

        User user = getItem(position);
        int type = user.getAccountType();

        // Account type 0 is a guest account and shows a localized label instead of the account name
        if (type == 0) {
            v.tv_account_name.setText(context.getResources().getString(RTools.getString(context,"com_weldavel_guest")));
        } else {
            v.tv_account_name.setText(user.getAccount());
        }
        
        v.iv_account_icon.setImageResource(BaseTools.getAccountIcon(context, type));

        // A new listener captures this row's position; because onClick ends with
        // notifyDataSetChanged, the rows are rebound and their listeners get the shifted
        // positions.
        v.btn_account_del.setOnClickListener(new OnDeleteClick(position));

        return convertView;
    }

    class OnDeleteClick implements View.OnClickListener{
        int position;
        public OnDeleteClick(int position){
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            // The user is read before removal so its account name and type are still available for
            // the database delete.
            User user = getItem(position);
            userList.remove(position);
            DBTools.deleteAccount(context, user.getAccount(), user.getAccountType());
            // After the last entry is removed, every stored account is cleared and onNull is
            // reported; otherwise onChange is reported. setAccountDeleteListener must have been
            // called first, since the listener is used without a null check.
            if (userList == null || userList.size() == 0){
                DBTools.deleteAllAccount(context);
                mAccountDeleteListener.onNull();
            }else{
            	 mAccountDeleteListener.onChange();
            }
            notifyDataSetChanged();
        }
    }

    public ArrayList<User> getAccountList(){
        return userList;
    }

    /**
     * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    public class ViewHolder{
        LinearLayout ll_account_more;
        ImageView iv_account_icon;
        ImageView btn_account_del;
        TextView tv_account_name;
    }
}
