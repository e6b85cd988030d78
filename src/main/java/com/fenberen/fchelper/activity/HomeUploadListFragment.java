/*
 * Shows three upload lists (music, photo and video) in a swipeable pager, under a row of tabs and
 * a title bar with select-all and delete/cancel buttons. Each page is an UploadListFragment that
 * gets its "filetype" through its arguments. Tab clicks and page swipes both go through setTab to
 * highlight one tab, and a swipe also leaves edit mode. The right title button switches edit mode
 * through setCanEidt, which updates the pages. It also asks the host activity to hide or show its
 * bottom bar, if that activity implements HideBottomBarListener; the listener is captured in
 * onAttach, which runs before onCreateView.
 */
package com.fenberen.fchelper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.upload.UploadListFragment;
import com.fenberen.fchelper.callback.TitleBarTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传列表
 *
 */
public class HomeUploadListFragment extends Fragment {


    /**
     * The host activity implements this to hide its bottom bar while the lists are in edit mode.
     */
    interface HideBottomBarListener{
        void hideBottomBar(boolean hide);
    }

    private ViewPager mViewPager = null;
    private UploadListFragmentAdapter mAdapter = null;

    private Button mBtnTitleBarLeft = null;
    private Button mBtnTitleBarRight = null;

    private TextView mTvTabMusic = null;
    private View mLineTabMusic = null;

    private TextView mTvTabPhoto = null;
    private View mLineTabPhoto = null;

    private TextView mTvTabVideo = null;
    private View mLineTabVideo = null;

    /**
     * Stays null when the activity does not implement the interface, so each use checks for null
     * first.
     */
    private HideBottomBarListener mFatherActivity = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v =   inflater.inflate(R.layout.fragment_home_upload_list, container, false);

