/*
 * Schedules upload threads so that at most MAX_CONNECTIONS run at once, while the rest wait in a
 * queue. push queues a thread, and startNext starts the first queued task whose taskflag is not
 * DID_SUCCEED. didComplete frees a slot and starts the next task. pause and restart change
 * taskflag, which both this class and the running thread read to skip or stop a task. Every
 * element must be an UploadConnectionUtils, since startNext, pause and restart cast to it.
 */
package com.fenberen.fchelper.utils;

import java.util.ArrayList;

public class UploadManager{

	public static final int MAX_CONNECTIONS = 5;
	private ArrayList<Thread> active = new ArrayList<Thread>();
    private ArrayList<Thread> queue = new ArrayList<Thread>();
    
	private static UploadManager instance=null;
	public static UploadManager getInstance(){
		if(instance==null){
			instance = new UploadManager();
		}
		return instance;
	}
	
    public void push(Thread runnable) {
        queue.add(runnable);
      
        if (active.size() < MAX_CONNECTIONS) {
            startNext();
        }
    }
    
    private void startNext() {
        if (!queue.isEmpty() && active.size() < MAX_CONNECTIONS) {
        	// Starts at most one thread per call, because setting i to queue.size() ends the loop
        	// after the first start.
        	for(int i=0;i<queue.size();i++){
        		UploadConnectionUtils next = (UploadConnectionUtils) queue.get(i);
        		if(next.taskflag!=UploadConnectionUtils.DID_SUCCEED){
        			  // Taken out of the queue before starting, because a Thread can be started
        			  // only once.
        			  queue.remove(i);
        			  active.add(next);
       
        			  next.start();
        			  i = queue.size();
        		}
        	}
      
        }
    }
    
    public void didComplete(Thread runnable) {
    	active.remove(runnable);
        startNext();
    }
    
    /**
     * 暂停上传任务，将任务标识位设为上传成功，使其不再被启动。
     * @param taskid
     */
    public synchronized void pause(String taskid){
    	if(active.isEmpty() || taskid==null)
    		return;
    	for(int i=0;i<active.size();i++){
    		UploadConnectionUtils t = (UploadConnectionUtils)active.get(i);
    		if(t.taskid.equals(taskid)){
    			// Taking the task out of active frees its slot, but the thread keeps running until
    			// it checks the flag between chunks.
    			active.remove(i);
    			t.taskflag = UploadConnectionUtils.DID_SUCCEED;
    		}
    	}
    	for(int i=0;i<queue.size();i++){
    		UploadConnectionUtils t = (UploadConnectionUtils)queue.get(i);
    		if(t.taskid.equals(taskid)){
    			t.taskflag = UploadConnectionUtils.DID_SUCCEED;
    		}
    	}
    	startNext();
    }
    
    public synchronized void restart(String taskid){
    	if(queue.isEmpty() || taskid==null)
    		return;
    	for(int i=0;i<queue.size();i++){
    		UploadConnectionUtils t = (UploadConnectionUtils)queue.get(i);
    		if(t.taskid.equals(taskid)){
    			// A paused task still in the queue becomes eligible for startNext again. Only
    			// queued tasks are affected.
    			t.taskflag = UploadConnectionUtils.DID_START;
    			queue.set(i, t);
    		}
    	}
    	startNext();
    }
}
