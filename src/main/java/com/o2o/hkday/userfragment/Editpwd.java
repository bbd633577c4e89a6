/*
 * Runs a narrow dialog-style screen where a signed-in user changes their password. Clicking update
 * copies the three trimmed fields into shared string fields, checks them locally, shows a progress
 * dialog and starts ResetPwd. ResetPwd posts those fields to the edit-password URL off the main
 * thread, then dismisses the dialog and shows a toast. On success it closes the screen. On resume,
 * the screen either opens the pending notification screen or shows the app notification.
 */
package com.o2o.hkday.userfragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.NotificationActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.SharedPreferencesFactory;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Editpwd extends Activity{
	/**
	 * Created in onClick just before ResetPwd starts and dismissed by its onPostExecute, so the
	 * two must stay paired.
	 */
	ProgressDialog dialog;
	private EditText oldpwd;
	private EditText newpwd;
	private EditText confirm;
	/**
	 * These three are filled on the main thread before the task starts and then read by
	 * doInBackground.
	 */
	String oldstr;
	String newstr;
	String constr;
	
	public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	
	     this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	     this.setContentView(R.layout.editpwd);

	     this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	     WindowManager.LayoutParams lp = this.getWindow().getAttributes(); 
	     // The width overrides the MATCH_PARENT set above to 80% of the stored screen width; with
	     // a 1080-pixel screen the window is 864 pixels wide.
	     lp.width = (int) (AppApplication.SCREENwidth * 0.8);
	     this.getWindow().setAttributes(lp); 
	     
	     oldpwd=(EditText) this.findViewById(R.id.oldpwd);
	     newpwd=(EditText) this.findViewById(R.id.newpwd1);
	     confirm=(EditText) this.findViewById(R.id.newpwd2);
	     Button cancel=(Button) this.findViewById(R.id.button1);
	     Button update=(Button) this.findViewById(R.id.button2);  

	     cancel.setOnClickListener(new Clicklistener());
	     update.setOnClickListener(new Clicklistener());
	}	
	
		@Override
	    protected void onResume()
	    {
	    	super.onResume();

	    	// A notification counts as pending only when both the type and the content keys are
	    	// stored.
	    	if(SharedPreferencesFactory.hasString(this, "notificationType")
	    			&&SharedPreferencesFactory.hasString(this, "notificationContent")){
			    Intent intent = new Intent(this, NotificationActivity.class);
			    startActivity(intent);
	        }
	        else{
	        	AppApplication.showNotification(this);
	        }
	    }
	
	//进行异步任务resetpwd
	 public class ResetPwd extends AsyncTask<String, String, Integer>{
		 /**
		  * The request is sent in the background because MyHttpClient.executeRequest is a blocking
		  * call.
		  */
		 @Override
			protected Integer doInBackground(String...args) {
				List<NameValuePair> params = new ArrayList<NameValuePair>(); 
				params.add(new BasicNameValuePair("old_password", oldstr));  
				params.add(new BasicNameValuePair("new_password", newstr));  
				params.add(new BasicNameValuePair("confirm", constr));  
				MyHttpClient client=new MyHttpClient();
				String result=client.executeRequest(Url.getEditpwdUrl(), params);
				// 200 and 404 are local markers of whether the response text contains "Success",
				// not the server's HTTP status.
				if(result.contains("Success"))
					return 200;
				else
					return 404;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				dialog.dismiss();
				if(result==200){
					Toast.makeText(Editpwd.this,getString(R.string.changepwdsuccess),Toast.LENGTH_SHORT).show();
					Editpwd.this.finish();
				}
				else{
					Toast.makeText(Editpwd.this,getString(R.string.changepwdfailed),Toast.LENGTH_SHORT).show();
				}
			}		 
	 }
	 
	 class Clicklistener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				 // button1 is cancel and just closes the screen; button2 submits the change.
				 if(v.getId()==R.id.button1){
					 Editpwd.this.finish();
				 }else if(v.getId()==R.id.button2){
					 // Inputs are trimmed, so "  abcd " is sent as "abcd".
					 oldstr=oldpwd.getText().toString().trim();
					 newstr=newpwd.getText().toString().trim();
					 constr=confirm.getText().toString().trim();
					 if(check()){
						 dialog=ProgressDialog.show(Editpwd.this, "", getString(R.string.loading));
						 new ResetPwd().execute();
					 }
				 }
			}	
			
			public boolean check(){
				// Both new entries must be at least 4 characters after trimming, so "abc" is
				// rejected before any request; the old password gets no local check.
				if(newstr.length()<4||constr.length()<4){
					Toast.makeText(Editpwd.this,getString(R.string.checkpassword), Toast.LENGTH_SHORT).show();
					return false;
				}
				// Equal lengths are not enough: "abcd" against "abce" fails here and no request is
				// sent.
				if(!newstr.equals(constr)){
					Toast.makeText(Editpwd.this,getString(R.string.checkregister), Toast.LENGTH_SHORT).show();
					return false;
				}
				return true;
			}		
			
		}

}