        mViewPager = (ViewPager)v.findViewById(R.id.viewpager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        mAdapter = new UploadListFragmentAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // With only three pages, a limit of 3 keeps every page attached instead of destroying
        // off-screen ones.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setTab(position);
                // Moving to another page leaves edit mode, so the page left behind does not stay
                // editable.
                setCanEidt(false);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        initTitleBar(v);

        mTvTabMusic  = (TextView) v.findViewById(R.id.tv_tab_music);
        mTvTabMusic.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // setTab is also called directly because ViewPager does not fire onPageSelected
                // when the page asked for is already showing.
                setTab(0);
                mViewPager.setCurrentItem(0);
            }});
        mTvTabPhoto = (TextView) v.findViewById(R.id.tv_tab_photo);
        mTvTabPhoto.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                setTab(1);
                mViewPager.setCurrentItem(1);
            }});

        mTvTabVideo = (TextView) v.findViewById(R.id.tv_tab_video);
        mTvTabVideo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setTab(2);
                mViewPager.setCurrentItem(2);
            }
        });

        mLineTabMusic = v.findViewById(R.id.v_tab_music_underline);
        mLineTabPhoto = v.findViewById(R.id.v_tab_photo_underline);
        mLineTabVideo = v.findViewById(R.id.v_tab_video_underline);

        // Highlights the first tab at start, since the pager does not report selecting its first
        // page.
        setTab(0);

        return v;
    }

    private void initTitleBar(View v){
        TextView tvTitle = (TextView) v.findViewById(R.id.common_titlebar).findViewById(R.id.tv_titlebar_top_center);
        tvTitle.setText("上传列表");
        mBtnTitleBarLeft = (Button)v.findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_left);
        mBtnTitleBarRight = (Button)v.findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_right);
        mBtnTitleBarLeft.setText("全选");
        mBtnTitleBarLeft.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Select-all goes to every page, not only the visible one.
                int count = mAdapter.getCount();
                for(int i = 0 ; i < count ; i++ ){
                    ((UploadListFragment) mAdapter.getItem(i)).setSelectAll();
                }
            }});
        // Stays hidden until edit mode starts; setCanEidt shows and hides it from then on.
        mBtnTitleBarLeft.setVisibility(View.GONE);
        mBtnTitleBarRight.setText("删除");
        // The tag records what the next press does, and setCanEidt flips it between "delete" and
        // "cancel" together with the label.
        mBtnTitleBarRight.setTag("delete");
        mBtnTitleBarRight.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(v.getTag() instanceof String){
                    // A "cancel" tag means edit mode is on, so the press leaves it; any other
                    // string tag, here "delete", enters edit mode.
                    if("cancel".equals(v.getTag())){
                        setCanEidt(false);
                    }else{
                        setCanEidt(true);
                    }
                }
            }});
        mBtnTitleBarLeft.setOnTouchListener(new TitleBarTouchListener());
        mBtnTitleBarRight.setOnTouchListener(new TitleBarTouchListener());

    }

    /**
     * Leaving edit mode resets every page, but entering it enables only the current page. For
     * example, entering edit mode on page 1 enables only the photo list, while cancelling disables
     * all three lists.
     */
    public void  setCanEidt(boolean canEdit){
        if(!canEdit){
            mBtnTitleBarLeft.setVisibility(View.GONE);
            mBtnTitleBarRight.setText("删除");
            mBtnTitleBarRight.setTag("delete");
            int count = mAdapter.getCount();
            for(int i = 0 ; i < count ; i++ ){
                ((UploadListFragment) mAdapter.getItem(i)).setCanEdit(false);
            }
            if(mFatherActivity != null){
                mFatherActivity.hideBottomBar(false);
            }

        }else{
            mBtnTitleBarLeft.setVisibility(View.VISIBLE);
            mBtnTitleBarRight.setText("取消");
            mBtnTitleBarRight.setTag("cancel");
            int count = mAdapter.getCount();
            // Guards the cast and the lookup against a current index beyond the adapter's page
            // count.
            if(mViewPager.getCurrentItem() < count){
                UploadListFragment f = (UploadListFragment)mAdapter.getItem(mViewPager.getCurrentItem());
                f.setCanEdit(true);
            }
            if(mFatherActivity != null){
                mFatherActivity.hideBottomBar(true);
            }
        }
    }

    /**
     * Positions other than 0, 1 and 2 change nothing. The selected tab gets the accent color on
     * its underline and the others get the separator color.
     */
    private  void setTab(int position){
        if(position == 0){
            mTvTabMusic.setSelected(true);
            mLineTabMusic.setBackgroundResource(R.color.fchelper_color);
            mTvTabPhoto.setSelected(false);
            mLineTabPhoto.setBackgroundResource(R.color.fchelper_separate_color);
            mTvTabVideo.setSelected(false);
            mLineTabVideo.setBackgroundResource(R.color.fchelper_separate_color);
        }else if(position == 1){
            mTvTabMusic.setSelected(false);
            mLineTabMusic.setBackgroundResource(R.color.fchelper_separate_color);
            mTvTabPhoto.setSelected(true);
            mLineTabPhoto.setBackgroundResource(R.color.fchelper_color);
            mTvTabVideo.setSelected(false);
            mLineTabVideo.setBackgroundResource(R.color.fchelper_separate_color);
        }else if(position == 2){
            mTvTabMusic.setSelected(false);
            mLineTabMusic.setBackgroundResource(R.color.fchelper_separate_color);
            mTvTabPhoto.setSelected(false);
            mLineTabPhoto.setBackgroundResource(R.color.fchelper_separate_color);
            mTvTabVideo.setSelected(true);
            mLineTabVideo.setBackgroundResource(R.color.fchelper_color);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if(activity instanceof HideBottomBarListener){
            mFatherActivity  = (HideBottomBarListener)activity;
        }
    }

    /**
     * Builds its three pages once and hands out those same instances, so the title-bar loops reach
     * the fragments the pager shows.
     */
    class UploadListFragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> list = null;
        public UploadListFragmentAdapter(FragmentManager fm) {
            super(fm);
            list = new ArrayList<Fragment>();
            // The order here fixes each page's index (0 music, 1 photo, 2 video), which the tab
            // clicks and getPageTitle rely on.
            String[] type=new String[]{"music","photo","video"};

            for(int i = 0 ; i < 3 ; i++ ){
                UploadListFragment fragment = new UploadListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("filetype", type[i]);
                fragment.setArguments(bundle);
                list.add(fragment);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance instead of creating one, so callers outside the pager
            // get the same fragment the pager holds.
            return list.get(position);
        }

        // A recreated screen gets back the pages it had, not those made in the constructor, so the
        // list keeps the pages the pager shows.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            list.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Any position other than 0 or 1 gets the video title.
            if(position == 0){
                return "音乐";
            }else if(position == 1){
                return "图片";
            }
            return "视频" ;
        }

    }
}
