/*
 * Collects top-up parameters on a form and passes them to RechargeDialog.recharge when the submit
 * button is pressed. onCreate inflates the layout, then initView looks up the widgets and wires
 * the button, initData pre-fills the text fields, and initSpinner fills the account-type spinner
 * through the inner TypeAdapter. The text fields are read only at click time, but usertype is kept
 * in a field that the spinner's selection listener updates. So the values sent are the current
 * text plus the last selected type.
 */
package com.weldavel.game321sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.tools.RTools;
import com.weldavel.game321sdk.view.RechargeDialog;

public class TopupParamActivity extends Activity{

    public EditText edt_topup_param_appid;
    public EditText edt_topup_param_userid;
    public EditText edt_topup_param_sid;
    public EditText edt_topup_param_username;
    public Spinner spinner_topup_param_usertype;
    private Button btn_submit;

    /**
     * Snapshot of the form, overwritten from the text fields on each submit click or getParam
     * call; usertype is written only by the spinner listener.
     */
    public String appid;
    public String userid;
    public String sid;
    public String username;
    public String usertype;
    
    TypeAdapter mTypeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RTools.getLayout(getApplicationContext(),"com_weldavel_activity_topup_param"));
        // initView must run first, because initData and initSpinner use the widget fields it
        // assigns and would throw a NullPointerException if called earlier.
        initView();
        initData();
        initSpinner();
    }
    
    private void initData(){
    	// The app id comes from NGameDefinition for this context; the other three fields get fixed
    	// sample values that the user can edit before submitting.
    	edt_topup_param_appid.setText(NGameDefinition.getNGameAppID(getApplicationContext()));
    	edt_topup_param_username.setText("testuser");
    	edt_topup_param_userid.setText("53865");
    	edt_topup_param_sid.setText("1");
    }

    private void initView(){
        edt_topup_param_appid = (EditText)findViewById(RTools.getId(getApplicationContext(),"edt_topup_param_appid"));
        edt_topup_param_userid = (EditText)findViewById(RTools.getId(getApplicationContext(),"edt_topup_param_userid"));
        edt_topup_param_sid = (EditText)findViewById(RTools.getId(getApplicationContext(),"edt_topup_param_sid"));
        edt_topup_param_username = (EditText)findViewById(RTools.getId(getApplicationContext(),"edt_topup_param_username"));
        spinner_topup_param_usertype = (Spinner)findViewById(RTools.getId(getApplicationContext(),"spinner_topup_param_usertype"));

        btn_submit = (Button)findViewById(RTools.getId(getApplicationContext(),"btn_submit"));
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appid = edt_topup_param_appid.getText().toString();
                userid = edt_topup_param_userid.getText().toString();
                username = edt_topup_param_username.getText().toString();
                sid = edt_topup_param_sid.getText().toString();
                // usertype is not read from the widget here; it holds whatever the spinner
                // listener last stored, or null if no selection event has fired yet.
                LogUtil.d("TopupParamActivity", "appid = " + appid + ", userid = " + userid + ", username = " + username + ", sid = " + sid + ", usertype = " + usertype);
                RechargeDialog.recharge(TopupParamActivity.this, appid, userid, sid, username, usertype);
            }
        });
    }
    

	public void initSpinner(){
        spinner_topup_param_usertype.setPrompt("请选择帐号类型：");
        String[] types = {"ngames","facebook","google"};
        mTypeAdapter = new TypeAdapter(types);
        spinner_topup_param_usertype.setAdapter(mTypeAdapter);
        spinner_topup_param_usertype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the label at the selected index, for example position 1 gives "facebook".
				usertype = mTypeAdapter.getItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        spinner_topup_param_usertype.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes the four text-backed fields the same way the submit handler does, leaving usertype
     * untouched.
     */
    public void getParam(){
        appid = edt_topup_param_appid.getText().toString();
        userid = edt_topup_param_userid.getText().toString();
        username = edt_topup_param_username.getText().toString();
        sid = edt_topup_param_sid.getText().toString();
    }
    
    /**
     * Backs the spinner with a fixed string array; item ids equal positions, and getItem returns
     * the label itself so the listener can store it directly.
     */
    public class TypeAdapter extends BaseAdapter{
    	String[] strs;
    	public TypeAdapter(String[] strs){
    		this.strs = strs;
    	}
		
		@Override
		public int getCount() {
			return strs.length;
		}

		@Override
		public String getItem(int position) {
			return strs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call rather than reusing convertView, and its text
			// color is set to black explicitly.
			convertView = LayoutInflater.from(getApplicationContext()).inflate(android.R.layout.simple_list_item_1, null);
			TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
			tv.setText(strs[position]);
			tv.setTextColor(Color.BLACK);
			return convertView;
		}
    }
}
