/*
 * Keeps one shared list of upload tasks for the current user, loaded from FileUploadDao, and keeps
 * each task's status and range position in step between memory and the database. Uploads are
 * started through WebServiceAPI.apiCommonUpload, and every request sends its replies to the one
 * handler built in the constructor. A progress reply moves a task's rangepos forward. A reply
 * whose res_url contains "http" marks the task finished and registers the file through the
 * matching addItem call. Pausing, stopping and deleting release the transfer through
 * UploadManager.pause, keyed by task id.
 */
package com.fenberen.fchelper.activity.upload;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fenberen.fchelper.bean.FileUploadModel;
import com.fenberen.fchelper.bean.FileUploadResponseModel;
import com.fenberen.fchelper.db.FileUploadDao;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.JsonParser;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.utils.UploadHttpHandler;
import com.fenberen.fchelper.utils.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UploadUtils {

	/**
	 * Built on the first getInstance call and reused after that, so the context given to later
	 * calls is ignored.
	 */
	private static UploadUtils instance = null;

	/**
	 * Newest task first, because inserts add at index 0; construction and refresh replace a null
	 * query result with an empty list.
	 */
	private List<FileUploadModel> mUploadList = null;
	private Context mContext = null;
	/**
	 * Shared callback for every request this class sends: chunk uploads, thumbnail uploads and the
	 * addItem registrations.
	 */
	private Handler mHandler = null;

	private UploadUtils(Context context) {
		mContext = context;
		mHandler = new UploadHttpHandler(mContext) {

			@Override
			protected void succeed(String command, JSONObject object) {
				super.succeed(command, object);

				if (command == "common/upload") {
					FileUploadResponseModel model = JsonParser.getInstance()
							.getBigFileUploadResponse(object);
					// A desc containing "fail" ends this attempt: a timeout resumes from the
					// stored rangepos, and any other failure marks the task failed (a task no
					// longer uploading keeps its state).
					if (model.getDesc() != null
							&& model.getDesc().contains("fail")) {
						if (model.getDesc().contains("timeout")) {
							restart(model.getTaskid());
						} else {
							stop(model.getTaskid());
						}
					} else {
						if (model.getTaskid() != null) {
							// Thumbnail replies carry the task id insertVideo sent, "thumb" plus
							// the video's id, so removing the prefix finds the video (for example
							// "thumb12" gives "12"). The thumbnail's remote URL then replaces the
							// local path in subtitle, where addResToCate's video branch looks for
							// it.
							if (model.getTaskid().contains("thumb")) {
								String key = model.getTaskid().replace("thumb",
										"");
								if (key != null && key.length() > 0) {
									FileUploadDao dao = new FileUploadDao(
											mContext);
									if (mUploadList != null) {
										for (FileUploadModel upload : mUploadList) {
											if (upload.getTaskid()
													.equals(key)) {
												upload.setSubtitle(model
														.getRes_url());
												dao.updateThumbUrl(
														upload.getTaskid(),
														model.getRes_url());
												break;
											}
										}
									}
									dao.close();
								}
							} else {
								// Any other reply is progress or completion for a main task.
								update(model);
							}
						}
					}
				}
				// 添加接口的回调
				else if (command == "music/addItem") {
					// Only status "1000" is logged as success; other statuses get only the base
					// handler's processing.
					if ("1000".equals(JsonParser.getInstance()
							.getStatusCodeInfo(object).getStatus())) {
						Log.d("UploadListFragment", "Add Success");
					}
				} else if (command == "photo/addItem") {
					if ("1000".equals(JsonParser.getInstance()
							.getStatusCodeInfo(object).getStatus())) {
						Log.d("UploadListFragment", "Add Success");
					}
				} else if (command == "video/addItem") {
					if ("1000".equals(JsonParser.getInstance()
							.getStatusCodeInfo(object).getStatus())) {
						Log.d("UploadListFragment", "Add Success");
					}
				}
			}

			@Override
			protected void failed(String command, JSONObject object) {
				super.failed(command, object);
				// Code 40: the account logged in elsewhere, so the uploads pause, as on any other
				// request.
				if ("40".equals(object.optString("code"))) {
					stopAll();
				}
			}
		};
		FileUploadDao dao = new FileUploadDao(mContext);
		// Only tasks of the uid that is logged in at construction time are loaded.
		mUploadList = dao.queryAll(MyApplication.getInstance().getUid());
		if (mUploadList == null) {
			mUploadList = new ArrayList<FileUploadModel>();
		}
	}

	public static UploadUtils getInstance(Context context) {
		if (instance == null)
			instance = new UploadUtils(context.getApplicationContext());
		return instance;
	}

	/**
	 * Replaces the list with new objects read from the database. Models a caller held from before
	 * are no longer updated by progress replies, which look tasks up only in the current list.
	 */
	public void refresh() {
		FileUploadDao dao = new FileUploadDao(mContext);
		mUploadList = dao.queryAll(MyApplication.getInstance().getUid());
		if (mUploadList == null) {
			mUploadList = new ArrayList<FileUploadModel>();
		}
	}

	public List<FileUploadModel> getUploadList() {
		return mUploadList;
	}

	/**
	 * Returns a new list, which is empty when nothing matches; tasks with a null file type never
	 * match.
	 */
	public List<FileUploadModel> getUploadList(String fileType) {
		List<FileUploadModel> models = new ArrayList<FileUploadModel>();
		if (mUploadList != null) {
			for (FileUploadModel model : mUploadList) {
				if (model.getFiletype() != null
						&& model.getFiletype().equals(fileType)) {
					models.add(model);
				}
			}
		}
		return models;
	}

	/**
	 * The database assigns the task id, which is read back and set on the model before the upload
	 * starts so that replies can be matched to it. If no key comes back, the model is neither
	 * listed nor uploaded. rangepos must be a decimal string, or Long.parseLong throws.
	 */
	public boolean insert(FileUploadModel model) {
		FileUploadDao dao = new FileUploadDao(mContext);
		dao.insert(model);
		String key = dao.queryPrimaryKey(model);
		dao.close();
		boolean isSuccess = false;
		if (key != null) {
			model.setTaskid(key);
			isSuccess = true;
		}
		if (isSuccess) {
			mUploadList.add(0, model);
			new WebServiceAPI(mContext).apiCommonUpload(mHandler,
					model.getTaskid(), model.getFiletype(),
					Long.parseLong(model.getRangepos()),
					model.getRemotefilename(), model.getLocalfilepath());
		}
		return isSuccess;
	}

	/**
	 * The status is set to "uploading" before sending, because restart and stop act only on tasks
	 * in that state.
	 */
	public void start(FileUploadModel model) {
		FileUploadDao dao = new FileUploadDao(mContext);
		model.setUpload_status("uploading");
		dao.update(model, "uploading");
		dao.close();
		new WebServiceAPI(mContext).apiCommonUpload(mHandler,
				model.getTaskid(), model.getFiletype(),
				Long.parseLong(model.getRangepos()),
				model.getRemotefilename(), model.getLocalfilepath());
	}

	/**
	 * The paused state is saved before the transfer is released, so a later start resumes from the
	 * stored rangepos.
	 */
	public void pause(FileUploadModel model) {
		FileUploadDao dao = new FileUploadDao(mContext);
		model.setUpload_status("pause");
		dao.update(model, "pause");
		dao.close();
		UploadManager.getInstance().pause(model.getTaskid());
	}

	/**
	 * Finds the task by a linear search of the list. Nothing happens for a null task id.
	 */
	public void restart(String taskid) {
		FileUploadModel model = null;
		if (mUploadList != null && taskid != null) {
			for (FileUploadModel m : mUploadList) {
				if (m.getTaskid().equals(taskid)) {
					model = m;
					break;
				}
			}
			// Only a task still uploading is sent again; a paused one stays paused, and a thumbnail
			// (no task of its own) only gives up its slot.
			if (model != null && "uploading".equals(model.getUpload_status())) {
				UploadManager.getInstance().pause(taskid);
				// The resend starts at the rangepos that update last stored, not at zero.
				new WebServiceAPI(mContext).apiCommonUpload(mHandler,
						model.getTaskid(), model.getFiletype(),
						Long.parseLong(model.getRangepos()),
						model.getRemotefilename(), model.getLocalfilepath());
			} else {
				UploadManager.getInstance().pause(taskid);
			}
		}
	}

	public void stop(String taskid) {
		FileUploadModel model = null;
		if (mUploadList != null && taskid != null) {
			for (FileUploadModel m : mUploadList) {
				if (m.getTaskid().equals(taskid)) {
					model = m;
					break;
				}
			}
			// As in restart: a task no longer uploading keeps its state.
			if (model != null && "uploading".equals(model.getUpload_status())) {
				model.setUpload_status("fail");
				// The offset is reset, so starting a failed task again sends the whole file from
				// the beginning.
				model.setRangepos("0");
				FileUploadDao dao = new FileUploadDao(mContext);
				dao.update(model, "fail");
				dao.close();
				UploadManager.getInstance().pause(taskid);
			} else {
				UploadManager.getInstance().pause(taskid);
			}
		}
	}

	/**
	 * rangepos and res_url are always copied from the reply. Completion is detected only by "http"
	 * in res_url, so a reply with a null res_url just records progress.
	 */
	public void update(FileUploadResponseModel responseModel) {
		if (responseModel != null) {
			FileUploadDao dao = new FileUploadDao(mContext);
			if (mUploadList != null) {
				for (FileUploadModel model : mUploadList) {
					if (model.getTaskid().equals(responseModel.getTaskid())) {
						model.setRangepos(responseModel.getRangepos());
						model.setRes_url(responseModel.getRes_url());
						if (responseModel.getRes_url() != null
								&& responseModel.getRes_url().contains("http")) {
							model.setUpload_status("finish");
							addResToCate(model);
						}
						// Saves the task after addResToCate has been called, so the saved model
						// includes any finish status.
						dao.update(model);
						break;
					}
				}
			}
			dao.close();
		}
	}

	/**
	 * Only the map's values are used; the keys serve just to iterate. The database row is deleted
	 * even when the in-memory list is null.
	 */
	public void delete(Map<String, FileUploadModel> deleteMap) {
		if (deleteMap != null) {
			FileUploadDao dao = new FileUploadDao(mContext);
			Iterator<String> iter = deleteMap.keySet().iterator();
			while (iter.hasNext()) {
				FileUploadModel model = deleteMap.get(iter.next());
				if (mUploadList != null) {
					// A running transfer is released first, so no reply arrives for a task that is
					// being removed.
					if ("uploading".equals(model.getUpload_status())) {
						UploadManager.getInstance().pause(model.getTaskid());
					}
					mUploadList.remove(model);
				}
				dao.delete(model);
			}
			dao.close();
		}
	}

	public void stopAll() {
		if (mUploadList != null) {
			FileUploadDao dao = new FileUploadDao(mContext);
			for (FileUploadModel model : mUploadList) {
				if ("uploading".equals(model.getUpload_status())) {
					dao.update(model, "pause");
					// Goes through pause so that UploadManager also releases each running
					// transfer, not just the saved status.
					getInstance(mContext).pause(model);
				}
			}
			dao.close();
		}
	}

	/**
	 * Called once a task finishes. Task types other than music, photo and video are not
	 * registered. A photo is titled "file" followed by its task id.
	 */
	private void addResToCate(FileUploadModel model) {
		if ("music".equals(model.getFiletype())) {// 音乐
			new WebServiceAPI(mContext).apiMusicAdd(mHandler,
					model.getCateid(), model.getAppid(), model.getColumnid(),
					"", model.getTitle(), "", "", "", model.getRes_url(),
					"", model.getSubtitle());
		} else if ("photo".equals(model.getFiletype())) {// 照片
			new WebServiceAPI(mContext).apiPhotoAdd(mHandler, model.getCateid(),
					model.getAppid(), model.getColumnid(), "", "file"
							+ model.getTaskid(), "", "", model.getRes_url(), "");
		} else if ("video".equals(model.getFiletype())) {// 视频
			// The thumbnail is sent only once its "http:" URL has come back. If the video finishes
			// first, subtitle still holds the local path, and the video is registered without a
			// thumbnail.
			if (model != null && model.getSubtitle() != null
					&& model.getSubtitle().contains("http:")) {
				new WebServiceAPI(mContext).apiVideoAdd(mHandler,
						model.getCateid(), model.getAppid(),
						model.getColumnid(), "", model.getTitle(), " ", "",
						model.getSubtitle(), "1", model.getRes_url(), "3", "",
						"");
			} else {
				new WebServiceAPI(mContext).apiVideoAdd(mHandler,
						model.getCateid(), model.getAppid(),
						model.getColumnid(), "", model.getTitle(), " ", "", "",
						"", model.getRes_url(), "3", "", "");
			}
		}
	}

	/**
	 * Works like insert, but first uploads a non-empty local png thumbnail as a photo from offset
	 * 0, under the id "thumb" plus the task id.
	 */
	public boolean insertVideo(FileUploadModel item) {
		FileUploadDao dao = new FileUploadDao(mContext);
		dao.insert(item);
		String key = dao.queryPrimaryKey(item);
		dao.close();
		boolean isSuccess = false;
		if (key != null) {
			item.setTaskid(key);
			isSuccess = true;
		}
		if (isSuccess) {
			if (item.getSubtitle() != null
					&& item.getSubtitle().contains("png")) {
				File file = new File(item.getSubtitle());
				if (file.exists() && file.length() > 0) {
					new WebServiceAPI(mContext).apiCommonUpload(mHandler,
							"thumb" + item.getTaskid(), "photo", 0L, "",
							item.getSubtitle());
				}
			}
			mUploadList.add(0, item);
			new WebServiceAPI(mContext).apiCommonUpload(mHandler,
					item.getTaskid(), item.getFiletype(),
					Long.parseLong(item.getRangepos()),
					item.getRemotefilename(), item.getLocalfilepath());
		}
		return isSuccess;
	}

	/**
	 * Counts tasks that are paused or uploading; tasks marked "fail" or "finish" are excluded.
	 */
	public int getUploadingListSize() {
		int unfinishedCount = 0;
		if (mUploadList != null) {
			for (FileUploadModel upload : mUploadList) {
				if ("pause".equals(upload.getUpload_status())
						|| "uploading".equals(upload.getUpload_status())) {
					unfinishedCount++;
				}
			}
		}
		return unfinishedCount;
	}
}
