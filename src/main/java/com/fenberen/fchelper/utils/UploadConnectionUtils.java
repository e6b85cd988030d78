/*
 * Uploads one local file to the server in chunks of at most 256000 bytes, running as a thread that
 * UploadManager schedules. upload records the task and pushes the thread to the manager, which
 * calls start. run then sends chunks one after another through upLoadFile, and rangepos moves
 * forward by the chunk size each time the server reports status 1. Each chunk's reply, and any
 * failure, is posted to the caller's Handler as a DID_START, DID_SUCCEED or DID_ERROR message.
 * When another thread sets taskflag to DID_SUCCEED, the loop stops before its next chunk; this is
 * how UploadManager pauses a task.
 */
package com.fenberen.fchelper.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class UploadConnectionUtils extends Thread{
	private static final String TAG = UploadConnectionUtils.class.getSimpleName();
	private static String url="http://upload-server.example/fcAssistant/index.php/common/upload";
	private Handler handler;
	private String filetype;
	/**
	 * Byte offset of the next chunk to send. It starts at the value passed to upload, so an
	 * interrupted upload can resume from there.
	 */
	private long rangepos;
	private String localfilepath;
	private String remotefilename = "";
	private String posttype = "form";
	private static int MaxChunkSize = 256000;
	private long filesize;
	private String token,uid;
	
	public static final int DID_START=0;
	public static final int DID_ERROR=1;
	public static final int DID_SUCCEED=2;

	public String taskid;
	
	/**
	 * Set by UploadManager, where DID_SUCCEED means paused, not finished. run reads it before each
	 * chunk.
	 */
	public int taskflag=0;
	
	private HttpClient httpClient;
	
	public UploadConnectionUtils(Handler _handler){
		handler = _handler;
		// Token and uid are read once, when the object is built, and are sent with every chunk.
		token = MyApplication.getInstance().getToken();
		uid = MyApplication.getInstance().getUid();
	}
	
	public void upload(String taskid,String filetype,long rangepos,String localfilepath,String remotefilename){
		Log.d(TAG, "taskid:"+taskid+" ,filetype:"+filetype+" ,rangepos:"+rangepos+" ,localfilepath:"+localfilepath+" ,remotefilename:"+remotefilename);
		this.taskid = taskid;
		this.filetype = filetype;
		this.rangepos = rangepos;
		this.localfilepath = localfilepath;
		this.remotefilename = remotefilename;
		
		// Does not start the thread. The manager starts it once fewer than MAX_CONNECTIONS uploads
		// are active.
		UploadManager.getInstance().push(this);
	}
	
	public void run() {
		handler.sendMessage(Message.obtain(handler, DID_START));
		// 0: 上传中  1: 已暂停  2: 上传完成  3: 上传失败
		int rflag = 0;
		while(rflag==0){
			try{
				// The flag is checked only between chunks, so a pause takes effect after the chunk
				// in flight. rflag 1 ends the loop without calling didComplete.
				if(taskflag==UploadConnectionUtils.DID_SUCCEED){
					rflag = 1;
					continue;
				}
				File file = new File(this.localfilepath);
				filesize = file.length();
				long sent = this.rangepos;
				upLoadFile(file);
				// Example: a 600000-byte file sent from rangepos 0 moves to 256000, then 512000,
				// then 600000, and the third pass sets rflag 2.
				if(this.rangepos >= this.filesize){
					rflag = 2;
				}else if(this.rangepos == sent){
					// 服务器未接收该分块：本次上传失败，不再重发同一分块
					throw new Exception("part refused");
				}
			}catch(Exception e){
				// Any exception, including a chunk that did not advance, is posted as a
				// DID_SUCCEED message with a built JSON body: code 200 and status 0, plus the
				// current taskid, rangepos and filesize.
				Message message = handler.obtainMessage();
				message.what = DID_SUCCEED;
				String rstr = "{\"code\":200,\"msg\":{\"status\":0,\"desc\":\"Upload fail\",\"data\":{\"filename\":\"\",\"res_url\":\"\",\"status\":0,\"taskid\":"+taskid+",\"rangepos\":"+rangepos+",\"filesize\":"+filesize+"}},\"detail\":\"\"}";
				// Socket errors and timeouts change only the desc text.
				if(e instanceof SocketException || e instanceof SocketTimeoutException){
					rstr = "{\"code\":200,\"msg\":{\"status\":0,\"desc\":\"Upload fail timeout\",\"data\":{\"filename\":\"\",\"res_url\":\"\",\"status\":0,\"taskid\":" +
							""+taskid+",\"rangepos\":"+rangepos+",\"filesize\":"+filesize+"}},\"detail\":\"\"}";
				}
				HttpRespContent hrc = new HttpRespContent(rstr, "common/upload");
				message.obj = hrc;
				handler.sendMessage(message);
				// rflag 3 ends the loop without calling didComplete, so this thread stays in
				// UploadManager's active list.
				rflag = 3;
			}
			
		}
		
		// Only a file sent in full frees its manager slot and lets the next queued upload start.
		if(rflag==2){
			UploadManager.getInstance().didComplete(this);
		}
	}

	/**
	 * Android上传文件的下一个分块到服务器
	 * 
	 * @param file
	 *            需要上传的文件
	 */
	private void upLoadFile(File file) throws Exception {
		// Bytes left after rangepos, capped at MaxChunkSize. For example, 600000 bytes at rangepos
		// 512000 gives 88000.
		long len = file.length()-rangepos;
		
		int flen=0;
		if(len>=MaxChunkSize){
			len = MaxChunkSize;
		}
		flen = (int) len;
		
		// A TreeMap sends the form fields in key order.
		Map<String,String> pmaps = new TreeMap<String,String>();
		pmaps.put("token", token);
		pmaps.put("uid", uid);
		pmaps.put("filetype", filetype);
		pmaps.put("filesize", String.valueOf(filesize));
		pmaps.put("rangepos", String.valueOf(rangepos));
		pmaps.put("op", "1");
		pmaps.put("posttype", posttype);
		pmaps.put("remotefilename", remotefilename);	
		pmaps.put("localfilepath", localfilepath);
		
		
		httpClient = null;
		HttpPost httpPost = null;
		HttpResponse response;
		// A new client is built for every chunk and shut down at the end of this method.
		httpClient = new DefaultHttpClient();
		httpPost = new HttpPost(url);
		httpClient.getParams().setParameter(  
			    CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1); // 设置http版本号
		httpClient.getParams().setParameter(  
			    CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8); // 设置字符编码
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);//设置连接超时时间 
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000); //设置请求超时时间 
		RandomAccessFile raf = new RandomAccessFile(file, "r");  
		
		// Only the current chunk is read into memory.
		raf.seek(rangepos);
		// 往服务器端写数据 
		byte[] buf = new byte[flen];
		raf.read(buf);
		raf.close();
		MultipartEntity reqEntity = new MultipartEntity();  
		// The local path is sent as the filename of the file part.
		ByteArrayBody content = new ByteArrayBody(buf, localfilepath);  
        reqEntity.addPart("file", content);  
		
		if (pmaps != null) {
			Iterator<String> iter = pmaps.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String val = pmaps.get(key);
				reqEntity.addPart(key, new StringBody(val));
				// The token value is masked in the console output.
				System.out.println(key+"----"+("token".equals(key) ? "***" : val));
			}
		}
		
		httpPost.setEntity(reqEntity);  
		response = httpClient.execute(httpPost);
		Message message = handler.obtainMessage();
		// A non-200 HTTP status posts DID_ERROR with no obj and leaves rangepos unchanged, so run
		// then throws part refused.
		if (response.getStatusLine().getStatusCode() == 200) {
			InputStream iis = response.getEntity().getContent();
			String responseData = "";
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(iis, "utf-8"));
			StringBuffer strBuffer = new StringBuffer();
			String line = null;
			while ((line = reader.readLine()) != null) {
				strBuffer.append(line);
			}
			if (reader != null) {
				reader.close();
			}
			responseData = strBuffer.toString();
			Log.d(TAG, "upLoadFile,upload result:"+responseData);
			// A 200 status is always posted as DID_SUCCEED. Only status "1" in msg.data moves
			// rangepos forward.
			message.what = DID_SUCCEED;
			JSONObject jObject = new JSONObject((responseData == null ? "" : responseData.trim()));
			Log.d("UploadConnectionUtils", "upLoadFile response code=" + jObject.getString("code"));
			if (null != jObject && "200".equals(jObject.getString("code"))) {
				JSONObject msgObject = jObject.getJSONObject("msg");
				if (null != msgObject) {
					JSONObject dataJson = msgObject.getJSONObject("data");
					if(null != dataJson){
						String status = dataJson.getString("status");
						if(null !=  status && status.equals("1")){
							// Moves forward by the bytes just sent and adds task progress to the
							// data object, so the handler can report it.
							rangepos += (len);
							dataJson.put("taskid", taskid);
							dataJson.put("rangepos", rangepos);
							dataJson.put("filesize", filesize);
							responseData = jObject.toString();
						}
					}
				}
			}
			HttpRespContent hrc = new HttpRespContent(responseData,"common/upload");
			message.obj = hrc;
		} else {
			message.what = DID_ERROR;
		}
		handler.sendMessage(message);
		httpClient.getConnectionManager().shutdown();
	}

}
