/*
 * Lists the device's MP3 and WMA files from the media store and lets the user pick one and queue
 * it for upload under edited singer and song names. When the view is created, the list is filled
 * from getLocalMusicList, and the adapter keeps at most one selected row by index. The host
 * activity calls uploadMusic with three category codes. That call stores the codes, shows a
 * full-screen popup filled in from the selected row, and tags the confirm button with that row's
 * model. Confirm checks the names, closes the popup, asks FileUploadDao whether the file was
 * already uploaded, and otherwise inserts it through UploadUtils.
 */
package com.fenberen.fchelper.activity.music;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.ArtistColumns;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.upload.UploadUtils;
import com.fenberen.fchelper.bean.FileUploadModel;
import com.fenberen.fchelper.bean.MusicModel;
import com.fenberen.fchelper.db.FileUploadDao;
import com.fenberen.fchelper.utils.IMToastUtils;
import com.fenberen.fchelper.utils.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 最新KTV上传，本地音乐
 */
public class LocalMusicFragment extends Fragment {
    private ListView mListView = null;
    private LoacalMusicAdapter mAdapter = null;
    /**
     * Holds the query result; it is only used to fill the adapter once, in initListView.
     */
    private List<MusicModel> mList = null;
    /**
     * Null whenever no popup is open: uploadMusic creates it on demand and closePopupWindow sets
     * it back to null.
     */
    private PopupWindow mPopupWindow = null;
    /**
     * Content view inflated once in initPopwindowView; every new PopupWindow wraps this same view,
     * so field contents and the button tag carry over between openings.
     */
    private View mPopupWindowViewUpload = null;
    private EditText mEtSingerName = null;
    private EditText mEtSongName = null;
    private Button mBtnCancelUpload = null;
    private Button mBtnEnsureUpload = null;

