/*
 * Runs working() on a new background thread as soon as it is constructed, optionally with a
 * cancelable spinner dialog. Subclasses override working and call sendMessage with the outcome.
 * The handler then closes the dialog and calls workSucessed or workFailued. Cancelling the dialog
 * only clears workable, so the thread carries on but its result is ignored. The dialog appears
 * only once show() is called.
 */
package com.fenberen.fchelper.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberen.fchelper.R;

public class ProgressLoading{
	private ProgressDialog dialog;
	private Context context;
	private String message;
	private static final int FAILUE = 0;
	private static final int SUCCESSED = 1;
	private boolean workable = true;
	public ProgressLoading(Context context, String message, boolean show){
		this.context = context;
		this.message = message;
		if(show&&context!=null){
			dialog = new ProgressDialog(context);
			dialog.setMessage(message);
			dialog.setCancelable(true);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressView(context);
		}
		// The thread starts before any subclass constructor body finishes, so working() must not
		// rely on fields that body sets.
		workingThread();
	}
	public ProgressLoading(Context context, boolean show){
		this.context = context;
		this.message = context.getResources().getString(R.string.loading_message);
		if(show&&context!=null){
			dialog = new ProgressDialog(context);
			dialog.setCancelable(true);
			progressView(context);
		}

		workingThread();
	}
    private void progressView(Context context){
    	dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
    		@Override
			public void onCancel(DialogInterface dialog) {
    	        cancel();  // 确保日后剔除此dialog之前cancel掉工作流程  
			}
    	});
    }
    private void workingThread(){
        new Thread() {  
            public void run() {  
                working();  
            }  
        }.start();  
    }
    protected void working(){}
	protected void workSucessed(){}
	protected void workFailued(){
		Toast.makeText(context, "加载数据失败,请稍后再试！", Toast.LENGTH_LONG).show();
	}
    public void sendMessage(boolean suc){
    	if(suc)
    		handler.sendEmptyMessage(SUCCESSED);
    	else
    		handler.sendEmptyMessage(FAILUE);
    }
    /**
     * Initialized as a field, so it already exists when the constructor body starts the worker
     * thread. The no-argument Handler binds to the looper of the constructing thread.
     */
    private Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            if(workable){  
                if(dialog != null){  
                	dialog.dismiss();
                	dialog.cancel();
                }  
            	// FAILUE (0) runs workFailued, which shows a toast by default; SUCCESSED (1) runs
            	// workSucessed, which does nothing by default.
            	switch (msg.what) {
        		case FAILUE:
        			workFailued();
        			break;
        		case SUCCESSED:
        			workSucessed();
        			break;
        		}
            }  
        }  
    };
    private void cancel(){
    	workable = false;
    }
    public void show(){
    	if(dialog!=null){
    		dialog.show();
    		// Right after showing, the dialog's content is replaced by the load_text layout.
    		View load_text = LayoutInflater.from(context).inflate(R.layout.load_text, null);
    		dialog.setContentView(load_text);
    	}
    }
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		dialog.setMessage(message);
	}
	
	
	private void setDialogText(View v){  
		  if(v instanceof ViewGroup){  
		   ViewGroup p=(ViewGroup)v;  
		   int count=p.getChildCount();  
		   for(int i=0;i<count;i++){  
		    View nextChild=p.getChildAt(i);  
		    setDialogText(nextChild);  
		   }  
		  }else if(v instanceof TextView){  
		   System.out.println("======textview"+v.getId()+"==="+((TextView)v).getText());  
		  }  
		 }  
}
