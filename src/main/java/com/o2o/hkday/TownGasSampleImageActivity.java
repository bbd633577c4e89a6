/*
 * Shows two sample images, loaded from the "urls" string array extra appended to Url.getMainUrl(),
 * with a cancel button that closes the screen. A background thread started from initLayout sleeps
 * DELAYTIME milliseconds and then sends a message to MyHandler, which slides the hint text away
 * with the slidetotop animation. The handler reaches the activity only through a WeakReference and
 * skips the animation once the activity has been collected.
 */
package com.o2o.hkday;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;

import java.lang.ref.WeakReference;

public class TownGasSampleImageActivity extends Activity implements Runnable {
	public Button cancel;
	public ImageView sample1;
	public ImageView sample2;
	String[] sampleUrls;
	/**
	 * Created during construction on the main thread, so its messages are handled there and may
	 * touch views.
	 */
	MyHandler handler = new MyHandler(this);
	/**
	 * Delay before the hint hides, in milliseconds: 3000 is three seconds.
	 */
	public int DELAYTIME = 3000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.towngas_sampleimg);
		sampleUrls = getIntent().getStringArrayExtra("urls");
		initLayout();
	}
	private void initLayout(){
		sample1 = (ImageView)findViewById(R.id.sample1);
		sample2 = (ImageView)findViewById(R.id.sample2);
		cancel = (Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TownGasSampleImageActivity.this.finish();
			}
		});
		// Runs this activity's run(), which starts the delay while the images are still loading.
		new Thread(this).start();
		// A missing array or one with fewer than two entries throws here; the error is only logged
		// and the images stay empty.
		try{
			AsynImageLoader.showImageAsyn(sample1, Url.getMainUrl()+sampleUrls[0]);
			AsynImageLoader.showImageAsyn(sample2, Url.getMainUrl()+sampleUrls[1]);
		}catch(Exception e){
			Log.e("TowngasImage", e.toString());
		}
		
	}
	
	private void disappearHint(){
		Animation slidetotop = AnimationUtils.loadAnimation(this, R.anim.slidetotop);
		findViewById(R.id.hinttext).startAnimation(slidetotop);
	}
	private static class MyHandler extends Handler{  
		
		/**
		 * Weak, so a pending message does not keep a closed activity alive.
		 */
		private WeakReference<TownGasSampleImageActivity> activityWeakReference;
		
		   
		   public MyHandler(TownGasSampleImageActivity activity){
			   activityWeakReference=new WeakReference<TownGasSampleImageActivity>(activity);
		   }
	       @Override  
	       public void handleMessage(Message msg){      


	    	   TownGasSampleImageActivity activity= activityWeakReference.get();
	    	// Null once the activity has been collected, in which case the message is ignored.
	    	if(activity!=null){
	    		activity.disappearHint();
	    	}
	    	   
	    	   

	       }  
	   }  

	@Override
	public void run() {
		try {  
            Thread.sleep(DELAYTIME);  
            handler.sendEmptyMessage(0);
        } catch (InterruptedException e) {  
            // When interrupted no message is sent and the hint stays visible.
            e.printStackTrace();  
        }  
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppApplication.showNotification(this);
	}
}
