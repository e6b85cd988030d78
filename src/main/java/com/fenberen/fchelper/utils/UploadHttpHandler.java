/*
 * Receives the messages that UploadConnectionUtils posts, on the looper this handler was created
 * with, and turns them into calls to hooks that subclasses override. By default start, succeed,
 * failed, dlBitmap and otherHandleMessage do nothing. A DID_SUCCEED body with code "200" goes to
 * succeed. Any other code shows its msg field in a toast and goes to failed, and a body that is
 * not JSON shows a toast instead.
 */
package com.fenberen.fchelper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHttpHandler extends Handler{
	private Context context;
	public UploadHttpHandler(Context _context){
		super();
		this.context = _context;
	}
	public UploadHttpHandler(Context _context,boolean _showProgressDialog){
		super();
		this.context = _context;
	}
	protected void start(){
		
	}
	protected void succeed(String flag,JSONObject jObj){
		
	}
	protected void failed(String flag,JSONObject jObj){
		
	}
	protected void dlBitmap(String command,Bitmap bitmap){
		
	}
	protected void otherHandleMessage(Message msg){
		
	}
	@Override
	public void handleMessage(Message msg) {
		JSONObject jObject;
		switch(msg.what){
		case UploadConnectionUtils.DID_START:
			Log.d(context.getClass().getSimpleName(), "http connection start...");
			start();
			break;
		case UploadConnectionUtils.DID_ERROR:
			// UploadConnectionUtils posts DID_ERROR without an obj, so e is null for those
			// messages and only the toast appears.
			Exception e = (Exception)msg.obj;
			if(e!=null){
			   e.printStackTrace();
			   Log.e(context.getClass().getSimpleName(),"connection fail."+e.getMessage());
			}
			Toast.makeText(context, "connection fail,please check connection!", Toast.LENGTH_LONG).show();
			break;
		case UploadConnectionUtils.DID_SUCCEED:
			try {
				HttpRespContent hrc = (HttpRespContent)msg.obj;
				Log.d(context.getClass().getSimpleName(), "http connection return."+hrc.getCommand());
				// A reply carrying a bitmap and no text goes to dlBitmap and skips JSON parsing.
				if(hrc.getContent()==null && hrc.getBitmap() != null){
					dlBitmap(hrc.getCommand(), hrc.getBitmap());
					break;
				}
				String res = (String)hrc.getContent();
				Log.d(context.getClass().getSimpleName(), "http connection return."+res);
				jObject = new JSONObject((res==null ? "" : res.trim()));
				Log.d(context.getClass().getSimpleName(), "http response code="+jObject.getString("code"));
				// Upload failures from UploadConnectionUtils carry code 200 with status 0 in
				// msg.data, so they reach succeed and must be told apart there.
				if("200".equals(jObject.getString("code"))){
					succeed(hrc.getCommand(),jObject);
				}else{
					String fmsg = jObject.getString("msg");
					Toast.makeText(context,fmsg, Toast.LENGTH_LONG).show();
					failed(hrc.getCommand(),jObject);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				Toast.makeText(context, "Response data is not json data", Toast.LENGTH_LONG).show();
			}
			break;
		}
		// Runs after every message, including those already handled above.
		otherHandleMessage(msg);
	}
}
