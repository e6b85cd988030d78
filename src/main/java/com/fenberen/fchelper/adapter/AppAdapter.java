/*
 * Renders app rows for a list, combining each AppModel with any matching entry in a list of
 * in-progress compile records. getView first applies the row's own deployment status, then lets a
 * matching compile record override it, showing a progress bar and greying out the download and
 * share actions while that record reports "0". Records reporting "1" are deleted from the
 * CompilingAppDao store and dropped from the list as their rows are bound. Callers feed records
 * through addCpApp, call updateProgressBar to rebind rows, and use setPullDown to expand the
 * options panel of at most one row.
 */
package com.fenberen.fchelper.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.bean.AppModel;
import com.fenberen.fchelper.bean.CompilingAppModel;
import com.fenberen.fchelper.db.CompilingAppDao;
import com.fenberen.fchelper.utils.AsyncLoadImage;
import com.fenberen.fchelper.utils.OnAsyncLoadImageCallBack;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends ArrayAdapter<AppModel> {

    /**
     * Attached to the four row buttons only when a row view is inflated, so it must be set before
     * the list first draws; views inflated earlier keep whatever listener was set at that time.
     */
    private View.OnClickListener mOnClickListener = null;
    private LayoutInflater mLayoutInflater = null;
    private Context mContext = null;
    private AsyncLoadImage mAsyncLoadImage = null;
    /**
     * Compile records matched to rows by app id; getCpAppList hands out this same list, so changes
     * made through it show up on the next rebind.
     */
    private List<CompilingAppModel> mCpAppList = new ArrayList<CompilingAppModel>();
    /**
     * Reassigned on every getView call, so it refers only to the bar of the most recently bound
     * row.
     */
    private ProgressBar mProgressBar = null;
    /**
     * Row whose options panel is expanded, compared by reference; null means every row is
     * collapsed.
     */
    private AppModel mPullDownModel = null;

    public AppAdapter(Context context) {
        super(context, 0);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mAsyncLoadImage = new AsyncLoadImage(context, R.drawable.default_app_background);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        if (position != -1) {
            if (convertView == null) {
                // Listeners are wired once per inflated view and survive recycling, since one
                // shared listener serves every row and the model travels in the clicked view's
                // tag.
                convertView = mLayoutInflater.inflate(R.layout.item_app, null);

                // 设置事件响应
                convertView.findViewById(R.id.btn_app_item_more_choice).setOnClickListener(mOnClickListener);
                convertView.findViewById(R.id.tv_app_download).setOnClickListener(mOnClickListener);
                convertView.findViewById(R.id.tv_app_share).setOnClickListener(mOnClickListener);
                convertView.findViewById(R.id.btn_rebuild).setOnClickListener(mOnClickListener);
            }
            AppModel info = getItem(position);
            // The row and its options button carry the model so the shared click listener can tell
            // which app was clicked; recycled views get these tags overwritten here.
            convertView.setTag(info);
            convertView.findViewById(R.id.btn_app_item_more_choice).setTag(info);

            // Identity comparison: only the exact instance passed to setPullDown expands its panel
            // and switches the button to the selected background.
            if (mPullDownModel == info) {
                convertView.findViewById(R.id.ll_more_choice).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.btn_app_item_more_choice).setBackgroundResource(R.drawable.home_menu_sel);
            } else {
                convertView.findViewById(R.id.ll_more_choice).setVisibility(View.GONE);
                convertView.findViewById(R.id.btn_app_item_more_choice).setBackgroundResource(R.drawable.home_menu_nor);
            }
            // The icon view is tagged with the icon URL before the asynchronous load is requested
            // for it.
            convertView.findViewById(R.id.rciv).setTag(info.getIcon_512());
            ((TextView) convertView.findViewById(R.id.tv_app_id)).setText("ID:" + info.getAppid());
            ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(info.getName());
            ((TextView) convertView.findViewById(R.id.tv_app_publish)).setText(info.getPublish());

            mAsyncLoadImage.loadFromNet(info.getIcon_512(), convertView.findViewById(R.id.rciv),
                    new OnAsyncLoadImageCallBack());

            // 设置APP状态
            if ("0".equals(info.getDeployment_status())) {
                // Statuses "0" and "1" get the same layout: options button shown, failure hint and
                // rebuild button hidden.
                convertView.findViewById(R.id.btn_app_item_more_choice).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.tv_hint_build_fail).setVisibility(View.GONE);
                convertView.findViewById(R.id.btn_rebuild).setVisibility(View.GONE);
            } else if ("1".equals(info.getDeployment_status())) {
                convertView.findViewById(R.id.btn_app_item_more_choice).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.tv_hint_build_fail).setVisibility(View.GONE);
                convertView.findViewById(R.id.btn_rebuild).setVisibility(View.GONE);
            } else if ("2".equals(info.getDeployment_status())) {
                // Status "2" swaps the options button for the failure hint and a rebuild button,
                // which carries the model in its tag for the click handler.
                convertView.findViewById(R.id.btn_app_item_more_choice).setVisibility(View.GONE);
                convertView.findViewById(R.id.tv_hint_build_fail).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.btn_rebuild).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.btn_rebuild).setTag(info);
            }

            mProgressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            // Set only when a matching record reports "0"; it decides below whether the row gets
            // the greyed-out or the active action styling.
            boolean isCompiling = false;
            for (CompilingAppModel cpApp : mCpAppList) {
                // Rows or records without an app id never match. The record's status is copied
                // into the model, so it stays there and drives the status check after the loop.
                if (info.getAppid() != null && cpApp.getAppid() != null && info.getAppid().equals(cpApp.getAppid())) {
                    info.setDeployment_status(cpApp.getStatus());
                    if ("1".equals(cpApp.getStatus())) {
                        CompilingAppDao dao = new CompilingAppDao(mContext);
                        // A record reporting "1" is removed from both the database and the
                        // in-memory list; removing during the for-each works only because the loop
                        // breaks right after.
                        dao.delete(info.getAppid());
                        dao.close();
                        mCpAppList.remove(cpApp);
                    } else if ("0".equals(cpApp.getStatus())) {
                        mProgressBar.setVisibility(View.VISIBLE);
                        // The cast binds before the division, so the time span is truncated to int
                        // and then integer-divided by 3: a span of 100 gives progress 33, a span
                        // of 150 gives 50.
                        mProgressBar.setProgress((int) cpApp.getTime_span() / 3);
                        // Clearing the tags leaves no model on the download and share views while
                        // the app compiles; the non-compiling path below puts them back.
                        convertView.findViewById(R.id.tv_app_download).setTag(null);
                        convertView.findViewById(R.id.tv_app_share).setTag(null);

                        TextView tv_download = (TextView) convertView.findViewById(R.id.tv_app_download);
                        TextView tv_share = (TextView) convertView.findViewById(R.id.tv_app_share);
                        Drawable downDrawable = mContext.getResources().getDrawable(R.drawable.app_download_nor);
                        // setCompoundDrawables draws with each drawable's own bounds, so the
                        // bounds are set to the minimum size first; otherwise the icons would have
                        // empty bounds.
                        downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());

                        Drawable shareDrawable = mContext.getResources().getDrawable(R.drawable.app_share_nor);
                        shareDrawable.setBounds(0, 0, shareDrawable.getMinimumWidth(), shareDrawable.getMinimumHeight());
                        tv_download.setCompoundDrawables(null, downDrawable, null, null);
                        tv_share.setCompoundDrawables(null, shareDrawable, null, null);

                        tv_download.setTextColor(mContext.getResources().getColorStateList(R.color.tag_text_color));
                        tv_share.setTextColor(mContext.getResources().getColorStateList(R.color.tag_text_color));

                        convertView.findViewById(R.id.btn_app_item_more_choice).setVisibility(View.GONE);
                        convertView.findViewById(R.id.tv_hint_compiling).setVisibility(View.VISIBLE);
                        isCompiling = true;
                    } else if ("2".equals(cpApp.getStatus())) {
                        // A record reporting "2" gives the same failure layout as a model status
                        // of "2".
                        convertView.findViewById(R.id.btn_app_item_more_choice).setVisibility(View.GONE);
                        convertView.findViewById(R.id.tv_hint_build_fail).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.btn_rebuild).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.btn_rebuild).setTag(info);
                    }
                    // Only the first record whose id matches is applied.
                    break;
                }
            }
            // Any row not currently compiling is reset to the active styling, undoing what a
            // recycled view may still carry from a compiling row.
            if (isCompiling != true) {
                mProgressBar.setVisibility(View.GONE);

                TextView tv_download = (TextView) convertView.findViewById(R.id.tv_app_download);
                TextView tv_share = (TextView) convertView.findViewById(R.id.tv_app_share);
                Drawable downDrawable = mContext.getResources().getDrawable(R.drawable.app_download_sel);
                downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());

                Drawable shareDrawable = mContext.getResources().getDrawable(R.drawable.app_share_sel);
                shareDrawable.setBounds(0, 0, shareDrawable.getMinimumWidth(), shareDrawable.getMinimumHeight());
                tv_download.setCompoundDrawables(null, downDrawable, null, null);
                tv_share.setCompoundDrawables(null, shareDrawable, null, null);

                tv_download.setTextColor(mContext.getResources().getColorStateList(R.color.subtitle_text_color));
                tv_share.setTextColor(mContext.getResources().getColorStateList(R.color.subtitle_text_color));

                // Restores the model tags that the compiling branch cleared.
                convertView.findViewById(R.id.tv_app_download).setTag(info);
                convertView.findViewById(R.id.tv_app_share).setTag(info);
                // The status may have just been copied from a record, so a failed build keeps its
                // options button hidden here instead of showing it again.
                convertView.findViewById(R.id.btn_app_item_more_choice).setVisibility(
                        "2".equals(info.getDeployment_status()) ? View.GONE : View.VISIBLE);
                convertView.findViewById(R.id.tv_hint_compiling).setVisibility(View.GONE);
            }
            view = convertView;
        } else {
            view = super.getView(position, convertView, parent);
        }
        return view;
    }

    /**
     * Requests a rebind of the visible rows and reports whether compile records remain; records
     * reporting "1" leave the list only when getView next binds their rows, so the result reflects
     * the list as it stood at the call.
     */
    public boolean updateProgressBar() {
        notifyDataSetChanged();
        if (mCpAppList != null && mCpAppList.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Appends without checking for duplicates; getView applies only the first record matching an
     * app id.
     */
    public void addCpApp(CompilingAppModel appModel) {
        if (mCpAppList != null) {
            mCpAppList.add(appModel);
        }
    }

    public void cleanCpAppList() {
        if (mCpAppList != null) {
            mCpAppList.clear();
        }
    }

    public List<CompilingAppModel> getCpAppList() {
        return mCpAppList;
    }

    /**
     * Toggles: passing the expanded model again collapses it, passing another model moves the
     * expansion there, and null collapses all; the list is redrawn either way.
     */
    public void setPullDown(AppModel pullDownModel) {
        if (mPullDownModel == pullDownModel) {
            mPullDownModel = null;
        } else {
            mPullDownModel = pullDownModel;
        }
        notifyDataSetChanged();
    }
}
