/*
 * Lets the user pick a day and choose a bookable time slot for the location and doctor ids passed
 * in the launching intent. On creation a background thread loads today's schedule and hands it to
 * a static handler that holds the activity weakly. Each day picked on the calendar starts another
 * thread that fetches and parses that day's schedule and posts it to a fresh handler. Tapping an
 * available slot returns its start time and the static date to the caller with result code 200 and
 * closes the activity. Both threads write the shared message field, and the list shown is
 * whichever reservationSchedules was last assigned.
 */
package com.o2o.hkday;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.Jsonparse.JsonParseReservetime;
import com.o2o.hkday.adapter.ReservationItemAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.ReservationSchedule;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CalendarActivity extends BaseActivity {
    private ListView schedule;
    private ProgressBar progressBar;
    private TextView noreservation;
    private String locationid;
    private String doctorid;
    /**
     * Static so the handler class can set it; it holds the padded picked date or, until a day is
     * picked, the unpadded initial date.
     */
    public static String date;
    Message message;
    Handler handler;
    MyHandler initHandler=new MyHandler(this);
    private List<ReservationSchedule> reservationSchedules=new ArrayList<ReservationSchedule>();
    private List<ReservationSchedule> initSchedules;
    private String initDate;
    /**
     * Set on the first calendar pick, so a late initial result cannot overwrite the list for the
     * picked day.
     */
    private boolean dayPicked;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.calendar);
        this.disableActionBarItemReact();  
		ActionBar actionbar = getActionBar();
		// 回退按钮在左上角，点击会回到上一页面
        if (actionbar != null)
			actionbar.setDisplayHomeAsUpEnabled(true);
		RelativeLayout calendarpage=(RelativeLayout) findViewById(R.id.calendarpage);
		
		calendarpage.setPadding(0, (int)AppApplication.getPaddingtop(), 0, 0);
		CalendarView  calendar=(CalendarView) findViewById(R.id.calendarView1);
		calendar.setShowWeekNumber(false);
		
		schedule=(ListView) findViewById(R.id.schedule);
		noreservation=(TextView)findViewById(R.id.noreservation);
		schedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  
			 @Override  
		        public void onItemClick(AdapterView<?> parent, View view,  
		                int position, long id) { 
				// A slot is bookable only when its status string equals "true"; other slots just
				// show the error toast.
				if(reservationSchedules.get(position).getSatus().equals("true")){
			        Intent intent=new Intent();
			        intent.putExtra("time", reservationSchedules.get(position).getTimestart());
			        intent.putExtra("date", date);
					setResult(200, intent);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					finish();
					}
				else{
					Toast.makeText(CalendarActivity.this,
							getString(R.string.errordate), Toast.LENGTH_SHORT)
							.show();}
			}
		});
		
		progressBar=(ProgressBar) findViewById(R.id.progressBar1);
		//得到doctorid和locationid
		 Intent intent=getIntent();
		  // Assumes the intent carries extras; both ids are later appended to the schedule URL.
		  locationid=intent.getExtras().getString("locationid");
		  doctorid=intent.getExtras().getString("doctorid");
		    	  new Thread(initThread).start();
				calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener(){  
				     
				      @Override  
				      public void onSelectedDayChange(CalendarView view, int year, int month,  
				                     int dayofmonth) {
				    	  //now start thread
				    	  dayPicked=true;
				    	  progressBar.setVisibility(View.VISIBLE);
				    	  // CalendarView months are zero-based, so month 2 and day 5 become
				    	  // "-03-05".
				    	  DecimalFormat df = new DecimalFormat("00"); 
				    	  // now the url need have three parameters :date,locationid and doctorid
				    	  date =Integer.toString(year)+"-"+df.format(month+1)+"-"+df.format(dayofmonth);
				      
				    	  // A new handler is created on each pick, and the worker thread posts to
				    	  // whichever handler the field holds when it runs.
				    	  handler=new Handler(){
					    		@Override
					    		public void handleMessage(android.os.Message msg){
					    			super.handleMessage(msg);	  
					    			// Only the "success" marker means parsed data; any other
					    			// object is exception text shown in a toast.
					    			if(msg.obj=="success"){
					    				progressBar.setVisibility(View.INVISIBLE);
						    			// Both branches set a new adapter, so an empty day clears
						    			// the old rows as well as showing the no-reservation text.
						    			if(reservationSchedules.size()!=0){
						    				noreservation.setVisibility(View.INVISIBLE);
						    				
						    				ReservationItemAdapter adapter = new ReservationItemAdapter(CalendarActivity.this, reservationSchedules);
						    		    	
						    		    	schedule.setAdapter(adapter);
						    			}else{
						    				ReservationItemAdapter adapter = new ReservationItemAdapter(CalendarActivity.this, reservationSchedules);
						    				
						    		    	schedule.setAdapter(adapter);
						    			noreservation.setVisibility(View.VISIBLE);}
					    			}else{
					    				progressBar.setVisibility(View.INVISIBLE);
					    				Toast.makeText(CalendarActivity.this,
												msg.obj.toString(), Toast.LENGTH_SHORT)
												.show();
					    				
					    			}
					    		}
					    	};
				    	  new Thread(thread).start();
				      }	  
				});		  
}
	Runnable initThread=new Runnable(){
		@Override
		public void run(){
		Time t=new Time();
        t.setToNow();
		int year = t.year;
		// Time.month is zero-based; unlike the picker path, month and day are not zero-padded, so
		// March 5 gives "-3-5".
		int month = t.month+1;
		int day=t.monthDay;
		String today =Integer.toString(year)+"-"+String.valueOf(month)+"-"+String.valueOf(day);
		// A null response from getSchedule makes the parser fail, and the catch block reports that
		// as the error message.
		String values= getSchedule(today,locationid,doctorid);
		try {
			initSchedules=JsonParseReservetime.getListUserfromString(values);
			initDate=today;
			message=initHandler.obtainMessage();
			message.obj="inisuccess";
			message.setTarget(initHandler);
			initHandler.sendMessage(message);
		}catch(Exception e){
			e.printStackTrace();
			message=initHandler.obtainMessage();
			message.obj=e.toString();
			message.setTarget(initHandler);
			initHandler.sendMessage(message);
		}
	}
	};
	Runnable thread=new Runnable(){
		@Override
		public void run() {
			String values= getSchedule(date,locationid,doctorid);
			 try{
		    	   
		    	   // Replaces the list reference that the item click listener reads by position.
		    	   reservationSchedules=JsonParseReservetime.getListUserfromString(values); 
		    	   message=handler.obtainMessage();
		    	   message.obj="success";
		    	   message.setTarget(handler);
			       handler.sendMessage(message);
			   }catch (Exception e) {
				   e.printStackTrace();
					message=handler.obtainMessage();
			    	   message.obj=e.toString();
			    	   message.setTarget(handler);
				       handler.sendMessage(message);
			   }
		}
	};
	/**
	 * Appends the three values to the base schedule URL as LocCode, DoctorID and date; returns
	 * null if the request throws UnsupportedEncodingException.
	 */
	public String getSchedule(String date,String locationid,String doctorid){
		MyHttpClient myHttpClient=new MyHttpClient();
		String values = null;
		try {
			values=myHttpClient.executeReadRequest(Url.getReserveschedule()+"&LocCode="+locationid+"&DoctorID="+doctorid+"&date="+date);	
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return values;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
       	 finish();
       	 return true;
		}
        return super.onOptionsItemSelected(item);
	}
    
    @Override
    public void onTrimMemory(int level) {  
        super.onTrimMemory(level);  
        // Closes the screen once its UI is hidden and the app is in the background.
        if (level >= TRIM_MEMORY_UI_HIDDEN &&AppApplication.isBackground(this)) {  
            finish();  
        }  
    } 
    
    /**
     * Static with a weak reference, so a queued message does not keep a finished activity alive;
     * if it was collected, the message is dropped.
     */
    private static class MyHandler extends Handler{
		 private WeakReference<CalendarActivity> activityWeakReference;
		  public MyHandler(CalendarActivity activity){
			  activityWeakReference=new WeakReference<CalendarActivity>(activity);
		  }
		  @Override
		  public void handleMessage(Message msg) {
		   CalendarActivity resmaking = activityWeakReference.get();   
		   if (resmaking != null) {
			   if(msg.obj=="inisuccess"){
				   if(!resmaking.dayPicked){
				   // Sets the static date so that tapping one of today's slots returns today's
				   // date.
				   date=resmaking.initDate;
				   resmaking.reservationSchedules=resmaking.initSchedules;
				   resmaking.progressBar.setVisibility(View.INVISIBLE);
         			ReservationItemAdapter adapter = new ReservationItemAdapter(resmaking, resmaking.reservationSchedules);
         	    	
         	    	resmaking.schedule.setAdapter(adapter);
				   }
			   }else{ 
				   resmaking.progressBar.setVisibility(View.INVISIBLE);
	    			Toast.makeText(resmaking,
							msg.obj.toString(), Toast.LENGTH_SHORT)
							.show();
			   }
		   }
		  }
	}
   
}
