/*
 * Turns a flat list of upload tasks into a sectioned list for a pinned-header list view, with one
 * header per status group followed by the tasks in that group. generateDataset builds the
 * flattened data list of Item rows, which getCount, getItem and getView read by position. setData
 * and updateData rebuild that list from a new list or from UploadUtils. Each row is drawn from one
 * shared layout by showing either its header part or its task part, with size, progress and a
 * status-dependent control. Edit-mode selection lives in a map keyed by task id and is cleared
 * whenever edit mode changes.
 */
package com.fenberen.fchelper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.upload.UploadUtils;
import com.fenberen.fchelper.bean.FileUploadModel;
import com.fenberen.fchelper.utils.AsyncLoadImage;
import com.fenberen.fchelper.utils.BitmapCache;
import com.fenberen.fchelper.utils.OnAsyncLoadImageCallBack;
import com.fenberen.fchelper.view.CircleProgress;
import com.fenberen.fchelper.view.PinnedSectionListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sections stay pinned because isItemViewTypePinned answers true for the SECTION view type.
 */
public class UploadListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	private Context context;

	/**
	 * Flattened rows, headers and tasks, in display order; every position the list view passes in
	 * indexes this list.
	 */
	private ArrayList<Item> data = new ArrayList<Item>();

	private List<FileUploadModel> orgList = null;

	/**
	 * Chooses the thumbnail style in getView ("music", "photo" or "video") and the list updateData
	 * fetches; getView calls equals on it, so it must not be null.
	 */
	private String mFileType = null;

	private AsyncLoadImage mAsyncLoadImage = null;

	private BitmapCache mBitmapCache;

	private boolean mCanEdit = false;

	/**
	 * Selected tasks keyed by task id, so a task can be selected at most once; created at the end
	 * of the constructor.
	 */
	private Map<String, FileUploadModel> mMap = null;

	/**
	 * Read only when a row view is first inflated in getViewHolder, so it must be set before the
	 * list builds its rows in order to reach them.
	 */
	private View.OnClickListener mOncClickListener = null;

	/**
	 * Sets a loaded bitmap only if the path passed back as the first extra param still equals the
	 * view's tag, so a recycled row that was rebound to another file keeps the image of its
	 * current file.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {

		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {

				String url = (String) params[0];
				if (url != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	};

	public void setOnClickListener(View.OnClickListener onClickListener) {
		mOncClickListener = onClickListener;
	}

	/**
	 * Toggles a task's selection by task id and redraws so the check marks update.
	 */
	public void setSelect(FileUploadModel model) {
		if (mMap.containsKey(model.getTaskid())) {
			mMap.remove(model.getTaskid());
		} else {
			mMap.put(model.getTaskid(), model);
		}
		notifyDataSetChanged();
	}

	/**
	 * Acts as a toggle: when every task row is selected it clears the selection, otherwise it
	 * selects all task rows and skips headers. With 3 tasks and 2 selected, the map ends with all
	 * 3; with 3 of 3 selected it ends empty.
	 */
	public void setSelectAll() {
		if (mMap.size() != getItemCount()) {
			mMap.clear();
			for (Item item : data) {
				if (item.type == Item.ITEM) {
					mMap.put(item.entry.getTaskid(), item.entry);
				}
			}
			notifyDataSetChanged();
		}else{
			mMap.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the adapter's own map, not a copy, so changes a caller makes change the selection
	 * that is shown.
	 */
	public Map<String, FileUploadModel> getMap() {
		return mMap;
	}

	public int getSelectNum() {
		return mMap.size();
	}

	/**
	 * Only a real change of mode clears the selection and redraws; setting the same value does
	 * nothing.
	 */
	public void setCanEdit(boolean canEidt) {
		if (mCanEdit != canEidt) {
			mCanEdit = canEidt;
			mMap.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * generateDataset touches only data here, so it can run before mMap and the image loaders
	 * exist; false skips the clear because data starts empty.
	 */
	public UploadListAdapter(Context context, List<FileUploadModel> list, String mFileType) {
		this.context = context;
		this.orgList = list;
		this.mFileType = mFileType;
		generateDataset(orgList, false);
		mBitmapCache = new BitmapCache();
		mAsyncLoadImage = new AsyncLoadImage(context);
		mMap = new HashMap<String, FileUploadModel>();
	}

	public void setData(List<FileUploadModel> list) {
		this.orgList = list;
		generateDataset(orgList, true);
	}

	/**
	 * Works in three passes: collect the distinct group statuses, put them into the fixed section
	 * order, then for each section append a header Item followed by every task of that group in
	 * list order. Example: statuses finish, pause, uploading, fail give the uploading header (0),
	 * the paused task (1), the uploading task (2), the fail header (3), its task (4), the finish
	 * header (5) and its task (6). Tasks whose status has no section are left out. With isNofity
	 * false, rows are appended to whatever data already holds.
	 */
	public void generateDataset(List<FileUploadModel> list, boolean isNofity) {
		if (isNofity) {
			data.clear();
			notifyDataSetChanged();
		}
		List<String> topTitles = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			if (!topTitles.contains(list.get(i).getUpload_status())) {
				// paused tasks are shown in the "uploading" section
				if ("pause".equals(list.get(i).getUpload_status())) {
					if(!topTitles.contains("uploading")){
						topTitles.add("uploading");
					}
				} else {
					topTitles.add(list.get(i).getUpload_status());
				}
			}
		}
		List<String> topTitlesSort = new ArrayList<String>();
		// Sections are emitted in the fixed order uploading, fail, finish, whatever order the
		// statuses first appeared in; any other status has no section.
		while (topTitles.size() > 0) {
			if (topTitles.contains("uploading")) {
				topTitlesSort.add("uploading");
				topTitles.remove("uploading");
			} else if (topTitles.contains("fail")) {
				topTitlesSort.add("fail");
				topTitles.remove("fail");
			} else if (topTitles.contains("finish")) {
				topTitlesSort.add("finish");
				topTitles.remove("finish");
			} else {
				// Reached only when none of the three known statuses remain, so each pass drops
				// one unknown status and the loop ends.
				topTitles.remove(0);
			}
		}
		topTitles = topTitlesSort;
		final int sectionsNumber = topTitles.size();

		prepareSections(sectionsNumber);

		int sectionPosition = 0, listPosition = 0;
		// sectionPosition counts headers only, while listPosition counts every row, so it matches
		// the row's index in data when data started empty.
		for (char i = 0; i < sectionsNumber; i++) {
			String tagName = topTitles.get(i);
			String name = null;
			// Only the three known statuses survive the sorting, so every header gets one of these
			// titles.
			if ("uploading".equals(tagName))
				name = "正在上传";
			else if ("fail".equals(tagName))
				name = "上传失败";
			else if ("finish".equals(tagName))
				name = "上传成功";
			Item section = new Item(Item.SECTION, name, null);
			section.sectionPosition = sectionPosition;
			section.listPosition = listPosition++;
			onSectionAdded(section, sectionPosition);
			data.add(section);

			final int itemsNumber = list.size();
			// Scans the whole list once per section, so each task lands only in the section that
			// matches its status.
			for (int j = 0; j < itemsNumber; j++) {

				if (tagName.equals(list.get(j).getUpload_status())) {
					FileUploadModel model = list.get(j);
					Item item = new Item(Item.ITEM, list.get(j).getUpload_status(), model);
					item.sectionPosition = sectionPosition;
					item.listPosition = listPosition++;
					data.add(item);
				} else if ("pause".equals(list.get(j).getUpload_status()) && "uploading".equals(tagName)) {
					FileUploadModel model = list.get(j);
					// A paused task keeps its model status, but its row text is "uploading" to
					// match its section.
					Item item = new Item(Item.ITEM, "uploading", model);
					item.sectionPosition = sectionPosition;
					item.listPosition = listPosition++;
					data.add(item);
				}
			}
			sectionPosition++;
		}

		notifyDataSetChanged();
	}

	/**
	 * Empty hooks for subclasses, called once before the sections are built and once per header as
	 * it is added.
	 */
	protected void prepareSections(int sectionsNumber) {

	}

	protected void onSectionAdded(Item section, int sectionPosition) {
	}

	/**
	 * Copies the tasks UploadUtils holds for this file type into a new list, treating a null
	 * result as empty, then rebuilds the rows from it and clears the old ones first. orgList is
	 * left unchanged.
	 */
	public void updateData() {
		final List<FileUploadModel> list = new ArrayList<FileUploadModel>();
		final List<FileUploadModel> tempList = UploadUtils.getInstance(context).getUploadList(mFileType);
		if (tempList != null) {
			final int size = tempList.size();
			for (int i = 0; i < size; i++) {
				list.add(tempList.get(i));
			}
		}
		generateDataset(list, true);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Item info = (Item) getItem(position);
		ViewHolder viewHolder;
		// Headers and tasks share one layout, so a recycled view may have been either kind; each
		// branch below sets the visibility of both parts.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_upload, null);
			viewHolder = new ViewHolder();
			getViewHolder(convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (info.type == Item.SECTION) {
			viewHolder.ll_section.setVisibility(View.VISIBLE);
			viewHolder.tv_section_title.setText(info.text);
			viewHolder.ll_item.setVisibility(View.GONE);
		} else {
			viewHolder.ll_section.setVisibility(View.GONE);
			viewHolder.ll_item.setVisibility(View.VISIBLE);

			final FileUploadModel model = info.entry;
			if (model != null) {
				// Sizes are byte counts held as strings and converted to MB; a value that does not
				// parse stays 0.
				double filesize = 0;
				try {
					filesize = (Long.parseLong(model.getFilesize()) / 1024d / 1024d);
				} catch (Exception e) {
					e.printStackTrace();
				}

				double rangepos = 0;
				try {
					rangepos = (Long.parseLong(model.getRangepos()) / 1024d / 1024d);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Prints at most two decimals with no trailing zeros, e.g. 1572864 bytes gives 1.5
				// and then "1.5MB".
				DecimalFormat fecimalFormat = new DecimalFormat("###.##");
				viewHolder.tv_item_upload_file_size.setText(fecimalFormat.format(filesize) + "MB");
				viewHolder.tv_item_upload_file_size.setVisibility(View.VISIBLE);
				// These defaults are reset on every bind before the status branches override them,
				// since a recycled row may still carry another status's visibility.
				viewHolder.tv_status.setVisibility(View.VISIBLE);
				viewHolder.circleprogress.setVisibility(View.VISIBLE);
				// The progress control and the row body carry the model, so click handlers read
				// the task the row is currently bound to.
				viewHolder.circleprogress.setTag(model);
				viewHolder.ll_item.setTag(model);
				viewHolder.tv_item_upload_file_name.setText(model.getTitle());

				// Music rows show no thumbnail; photo rows pass the local path to the bitmap cache
				// and video rows pass it to the async loader, each after tagging its image view
				// with that path.
				if (mFileType.equals("music")) {
					viewHolder.iv_photo_img.setVisibility(View.GONE);
					viewHolder.iv_video_img.setVisibility(View.GONE);
				} else if (mFileType.equals("photo")) {
					viewHolder.iv_photo_img.setVisibility(View.VISIBLE);
					viewHolder.iv_video_img.setVisibility(View.GONE);
					viewHolder.iv_photo_img.setTag(model.getLocalfilepath());
					mBitmapCache.displayBmp(viewHolder.iv_photo_img, "", model.getLocalfilepath(), callback);
				} else if (mFileType.equals("video")) {
					viewHolder.iv_photo_img.setVisibility(View.GONE);
					viewHolder.iv_video_img.setVisibility(View.VISIBLE);
					viewHolder.iv_video_img.setTag(model.getLocalfilepath());
					mAsyncLoadImage.loadVideoThumbFromSD(model.getLocalfilepath(), viewHolder.iv_video_img,
							new OnAsyncLoadImageCallBack());
				}

				if (model.getUpload_status() != null) {
					if (model.getUpload_status().equals("finish")) {
						// Finished rows show the total size in the status text and hide the
						// progress control.
						viewHolder.tv_item_upload_file_size.setVisibility(View.GONE);
						viewHolder.tv_status.setText(fecimalFormat.format(filesize) + "MB");
						viewHolder.circleprogress.setVisibility(View.GONE);
					} else if (model.getUpload_status().equals("fail")) {
						// Failed rows show a retry label and an empty progress ring with the
						// restart background.
						viewHolder.tv_status.setText("重新上传");
						viewHolder.tv_item_upload_file_size.setVisibility(View.GONE);
						viewHolder.circleprogress.setBackgroundResource(R.drawable.upload_restart);
						viewHolder.circleprogress.setMainProgress(0);
					} else if (model.getUpload_status().equals("pause")) {
						// Paused rows show done and total sizes, e.g. "2.5MB/5MB", with an empty
						// ring.
						viewHolder.tv_status.setText("暂停");
						viewHolder.circleprogress.setBackgroundResource(R.drawable.upload_begin);
						viewHolder.circleprogress.setMainProgress(0);

						String text = fecimalFormat.format(rangepos) + "MB/" + fecimalFormat.format(filesize)
								+ "MB";
						viewHolder.tv_item_upload_file_size.setText(text);
					} else if (model.getUpload_status().equals("uploading")) {
						// While uploading, the status text keeps its space but is hidden, and the
						// ring shows the progress on the pause background.
						viewHolder.tv_status.setVisibility(View.INVISIBLE);
						String text = fecimalFormat.format(rangepos) + "MB/" + fecimalFormat.format(filesize) + "MB";
						viewHolder.tv_item_upload_file_size.setText(text);

						viewHolder.circleprogress.setBackgroundResource(R.drawable.upload_pause);
						
						// The sizes parsed above, in MB (0 where they do not parse); their ratio is
						// the same as in bytes.
						// Percent done, e.g. 2621440 of 5242880 bytes gives 50.
						viewHolder.circleprogress.setMainProgress((int) (rangepos / filesize * 100));
					}

				}

				// Check marks appear only in edit mode and show whether the task id is in the
				// selection map.
				if (mCanEdit) {
					viewHolder.iv_check.setVisibility(View.VISIBLE);
					if (mMap.containsKey(model.getTaskid())) {
						viewHolder.iv_check.setImageResource(R.drawable.item_icon_check_sel);
					} else {
						viewHolder.iv_check.setImageResource(R.drawable.item_icon_check_nor);
					}
				} else {
					viewHolder.iv_check.setVisibility(View.GONE);
				}
			}

		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types, matching ITEM (0) and SECTION (1); getItemViewType returns the row's
		// type, which must stay in that range.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return ((Item) getItem(position)).type;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == Item.SECTION;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Counts task rows only and excludes headers, unlike getCount; setSelectAll compares the
	 * selection size against this number.
	 */
	public int getItemCount() {
		int count = 0;
		for (Item item : data) {
			if (item.type == Item.ITEM) {
				count++;
			}
		}
		return count;
	}

	/**
	 * One row of the flattened list: either a header, whose text is its title and whose entry is
	 * null, or a task, whose text is its status group and whose entry is the model.
	 */
	static class Item {

		public static final int ITEM = 0;
		public static final int SECTION = 1;

		public final int type;
		public final String text;
		public FileUploadModel entry;

		/**
		 * Index of the row's section and index of the row among all rows, both set by
		 * generateDataset.
		 */
		public int sectionPosition;
		public int listPosition;

		public Item(int type, String text, FileUploadModel entry) {
			this.type = type;
			this.text = text;
			this.entry = entry;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	class ViewHolder {
		LinearLayout ll_section;
		TextView tv_section_title;

		LinearLayout ll_item;
		ImageView iv_check;
		ImageView iv_photo_img;
		ImageView iv_video_img;
		TextView tv_item_upload_file_name;
		TextView tv_item_upload_file_size;
		TextView tv_status;
		CircleProgress circleprogress;

		TextView tv_item_title;
	}

	/**
	 * Binds the holder's views and attaches click listeners once per inflated view; because the
	 * listeners read the model from the view tag at click time, they stay correct when the view is
	 * recycled for another row.
	 */
	void getViewHolder(View convertView, ViewHolder viewHolder) {
		viewHolder.ll_section = (LinearLayout) convertView.findViewById(R.id.ll_section);
		viewHolder.tv_section_title = (TextView) convertView.findViewById(R.id.tv_section_title);

		viewHolder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
		viewHolder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
		viewHolder.iv_photo_img = (ImageView) convertView.findViewById(R.id.iv_photo_img);
		viewHolder.iv_video_img = (ImageView) convertView.findViewById(R.id.iv_video_img);
		viewHolder.tv_item_upload_file_name = (TextView) convertView.findViewById(R.id.tv_item_upload_file_name);
		viewHolder.tv_item_upload_file_size = (TextView) convertView.findViewById(R.id.tv_item_upload_file_size);
		viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
		viewHolder.circleprogress = (CircleProgress) convertView.findViewById(R.id.circleprogress);
		viewHolder.circleprogress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final FileUploadModel model = (FileUploadModel) v.getTag();

				// Tapping the ring starts a paused or failed task and pauses an uploading one; for
				// pause and start the background is swapped at once, and the redraw then shows the
				// model's status. Any other status only redraws.
				if (model.getUpload_status().equals("pause")) {
					UploadUtils.getInstance(context).start(model);
					v.setBackgroundResource(R.drawable.upload_pause);
				} else if (model.getUpload_status().equals("uploading")) {
					UploadUtils.getInstance(context).pause(model);
					v.setBackgroundResource(R.drawable.upload_begin);
				} else if (model.getUpload_status().equals("fail")) {
					UploadUtils.getInstance(context).start(model);
				}
				notifyDataSetChanged();
			}
		});

		// The row body gets the listener that was set at inflate time; later calls to
		// setOnClickListener do not reach rows that already exist.
		viewHolder.ll_item.setOnClickListener(mOncClickListener);
	}
}
