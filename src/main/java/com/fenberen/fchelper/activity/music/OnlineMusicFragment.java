/*
 * Lets the user search an online music catalogue by keyword, page through the results, pick songs
 * and upload the picked ones. A search runs WebServiceAPI.apiSearchMusic on a worker thread and
 * posts the raw reply to mHandler, which parses it on the main thread and fills the inner adapter;
 * pulling up at the list end fetches the next page the same way. uploadMusic queries each selected
 * song's full track on its own thread; mHandler counts those replies down in mNumToUpload,
 * attaches file lists to the selected models, and then sends one apiMusicAdd per song that has
 * files. mHttpHandler counts those answers down in mNumCanUpload and, at the last one, casts the
 * host to NewMusicUploadActivity and calls finishUpload, so the upload path needs that activity as
 * host.
 */
package com.fenberen.fchelper.activity.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenberen.fchelper.R;
import com.fenberen.fchelper.open.AudioFile;
import com.fenberen.fchelper.open.AudioModel;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.HttpHandler;
import com.fenberen.fchelper.utils.IMToastUtils;
import com.fenberen.fchelper.utils.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The adapter's selection map is the state that the fragment shares: item clicks toggle entries in
 * it, cleanSelect empties it, getUploadMusicMap hands out the same live map, and the track replies
 * store file lists on the models it holds.
 */
@SuppressLint("HandlerLeak")
public class OnlineMusicFragment extends Fragment {