    //分类　编码
    private String mAppId = null;
    //栏目　编码
    private String mColumnId = null;
    //类别　编码
    private String mCateId = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The media store query below runs synchronously inside this call, before the view is
        // returned.
        View v = inflater.inflate(R.layout.fragment_local_music, container, false);
        init(v);
        return v;
    }

    private void init(View v) {
        // The list is built before the popup content; both need getActivity(), so this must run
        // after the fragment is attached.
        initListView(v);
        initPopwindowView(v);
    }

    private void initListView(View v) {
        mListView = (ListView) v.findViewById(R.id.lv_local_music_list);
        mAdapter = new LoacalMusicAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // The list is read once here; files added later do not appear until the view is created
        // again.
        mList = getLocalMusicList();
        for (MusicModel model : mList) {
            mAdapter.add(model);
        }
        mAdapter.notifyDataSetChanged();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected clears the selection; tapping any other
                // row moves the selection there.
                mAdapter.selectItem(position);
                try {
                    // Reports 0 to the host when the tap left nothing selected and 1 otherwise. If
                    // the host is not a NewMusicUploadActivity, the cast throws and the catch only
                    // prints the trace.
                    if (mAdapter.getSelectItem() == null) {
                        ((NewMusicUploadActivity) getActivity()).updateUploadTextView(0);
                    } else {
                        ((NewMusicUploadActivity) getActivity()).updateUploadTextView(1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void initPopwindowView(View v) {
        // Inflated with a null parent because the view is attached to a PopupWindow later, not to
        // this fragment's layout.
        mPopupWindowViewUpload = getActivity().getLayoutInflater().inflate(
                R.layout.popupwindow_music_upload, null);
        mPopupWindowViewUpload.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the back key press on the popup root and closes the window, so back
                // does not reach the activity.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    closePopupWindow();
                    return true;
                }
                return false;
            }
        });
        // A tap on the popup background that no child handles closes the window.
        mPopupWindowViewUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });
        mEtSingerName = (EditText) mPopupWindowViewUpload.findViewById(R.id.et_actor);
        // LengthFilter also applies to setText, so a prefilled singer name longer than 83
        // characters is cut to its first 83.
        mEtSingerName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(83)});
        mEtSingerName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // While a popup exists, back only drops focus and hides the keyboard, and returns
                // true so the popup stays open.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mPopupWindowViewUpload != null && mPopupWindow != null) {
                        v.clearFocus();

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mPopupWindowViewUpload.findViewById(R.id.et_actor).getWindowToken(), 0);
                        return true;
                    }
                }
                return false;
            }
        });
        mEtSongName = (EditText) mPopupWindowViewUpload.findViewById(R.id.et_music_name);
        // Caps the song name at 16 characters; a 20-character media title set in uploadMusic shows
        // only its first 16.
        mEtSongName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        mEtSongName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mPopupWindowViewUpload != null && mPopupWindow != null) {
                        v.clearFocus();

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Uses the singer field's window token, which is the same popup window
                        // that holds this field.
                        imm.hideSoftInputFromWindow(mPopupWindowViewUpload.findViewById(R.id.et_actor).getWindowToken(), 0);
                        return true;
                    }
                }
                return false;
            }
        });
        mBtnCancelUpload = (Button) mPopupWindowViewUpload.findViewById(R.id.btn_cancel_upload);
        mBtnCancelUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });
        // Back while the cancel button has focus clears the singer field's focus and hides the
        // keyboard rather than closing.
        mBtnCancelUpload.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mPopupWindowViewUpload != null && mPopupWindow != null) {
                        mPopupWindowViewUpload.findViewById(R.id.et_actor).clearFocus();

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mPopupWindowViewUpload.findViewById(R.id.et_actor).getWindowToken(), 0);
                        return true;
                    }
                }
                return false;
            }
        });
        mBtnEnsureUpload = (Button) mPopupWindowViewUpload.findViewById(R.id.btn_ensure_upload);
        mBtnEnsureUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is only set in uploadMusic, as it shows the popup, to the item selected
                // at that moment. The window stays open, with the user's edits, until both names
                // are filled in.
                if (v.getTag() != null && v.getTag() instanceof MusicModel) {
                    // getText().toString() does not return null, so the checks below come down to
                    // an empty-string test.
                    String strSongName = mEtSongName.getText().toString();
                    String strSingerName = mEtSingerName.getText().toString();

                    // Singer is checked first: with both fields empty, only the singer prompt is
                    // shown and nothing is queued.
                    if (strSingerName == null || strSingerName.length() <= 0) {
                        IMToastUtils.showShort(getActivity(), "请先填写艺术家名");
                        return;
                    }
                    if (strSongName == null || strSongName.length() <= 0) {
                        IMToastUtils.showShort(getActivity(), "请先填写歌曲名");
                        return;
                    }
                    // The popup is closed before the duplicate check, so it is gone whichever
                    // result follows.
                    closePopupWindow();
                    MusicModel model = (MusicModel) v.getTag();
                    // Combines the tagged model with the current field texts and the codes saved
                    // by the latest uploadMusic call.
                    FileUploadModel fileUploadModel = FileUploadModel.parseToFileUploadModel(model
                            , mEtSongName.getText().toString()
                            , mEtSingerName.getText().toString()
                            , mAppId, mColumnId, mCateId);
                    // A fresh DAO is opened for each confirm and closed right after the single
                    // lookup.
                    FileUploadDao dao = new FileUploadDao(getActivity());
                    boolean isUploaded = dao.isFileUploaded(fileUploadModel);
                    dao.close();

                    if (isUploaded) {
                        // Shows only the file name after the last slash: "/sdcard/Music/a.mp3"
                        // gives "a.mp3". A path ending in "/" shows no message.
                        int indexOf = fileUploadModel.getLocalfilepath().lastIndexOf("/");
                        if (indexOf >= 0 && (indexOf + 1 < fileUploadModel.getLocalfilepath().length())) {
                            String name = fileUploadModel.getLocalfilepath().substring(indexOf + 1);
                            IMToastUtils.showShort(getActivity(), "该分类已上传过同名文件" + name + ",请在上传列表删除该条记录后再尝试上传");
                        }
                    } else {
                        // Only a successful insert passes the host activity to
                        // MyApplication.removeActivity; a failure only shows a toast.
                        boolean isSuccess = UploadUtils.getInstance(getActivity()).insert(fileUploadModel);
                        if (isSuccess) {
                            IMToastUtils.showShort(getActivity(), "成功添加到上传列表。");
                            MyApplication.getInstance().removeActivity(getActivity());
                        } else {
                            IMToastUtils.showShort(getActivity(), "无法成功添加到上传列表。");
                        }
                    }
                }
            }
        });
        mBtnEnsureUpload.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back on the confirm button clears the song field's focus and hides the keyboard,
                // keeping the popup open.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mPopupWindowViewUpload != null && mPopupWindow != null) {
                        mPopupWindowViewUpload.findViewById(R.id.et_music_name).clearFocus();

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mPopupWindowViewUpload.findViewById(R.id.et_music_name).getWindowToken(), 0);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void cleanSelect() {
        // Unlike a row tap, this does not call updateUploadTextView, so the host is not told that
        // the selection is empty.
        mAdapter.cleanSelect();
    }

    /**
     * 点击上传　按钮
     */
    public void uploadMusic(String appId, String columnId, String cateId) {
        // Does nothing when the list has not been set up yet, because the adapter is created in
        // onCreateView.
        if (mAdapter != null) {
            if (mAdapter.getSelectItem() == null) {
                IMToastUtils.showShort(getActivity(), "请先选择要上传的歌曲。");
            } else {
                // The codes are kept in fields because the confirm handler reads them later, when
                // the user presses confirm.
                this.mAppId = appId;
                this.mColumnId = columnId;
                this.mCateId = cateId;
                // A window is only built when none exists. Because closePopupWindow nulls it, each
                // opening after a close wraps the same content view in a new window, while a call
                // made when a window is already open only refreshes the fields and the tag.
                if (mPopupWindow == null) {
                    mPopupWindow = new PopupWindow(mPopupWindowViewUpload,
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
                    /*
                     * 设置PopupWindow键盘的弹出模式
                     * 注意，必须在showAtLocation前设置弹出模式
                     */
                    mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    /*
                     * 软键盘弹出时自动调整布局
                     */
                    mPopupWindow.setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    // The final true passed to the constructor makes the window focusable, so its
                    // fields can take keyboard input. It fills the screen and is anchored to the
                    // list only to find its window.
                    mPopupWindow.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
                }
                // Replaces any earlier edits with the selected row's values, truncated by the
                // length filters.
                mEtSingerName.setText(mAdapter.getSelectItem().getActorname());
                mEtSongName.setText(mAdapter.getSelectItem().getTitle());
                // The confirm handler reads this tag to know which file to queue, even if the list
                // selection changes afterwards.
                mBtnEnsureUpload.setTag(mAdapter.getSelectItem());
            }
        }
    }

    /**
     * 获取本地音乐列表
     */
    private List<MusicModel> getLocalMusicList() {
        // Each volume is queried separately and rows are appended in order: external results
        // first, then internal, each in the media store's default sort order.
        List<MusicModel> list = new ArrayList<MusicModel>();
        // 指定要查询的列
        String[] mCursorCols = new String[]{
                /**
                 * 音乐歌手
                 */
                ArtistColumns.ARTIST,
                /**
                 *音乐专辑
                 */
                AlbumColumns.ALBUM,
                /**
                 *音乐歌名
                 */
                AudioColumns.TITLE,
                /**
                 *音乐路径
                 */
                AudioColumns.DATA,
                /**
                 *音乐类型
                 */
                MediaStore.MediaColumns.MIME_TYPE,
                /**
                 * 音乐专辑ID
                 */
                AudioColumns.ALBUM_ID,
                /**
                 * 音乐艺术家ID
                 */
                AudioColumns.ARTIST_ID,
                /**
                 * 音乐时间
                 */
                AudioColumns.DURATION
        };

        // The selection keeps rows flagged as music that last more than 10000 ms; a 9-second clip
        // is excluded.
        Uri mMusicUrlExternal = Media.EXTERNAL_CONTENT_URI;
        Cursor mCursor = getActivity().getContentResolver()
                .query(mMusicUrlExternal, mCursorCols,
                        "is_music != 0 and duration > 10000",
                        null, Media.DEFAULT_SORT_ORDER);
        // A null cursor leaves the list unchanged and the internal volume is still queried.
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                String title = mCursor.getString(mCursor.getColumnIndex(AudioColumns.TITLE));// 音乐标题
                String actor = mCursor.getString(mCursor.getColumnIndex(ArtistColumns.ARTIST));// 艺术家
                String path = mCursor.getString(mCursor.getColumnIndex(AudioColumns.DATA));
                // Only paths that pass the extension, existence and size checks become list items.
                if (isFileLegal(path)) {
                    MusicModel musicModel = new MusicModel();
                    musicModel.setTitle(title);
                    // The media store's "<unknown>" artist is replaced by a readable placeholder;
                    // a null artist is kept as null.
                    if (actor != null && actor.equals("<unknown>")) {
                        actor = "未知";
                    }
                    musicModel.setActorname(actor);
                    musicModel.setSongurl(path);
                    list.add(musicModel);
                }

            }
            mCursor.close();
        }


        //android中的MediaStore不仅可以扫描出外部存储卡的媒体文件，还可以扫描出手机内存或其他方式分配的存储的媒体文件。
        Uri mMusicUrlInternal = Media.INTERNAL_CONTENT_URI;
        // Same columns and filter as the external query, run against internal storage.
        mCursor = getActivity().getContentResolver()
                .query(mMusicUrlInternal, mCursorCols,
                        "is_music != 0 and duration > 10000",
                        null, Media.DEFAULT_SORT_ORDER);
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                String title = mCursor.getString(mCursor.getColumnIndex(AudioColumns.TITLE));// 音乐标题
                String actor = mCursor.getString(mCursor.getColumnIndex(ArtistColumns.ARTIST));// 艺术家
                String path = mCursor.getString(mCursor.getColumnIndex(AudioColumns.DATA));
                if (isFileLegal(path)) {
                    MusicModel musicModel = new MusicModel();
                    musicModel.setTitle(title);
                    if (actor != null && actor.equals("<unknown>")) {
                        actor = "未知";
                    }
                    musicModel.setActorname(actor);
                    musicModel.setSongurl(path);
                    list.add(musicModel);
                }

            }
            mCursor.close();
            // Returns the same list whether or not the internal cursor was null.
            return list;
        }
        return list;
    }

    private void closePopupWindow() {
        // Nothing happens when no window is showing; the reference is only cleared after a
        // dismiss.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    private boolean isFileLegal(String filePath) {
        if (filePath == null) {
            return false;
        }

        // The extension is taken from the last dot in the whole path, so "/music.d/track" yields
        // ".d/track" and is rejected.
        int indexOf = filePath.lastIndexOf(".");
        if (indexOf < 0) {
            return false;
        }

        String substring = filePath.substring(indexOf, filePath.length());
        if (substring != null) {
            // Lowercasing with Locale.US keeps the result independent of the device locale: ".MP3"
            // becomes ".mp3" and passes.
            substring = substring.toLowerCase(Locale.US);
        }
        if (".mp3".equals(substring) || ".wma".equals(substring)) {
            File file = new File(filePath);
            // The file must exist and be at most 30 * 1024 * 1024 = 31457280 bytes; one byte more
            // rejects it.
            if (file.exists() && file.length() <= 30 * 1024 * 1024) {
                return true;
            }
        }
        return false;
    }

    /**
     * ktv音乐Adapter
     */
    class LoacalMusicAdapter extends ArrayAdapter<MusicModel> {
        private LayoutInflater mLayoutInflater = null;
        /**
         * Index of the selected row, or -1 when none is selected.
         */
        private int m_index = -1;

        /**
         * 构造函数
         *
         * @param context
         */
        public LoacalMusicAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the base class layout.
            super(context, 0);

            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < 0) {
                // Defers to the base class for negative positions, which never come from the list
                // itself.
                return super.getView(position, convertView, parent);
            }

            View v = convertView;
            if (v == null) {
                // Reuses convertView when the list hands one back, and inflates a new row only
                // when none is given.
                v = mLayoutInflater.inflate(R.layout.item_music, null);
            }

            MusicModel model = getItem(position);
            v.setTag(model);
            ((TextView) v.findViewById(R.id.tv_song_name)).setText(model.getTitle());
            ((TextView) v.findViewById(R.id.tv_singer_name)).setText(model.getActorname());

            if (m_index == position) {
                // INVISIBLE rather than GONE keeps the row layout the same whether or not the row
                // is checked.
                v.findViewById(R.id.iv_upload_check_icon).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.iv_upload_check_icon).setVisibility(View.INVISIBLE);
            }

            return v;
        }

        public void selectItem(int index) {
            // Setting the current index again clears it, which makes a second tap on a row a
            // deselect.
            if (m_index == index) {
                m_index = -1;
            } else {
                m_index = index;
            }
            notifyDataSetChanged();
        }

        public void cleanSelect() {
            m_index = -1;
            notifyDataSetChanged();
        }

        public MusicModel getSelectItem() {
            // Also returns null when a stale index points past the current item count, not only
            // when it is -1.
            if (m_index >= 0 && m_index < getCount()) {
                return getItem(m_index);
            } else {
                return null;
            }
        }
    }

}
