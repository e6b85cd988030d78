/*
 * Shows the upload records of one file type in a list and lets the user pause, resume or retry
 * each upload; in edit mode the user can also select records and remove them. Records come from
 * the UploadUtils singleton and go into UploadListAdapter, and clicks on rows and progress circles
 * come back through mOnclickListener. While the fragment is started, mRunnable and mHandler poll
 * the adapter: onStart posts the first tick after one second, each tick refreshes and reposts
 * itself two seconds later, and onStop removes the pending tick. setCanEdit and setSelectAll are
 * called from outside and set the delete button's visibility and label.
 */
package com.fenberen.fchelper.activity.upload;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.HomeUploadListFragment;
import com.fenberen.fchelper.adapter.UploadListAdapter;
import com.fenberen.fchelper.bean.FileUploadModel;
import com.fenberen.fchelper.view.CircleProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传列表
 */
public class UploadListFragment extends Fragment {

	private ListView mListView = null;
	private UploadListAdapter mAdapter = null;

	/**
	 * Read from the "filetype" argument in onCreateView, so the fragment must be created with
	 * arguments; it filters both the adapter and every reload.
	 */
	protected String mFileType = null;

	/**
	 * Handed to the adapter; the clicks it sends here are told apart by view id.
	 */
	public OnClickListener mOnclickListener = null;

	private Button mBtnDeleteSelect = null;
	private Handler mHandler = null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mFileType = getArguments().getString("filetype");
		View v = inflater.inflate(R.layout.fragment_upload_list, container, false);
		mListView = (ListView) v.findViewById(R.id.lv_upload_list);

		mAdapter = new UploadListAdapter(getActivity(), new ArrayList<FileUploadModel>(), mFileType);
		mListView.setAdapter(mAdapter);
		
		mOnclickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The clicked view's tag holds its record, and the status picks the action:
				// "pause" resumes and shows the pause icon, "uploading" pauses and shows the start
				// icon, "fail" restarts without changing the icon, and any other status only
				// refreshes the list.
				if(v.getId() == R.id.circleprogress){
					CircleProgress cir = (CircleProgress) v;
					FileUploadModel model = (FileUploadModel) v.getTag();
					
					if(model.getUpload_status().equals("pause"))
					{
						UploadUtils.getInstance(getActivity()).start(model);
						cir.setBackgroundResource(R.drawable.upload_pause);
						
					}else if(model.getUpload_status().equals("uploading"))
					{
						UploadUtils.getInstance(getActivity()).pause(model);
						cir.setBackgroundResource(R.drawable.upload_begin);
					}else if(model.getUpload_status().equals("fail"))
					{
						UploadUtils.getInstance(getActivity()).start(model);
					}
					mAdapter.notifyDataSetChanged();
				}else{
					// Row clicks toggle selection only when the tag is a FileUploadModel; the
					// button then reads "删除" at half alpha when nothing is selected, or for
					// example "删除(3)" in white when three records are selected.
					if(v.getId() == R.id.ll_item && v.getTag() instanceof FileUploadModel){
						FileUploadModel model = (FileUploadModel) v.getTag();
						mAdapter.setSelect(model);
						if(mAdapter.getSelectNum() == 0){
							mBtnDeleteSelect.setText("删除");
							mBtnDeleteSelect.setTextColor(Color.argb(128,255,255,255));
						}else{
							mBtnDeleteSelect.setText("删除("+mAdapter.getSelectNum()+")");
							mBtnDeleteSelect.setTextColor(Color.WHITE);
						}
					}
				}
				
			}
		};
		
		mAdapter.setOnClickListener(mOnclickListener);
		mBtnDeleteSelect = (Button) v.findViewById(R.id.btn_delete_select);
		mBtnDeleteSelect.setTextColor(Color.argb(128,255,255,255));
		mBtnDeleteSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// With nothing selected there is nothing to confirm, so no dialog is shown.
				if(mAdapter.getMap().size() == 0){
					return;
				}
				final AlertDialog alerDialog = new AlertDialog.Builder(getActivity()).create();	
				// The dialog is shown before its window content is replaced, because an
				// AlertDialog builds its own content when it is first shown.
				alerDialog.show();

				Window window = alerDialog.getWindow();
				window.setContentView(R.layout.alertdialog_view);
				window.setBackgroundDrawableResource(R.color.transparent);

				((TextView)(window.findViewById(R.id.tv_alertdialog_title))).setText("提示");
				((TextView)(window.findViewById(R.id.tv_alertdialog_content))).setText("仅移除上传记录，不删除已上传文件");				

				Button btnCancel = (Button) (window.findViewById(R.id.btn_alertdialog_cancel));
				Button btnEnsure = (Button) (window.findViewById(R.id.btn_alertdialog_ensure));					
				btnEnsure.setText("确定删除");
				btnCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						alerDialog.cancel();
					}
				});
				
				btnEnsure.setOnClickListener(new OnClickListener() {

                    @Override
					public void onClick(View v) {
						// Removes the selected records, reloads this type's list into the adapter
						// and tells the parent to leave edit mode; the cast requires this fragment
						// to sit inside HomeUploadListFragment.
						UploadUtils.getInstance(getActivity()).delete(mAdapter.getMap());
						List<FileUploadModel> list = UploadUtils.getInstance(getActivity()).getUploadList(mFileType);
						mAdapter.generateDataset(list,true);
						((HomeUploadListFragment)getParentFragment()).setCanEidt(false);
						alerDialog.cancel();
					}
				});
			}
		});

		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 1 is the only one handled: it refreshes the rows and then schedules the
				// next tick, so a single chain keeps running until onStop removes it.
				if(msg.what == 1){
					if(mAdapter != null){
						mAdapter.updateData();
						mHandler.postDelayed(mRunnable, 2000);
					}
				}
					
			}
		};
		
		return v;
	}
	
	
	Runnable mRunnable = new Runnable()
	{
	    @Override
	    public void run(){
	        if(mHandler!=null){
	        	mHandler.sendEmptyMessage(1);
	        }
	    }
	};
	
	@Override
	public void onStart() {
		super.onStart();
		// Reloads from UploadUtils each time the fragment starts, then begins the refresh chain
		// after 1000 ms.
		List<FileUploadModel> list = UploadUtils.getInstance(getActivity()).getUploadList(mFileType);
		mAdapter.generateDataset(list, true);
		mHandler.postDelayed(mRunnable, 1000);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Removing the pending tick stops polling while the fragment is not started.
		if(mRunnable!=null){
			mHandler.removeCallbacks(mRunnable);
		}
	}
	
	/**
	 * 设置编辑模式
	 * @param canEdit 是否是删除模式
	 */
	public void setCanEdit(boolean canEdit) {
		// Does nothing before onCreateView has built the adapter, which also covers
		// mBtnDeleteSelect because both are set there; turning edit mode on resets the label to
		// the dimmed "删除".
		if (mAdapter != null) {
			mAdapter.setCanEdit(canEdit);
			if (canEdit) {
				mBtnDeleteSelect.setVisibility(View.VISIBLE);
				mBtnDeleteSelect.setText("删除");
				mBtnDeleteSelect.setTextColor(Color.argb(128,255,255,255));
			} else {
				mBtnDeleteSelect.setVisibility(View.GONE);
			}
		}
	}

	/** 选中全部 */
	public void setSelectAll() {
		// After selecting all, the label follows the same count rule as a row click.
		if (mAdapter != null) {
			mAdapter.setSelectAll();
			if (mAdapter.getSelectNum() == 0) {
				mBtnDeleteSelect.setText("删除");
				mBtnDeleteSelect.setTextColor(Color.argb(128,255,255,255));
			} else {
				mBtnDeleteSelect.setText("删除(" + mAdapter.getSelectNum() + ")");
				mBtnDeleteSelect.setTextColor(Color.WHITE);
			}
		}
	}
}