    /**
     * Page size sent as the count argument of every search request, in string form because
     * apiSearchMusic takes its paging values as strings.
     */
    public static final String COUNT = "10";
    private static final int MSG_WHAT_API_SEARCH_MUSIC = 0X01;
    private static final int MSG_WHAT_API_QUERY_FULL_TRACK_BY_ID = 0X02;
    private PullToRefreshListView mListView = null;
    private OnlineMusicAdapter mAdapter = null;
    private EditText mEtKeyword = null;
    private ImageButton mIbtnClean = null;
    /**
     * True when the next search reply replaces the list (a new keyword search), false when it
     * appends a page (pull-up).
     */
    private boolean isRefresh = true;
    /**
     * Next page to request. A replacing reply resets it to 1 and then adds one if parsing gives a
     * list, so after the first page it is 2; an appending reply adds one only when parsing gives a
     * list.
     */
    private int mPage = 1;
    private Handler mHandler = null;
    /**
     * Keyword of the last search started from the enter key, reused by every pull-up request.
     */
    private String mKeyword = null;
    private int mNumToUpload = 0;   //需要查询的数量
    private int mNumCanUpload = 0;  //正在上传的数量
    private int mNumUploadSuccess = 0;  //上传成功的数量
    /**
     * Receives the answers to the apiMusicAdd requests sent during an upload.
     */
    private Handler mHttpHandler = null;
    /**
     * Upload target ids, first read from the fragment arguments in onCreateView and replaced by
     * the values passed to uploadMusic.
     */
    private String mAppid = null;
    private String mColumnid = null;
    private String mCateid = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_online_music, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAppid = bundle.getString("appid");
            mCateid = bundle.getString("cateid");
            mColumnid = bundle.getString("columnid");
        }
        init(v);
        // Created in onCreateView without a looper argument, so it runs on the main thread; both
        // reply kinds and all counter updates happen there, one message at a time.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == MSG_WHAT_API_SEARCH_MUSIC) {
                    // The pull-up spinner is stopped first so it ends even when the reply is empty
                    // or cannot be parsed.
                    mListView.onRefreshComplete();
                    if (isRefresh) {
                        mAdapter.clear();
                        mPage = 1;
                    }
                    String result = (String) msg.obj;
                    // A null list means the reply gave nothing usable; the page counter then stays
                    // where it is.
                    List<AudioModel> list = JsonParser.getInstance().getOpenMusicList(result);
                    if (list != null) {
                        mPage++;
                        for (AudioModel model : list) {
                            mAdapter.add(model);
                        }
                    }
                    // The no-result toast shows only for a new search; an empty extra page stays
                    // silent.
                    if (isRefresh) {
                        if (list == null || list.size() == 0) {
                            IMToastUtils.showShort(getActivity(), "暂无结果");
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (msg.what == MSG_WHAT_API_QUERY_FULL_TRACK_BY_ID) {
                    // Every reply counts the pending total down, a null (failed) one too, which
                    // brings no files; so the upload starts once all have answered.
                    mNumToUpload--;
                    String result = (String) msg.obj;
                    // A null reply (failed request) skips parsing and leaves the song without
                    // files.
                    List<AudioFile> list = result == null ? null : JsonParser.getInstance().getOpenMusicFiles(result);
                    // If no file's content id matches a selected key, the list is dropped and that
                    // song is later skipped as having no files.
                    if (list != null) {
                        // 找到第一个属于已选歌曲的文件，把整个文件列表挂到该歌曲上
                        for (AudioFile audioFile : list) {
                            String id = audioFile.getContent_id();
                            if (mAdapter.getSelect().containsKey(id)) {
                                mAdapter.getSelect().get(id).setAudioFileList(list);
                                break;
                            }
                        }
                    }
                    // Upload starts only once every queried track has answered. uploadMusic sets
                    // mNumToUpload to the selection size, and each reply here counts it down by one.
                    if (mNumToUpload == 0) {
                        //歌曲信息全部返回，上传有文件的歌曲
                        for (String audioId : mAdapter.getSelect().keySet()) {
                            AudioModel audioModel = mAdapter.getSelect().get(audioId);
                            if (audioModel.getAudioFileList() != null && audioModel.getAudioFileList().size() != 0) {
                                mNumCanUpload++;
                            }
                        }
                        // mNumCanUpload is fully counted by the loop above before the first
                        // request goes out. The HTTP callbacks count it down and finish at zero,
                        // so counting while sending could reach zero early. Both loops skip songs
                        // without files, so the count equals the number of apiMusicAdd calls.
                        // When no song has files, no request goes out and the upload ends here.
                        if (mNumCanUpload == 0) {
                            IMToastUtils.showShort(getActivity(), "已成功上传" + mNumUploadSuccess + "首歌曲");
                            ((NewMusicUploadActivity) getActivity()).finishUpload();
                        }
                        // Second pass over the same selection: for each song with files, exactly
                        // one add request goes out.
                        for (String audioId : mAdapter.getSelect().keySet()) {
                            AudioModel audioModel = mAdapter.getSelect().get(audioId);
                            if (audioModel.getAudioFileList() == null || audioModel.getAudioFileList().size() == 0) {
                                continue;
                            }
                            int size = audioModel.getAudioFileList().size();
                            boolean hasUpload = false;
                            // Scans the files from last to first and sends the first whose bit
                            // rate string is "128"; for files [A "64", B "128", C "128"] it sends
                            // C.
                            for (int i = size - 1; i >= 0; i--) {
                                AudioFile audioFile = audioModel.getAudioFileList().get(i);
                                if ("128".equals(audioFile.getBit_rate())) {
                                    hasUpload = true;
                                    new WebServiceAPI(getActivity()).apiMusicAdd(mHttpHandler, mCateid, mAppid, mColumnid,
                                            null, audioModel.getMusic_name(), null, null, null, audioFile.getFile_address(), null, audioModel.getActor_name());
                                    break;
                                }
                            }
                            // With no "128" file, the last file in the list is sent instead.
                            if (hasUpload == false) {
                                new WebServiceAPI(getActivity()).apiMusicAdd(mHttpHandler, mCateid, mAppid, mColumnid,
                                        null, audioModel.getMusic_name(), null, null, null, audioModel.getAudioFileList().get(size - 1).getFile_address(), null, audioModel.getActor_name());
                            }
                        }
                    }
                }
            };
        };
        // Both callbacks first let HttpHandler's own handling run, then update the upload
        // counters.
        mHttpHandler = new HttpHandler(getActivity()) {
            @Override
            protected void succeed(String method, JSONObject result) {
                super.succeed(method, result);
                // Success and failure both count down, so each sent request ends the count exactly
                // once and the finish step runs after the last answer of either kind.
                mNumCanUpload--;
                // Only a status string of "1000" counts as an uploaded song; any other status is
                // answered but not counted as success.
                if ("1000".equals(JsonParser.getInstance().getStatusCodeInfo(result).getStatus())) {
                    mNumUploadSuccess++;
                }
                if (mNumCanUpload == 0) {
                    IMToastUtils.showShort(getActivity(), "已成功上传" + mNumUploadSuccess + "首歌曲");
                    ((NewMusicUploadActivity) getActivity()).finishUpload();
                }
            }

            @Override
            protected void failed(String method, JSONObject result) {
                super.failed(method, result);
                mNumCanUpload--;
                // Same finishing step as succeed, so the final toast still reports how many of the
                // sent songs succeeded.
                if (mNumCanUpload == 0) {
                    IMToastUtils.showShort(getActivity(), "已成功上传" + mNumUploadSuccess + "首歌曲");
                    ((NewMusicUploadActivity) getActivity()).finishUpload();
                }
            }
        };
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Gaining focus here triggers the focus listener, which opens the soft keyboard when the
        // fragment becomes visible.
        if (mEtKeyword.isFocused() == false) {
            mEtKeyword.requestFocus();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing focus runs the focus listener's else branch, which hides the soft keyboard.
        if (mEtKeyword.isFocused() == true) {
            mEtKeyword.clearFocus();
        }
    }

    private void init(View v) {
        initSearchBar(v);
        initListView(v);
    }

    @SuppressWarnings("deprecation")
    private void initSearchBar(View v) {
        mIbtnClean = (ImageButton) v.findViewById(R.id.ibtn_clean_keyword);
        // The button hides itself and empties the field; the text watcher would also hide it once
        // the text is empty.
        mIbtnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.INVISIBLE);
                if (mEtKeyword != null) {
                    mEtKeyword.setText("");
                }
            }
        });
        mEtKeyword = (EditText) v.findViewById(R.id.et_keyword);
        mEtKeyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus opens the soft keyboard; losing focus hides it and clears focus again.
                if (hasFocus == true) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(v, 0);
                } else {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    v.clearFocus();
                }
            }
        });
        mEtKeyword.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // The clean button is shown only while the field holds text.
                if (s.toString().length() > 0) {
                    mIbtnClean.setVisibility(View.VISIBLE);
                } else {
                    mIbtnClean.setVisibility(View.INVISIBLE);
                }
            }
        });
        mEtKeyword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of enter is handled and consumed; every other key event
                // returns false so the field handles it as usual.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    v.clearFocus();

                    // Copied into a final local so the worker thread reads the keyword typed at
                    // this moment.
                    final String keyword = ((EditText) v).getText().toString();
                    if (keyword != null && keyword.length() > 0) {
                        // The adapter keyword makes every row highlight this text from now on.
                        mAdapter.setKeyword(keyword);
                        isRefresh = true;
                        mKeyword = keyword;
                        // Reset before the thread starts, so a new search always asks for page 1.
                        mPage = 1;
                        new Thread(new Runnable() {
                            public void run() {
                                String result = WebServiceAPI.apiSearchMusic(keyword,
                                        COUNT, String.valueOf(mPage));
                                Message msg = new Message();
                                msg.obj = result;
                                msg.what = MSG_WHAT_API_SEARCH_MUSIC;
                                mHandler.sendMessage(msg);
                            }
                        }).start();
                    } else {
                        IMToastUtils.showShort(getActivity(), "请输入关键字");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void initListView(View v) {
        mListView = (PullToRefreshListView) v.findViewById(R.id.plv_music_list);
        mAdapter = new OnlineMusicAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // Only pulling at the list end is enabled, so onPullDownToRefresh is never triggered and
        // stays empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Append mode: the reply is added under the current rows, using the stored keyword
                // and the current page.
                isRefresh = false;
                new Thread(new Runnable() {
                    public void run() {
                        String result = WebServiceAPI.apiSearchMusic(mKeyword,
                                COUNT,
                                String.valueOf(mPage));
                        Message msg = new Message();
                        msg.obj = result;
                        msg.what = MSG_WHAT_API_SEARCH_MUSIC;
                        mHandler.sendMessage(msg);
                    }
                }).start();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the AudioModel that getView stored on the row, so a click toggles
                // that song.
                if (view.getTag() != null && view.getTag() instanceof AudioModel) {
                    AudioModel audioModel = (AudioModel) view.getTag();
                    mAdapter.setSelect(audioModel);
                    // Any exception, such as the cast failing when the host is another activity,
                    // is printed and the click still counts.
                    try {
                        ((NewMusicUploadActivity) getActivity()).updateUploadTextView(mAdapter.getNumberOfSelect());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Empties the selection and redraws the rows so every check icon hides.
     */
    public void cleanSelect() {
        mAdapter.cleanSelect();
    }

    /**
     * Returns the adapter's live map, not a copy, so changes by the caller show in the list.
     */
    public Map<String, AudioModel> getUploadMusicMap() {
        return mAdapter.getSelect();
    }

    public void uploadMusic(final String appId, final String columnId, final String cateId) {
        // Before onCreateView has run there is no adapter and the call does nothing.
        if (mAdapter == null) {
            return;
        }
        if (mAdapter.getSelect().size() == 0) {
            IMToastUtils.showShort(getActivity(), "请先选择要上传的歌曲。");
            return;
        }

        this.mAppid = appId;
        this.mColumnid = columnId;
        this.mCateid = cateId;

        // Set to the selection size before any thread starts, so early replies cannot bring it to
        // zero too soon.
        mNumToUpload = mAdapter.getSelect().size();
        for (String strId : mAdapter.getSelect().keySet()) {
            AudioModel audioModel = mAdapter.getSelect().get(strId);
            // Each selected song gets its own thread and its own full-track query by id.
            final String id = audioModel.getId();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = WebServiceAPI.apiQueryFullTrackById(id);
                    Message msg = new Message();
                    msg.obj = result;
                    msg.what = MSG_WHAT_API_QUERY_FULL_TRACK_BY_ID;
                    mHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Holds the search results and a selection map keyed by AudioModel.getId(); rows highlight the
     * current keyword and show a check icon for selected songs.
     */
    class OnlineMusicAdapter extends ArrayAdapter<AudioModel> {
        private LayoutInflater mLayoutInflater = null;
        private String mKeyword = null;
        private Map<String, AudioModel> mMap = null;

        public OnlineMusicAdapter(Context context) {
            super(context, 0);
            mLayoutInflater = LayoutInflater.from(context);
            mMap = new HashMap<String, AudioModel>();
        }

        public void cleanSelect() {
            mMap.clear();
            notifyDataSetChanged();
        }

        /**
         * Toggles by id: a second click on the same song removes it; a null model is ignored.
         */
        public void setSelect(AudioModel model) {
            if (model != null) {
                if (mMap.containsKey(model.getId())) {
                    mMap.remove(model.getId());
                } else {
                    mMap.put(model.getId(), model);
                }
                notifyDataSetChanged();
            }
        }

        public int getNumberOfSelect() {
            return mMap.size();
        }

        public Map<String, AudioModel> getSelect() {
            return mMap;
        }

        public void setKeyword(String keyword) {
            mKeyword = keyword;
        }

        /**
         * Rows are recycled through convertView; each call rewrites every field, tag and icon so
         * no state from another song is left behind.
         */
        @SuppressWarnings("deprecation")
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A negative position is passed to ArrayAdapter's own getView.
            if (position < 0) {
                view = super.getView(position, convertView, parent);
            } else {
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(
                            R.layout.item_music, null);
                }
                AudioModel model = getItem(position);
                // The row tag is what the item click listener reads to find the song.
                convertView.setTag(model);
                SpannableStringBuilder mSBuilder = null;
                // A null builder means the keyword is empty or not in the text, so the plain name
                // is shown.
                mSBuilder = getSpannableStringBuilder(mKeyword, model.getMusic_name());
                if (mSBuilder == null) {
                    ((TextView) convertView.findViewById(R.id.tv_song_name)).setText(model.getMusic_name());
                } else {
                    ((TextView) convertView.findViewById(R.id.tv_song_name)).setText(mSBuilder);
                }
                mSBuilder = getSpannableStringBuilder(mKeyword, model.getActor_name());
                if (mSBuilder == null) {
                    ((TextView) convertView.findViewById(R.id.tv_singer_name)).setText(model.getActor_name());
                } else {
                    ((TextView) convertView.findViewById(R.id.tv_singer_name)).setText(mSBuilder);
                }
                // The check icon follows the selection map, which is why setSelect and cleanSelect
                // call notifyDataSetChanged.
                if (mMap.containsKey(model.getId())) {
                    convertView.findViewById(R.id.iv_upload_check_icon).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.iv_upload_check_icon).setVisibility(View.INVISIBLE);
                }
                view = convertView;
            }
            return view;
        }

        /**
         * Builds a colored copy of mString with the first occurrence of mSubStr highlighted and
         * the rest in gray; for mSubStr "ab" and mString "xabyz" the spans are gray 0–1, highlight
         * 1–3 and gray 3–5.
         */
        @SuppressWarnings("deprecation")
        public SpannableStringBuilder getSpannableStringBuilder(
                String mSubStr, String mString) {

            SpannableStringBuilder mSBuilder = null;
            // Null when either string is null or empty or the text lacks the substring; the
            // contains check is case-sensitive.
            if (mSubStr == null || mString == null || mSubStr.length() == 0
                    || mString.length() == 0 || !mString.contains(mSubStr)) {
                return null;
            }
            int mSLength = mSubStr.length();
            int mSIndex = mString.indexOf(mSubStr);
            int mEIndex = mSIndex + mSLength;
            mSBuilder = new SpannableStringBuilder(mString);
            // A gray span before the match is set only when the match does not start at index 0.
            if (mSIndex > 0) {
                ForegroundColorSpan mOldFCSpan = new ForegroundColorSpan(
                        Color.rgb(51, 51, 51));
                mSBuilder.setSpan(mOldFCSpan, 0, mSIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ForegroundColorSpan mFCSpan = new ForegroundColorSpan(
                    Color.rgb(0, 0xaa, 0xd9));
            mSBuilder.setSpan(mFCSpan, mSIndex, mEIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan mOldFCSpan = new ForegroundColorSpan(
                    Color.rgb(51, 51, 51));
            // When the match ends the text, this span covers an empty range from the end to the
            // end.
            mSBuilder.setSpan(mOldFCSpan, mEIndex, mString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return mSBuilder;
        }
    }
}
