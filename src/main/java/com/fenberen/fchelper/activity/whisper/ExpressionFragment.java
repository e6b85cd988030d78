/*
 * Shows one page of up to 21 expression icons in a grid and, when one is tapped, builds a numbered
 * gif url and passes it with an image getter to the host activity. The page index comes from the
 * "page_num" argument. initData fills mExpressionList with that page's drawable ids and copies
 * them into ExpressionAdapter, which binds each id as a button's image and tag. The click listener
 * maps a tag back to its list index and adds page_num * 21 to get the global number, and the image
 * getter reverses that step to find the drawable again. mCallBack is set in onAttach only when the
 * activity implements ExpressionCallBack.
 */
package com.fenberen.fchelper.activity.whisper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.fenberen.fchelper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板的Fragment
 */
public class ExpressionFragment extends Fragment {
    private GridView mGridView = null; // 表情面板的Grid
    private ExpressionAdapter mAdapter = null; // 表情面板Grid的适配器
    /**
     * Holds drawable ids in page order, so an id's index plus page_num * 21 is its global
     * expression number. The click listener, the image getter and initData all share it.
     */
    private List<Integer> mExpressionList = null; // 当前页的表情集合
    private View.OnClickListener mOnClickListener = null; // 表情面板图标的点击监听器
    private Html.ImageGetter mImageGetter = null; // 表情图标的提取类
    private ExpressionCallBack mCallBack = null; // 将点击的表情插入TextView

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new list on every view creation keeps a recreated view from holding ids added for an
        // earlier one.
        mExpressionList = new ArrayList<Integer>();

        // 判断是哪一页的表情
        final int page_num = getArguments().getInt("page_num", -1);

        View v = inflater.inflate(R.layout.fragment_expression, container, false);
        mGridView = (GridView) v.findViewById(R.id.gv_expression);
        mAdapter = new ExpressionAdapter(getActivity());
        mGridView.setAdapter(mAdapter);

        // 为图标注册监听事件
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击的是哪个表情，标签是对应的资源id
                int position = mExpressionList.indexOf(v.getTag());
                // 因为列表是每页21个，所以后面各页的需要增加基本数
                position += page_num * 21;
                // 组装url地址
                String url = "http://app.example/appstudio/webfront/assets/images/smileys/"
                        + String.valueOf(position) + ".gif";
                // 利用回调接口将表情插入TextView
                if (mCallBack != null) {
                    mCallBack.appendExpression(url, mImageGetter);
                }
            }
        };
        // 注册表情提取监听器
        mImageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // 从url地址中取出表情id
                String[] str = source.split("/");
                String string = str[str.length - 1];
                // 先去掉后缀，再去除基本数，从0开始
                String expression_id = string.substring(0, string.length() - 4);
                int id = mExpressionList.get(Integer.valueOf(expression_id) - page_num * 21);
                Drawable d = getResources().getDrawable(id);
                // Html image spans size the picture from the drawable's bounds, so without this
                // line the expression would take no space and stay invisible.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        };

        // 加载表情数据
        initData(page_num);
        return v;
    }

    // 将回调实例与主Activity对应
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any activity that does not implement the interface leaves mCallBack null rather than
        // failing at attach time.
        if (activity instanceof ExpressionCallBack) {
            mCallBack = (ExpressionCallBack) activity;
        }
    }

    // 加载表情数据
    private void initData(int page_num) {
        // Negative pages (the missing-argument case) skip loading entirely. A page above 5 adds no
        // ids, and its grid stays empty.
        if (page_num >= 0) {
            // 第一页表情
            if (page_num == 0) {
                // Only page 0 clears the adapter first; every page then appends its ids through
                // the loop below.
                mAdapter.clear();
                mExpressionList.add(R.drawable.expression0);
                mExpressionList.add(R.drawable.expression1);
                mExpressionList.add(R.drawable.expression2);
                mExpressionList.add(R.drawable.expression3);
                mExpressionList.add(R.drawable.expression4);
                mExpressionList.add(R.drawable.expression5);
                mExpressionList.add(R.drawable.expression6);
                mExpressionList.add(R.drawable.expression7);
                mExpressionList.add(R.drawable.expression8);
                mExpressionList.add(R.drawable.expression9);
                mExpressionList.add(R.drawable.expression10);
                mExpressionList.add(R.drawable.expression11);
                mExpressionList.add(R.drawable.expression12);
                mExpressionList.add(R.drawable.expression13);
                mExpressionList.add(R.drawable.expression14);
                mExpressionList.add(R.drawable.expression15);
                mExpressionList.add(R.drawable.expression16);
                mExpressionList.add(R.drawable.expression17);
                mExpressionList.add(R.drawable.expression18);
                mExpressionList.add(R.drawable.expression19);
                mExpressionList.add(R.drawable.expression20);
            } else if (page_num == 1) { // 第二页表情
                mExpressionList.add(R.drawable.expression21);
                mExpressionList.add(R.drawable.expression22);
                mExpressionList.add(R.drawable.expression23);
                mExpressionList.add(R.drawable.expression24);
                mExpressionList.add(R.drawable.expression25);
                mExpressionList.add(R.drawable.expression26);
                mExpressionList.add(R.drawable.expression27);
                mExpressionList.add(R.drawable.expression28);
                mExpressionList.add(R.drawable.expression29);
                mExpressionList.add(R.drawable.expression30);
                mExpressionList.add(R.drawable.expression31);
                mExpressionList.add(R.drawable.expression32);
                mExpressionList.add(R.drawable.expression33);
                mExpressionList.add(R.drawable.expression34);
                mExpressionList.add(R.drawable.expression35);
                mExpressionList.add(R.drawable.expression36);
                mExpressionList.add(R.drawable.expression37);
                mExpressionList.add(R.drawable.expression38);
                mExpressionList.add(R.drawable.expression39);
                mExpressionList.add(R.drawable.expression40);
                mExpressionList.add(R.drawable.expression41);
            } else if (page_num == 2) { // 第三页表情
                mExpressionList.add(R.drawable.expression42);
                mExpressionList.add(R.drawable.expression43);
                mExpressionList.add(R.drawable.expression44);
                mExpressionList.add(R.drawable.expression45);
                mExpressionList.add(R.drawable.expression46);
                mExpressionList.add(R.drawable.expression47);
                mExpressionList.add(R.drawable.expression48);
                mExpressionList.add(R.drawable.expression49);
                mExpressionList.add(R.drawable.expression50);
                mExpressionList.add(R.drawable.expression51);
                mExpressionList.add(R.drawable.expression52);
                mExpressionList.add(R.drawable.expression53);
                mExpressionList.add(R.drawable.expression54);
                mExpressionList.add(R.drawable.expression55);
                mExpressionList.add(R.drawable.expression56);
                mExpressionList.add(R.drawable.expression57);
                mExpressionList.add(R.drawable.expression58);
                mExpressionList.add(R.drawable.expression59);
                mExpressionList.add(R.drawable.expression60);
                mExpressionList.add(R.drawable.expression61);
                mExpressionList.add(R.drawable.expression62);
            } else if (page_num == 3) { // 第四页表情
                mExpressionList.add(R.drawable.expression63);
                mExpressionList.add(R.drawable.expression64);
                mExpressionList.add(R.drawable.expression65);
                mExpressionList.add(R.drawable.expression66);
                mExpressionList.add(R.drawable.expression67);
                mExpressionList.add(R.drawable.expression68);
                mExpressionList.add(R.drawable.expression69);
                mExpressionList.add(R.drawable.expression70);
                mExpressionList.add(R.drawable.expression71);
                mExpressionList.add(R.drawable.expression72);
                mExpressionList.add(R.drawable.expression73);
                mExpressionList.add(R.drawable.expression74);
                mExpressionList.add(R.drawable.expression75);
                mExpressionList.add(R.drawable.expression76);
                mExpressionList.add(R.drawable.expression77);
                mExpressionList.add(R.drawable.expression78);
                mExpressionList.add(R.drawable.expression79);
                mExpressionList.add(R.drawable.expression80);
                mExpressionList.add(R.drawable.expression81);
                mExpressionList.add(R.drawable.expression82);
                mExpressionList.add(R.drawable.expression83);
            } else if (page_num == 4) { // 第五页表情
                mExpressionList.add(R.drawable.expression84);
                mExpressionList.add(R.drawable.expression85);
                mExpressionList.add(R.drawable.expression86);
                mExpressionList.add(R.drawable.expression87);
                mExpressionList.add(R.drawable.expression88);
                mExpressionList.add(R.drawable.expression89);
                mExpressionList.add(R.drawable.expression90);
                mExpressionList.add(R.drawable.expression91);
                mExpressionList.add(R.drawable.expression92);
                mExpressionList.add(R.drawable.expression93);
                mExpressionList.add(R.drawable.expression94);
                mExpressionList.add(R.drawable.expression95);
                mExpressionList.add(R.drawable.expression96);
                mExpressionList.add(R.drawable.expression97);
                mExpressionList.add(R.drawable.expression98);
                mExpressionList.add(R.drawable.expression99);
                mExpressionList.add(R.drawable.expression100);
                mExpressionList.add(R.drawable.expression101);
                mExpressionList.add(R.drawable.expression102);
                mExpressionList.add(R.drawable.expression103);
                mExpressionList.add(R.drawable.expression104);
            } else if (page_num == 5) { // 第六页表情
                mExpressionList.add(R.drawable.expression105);
                mExpressionList.add(R.drawable.expression106);
                mExpressionList.add(R.drawable.expression107);
                mExpressionList.add(R.drawable.expression108);
                mExpressionList.add(R.drawable.expression109);
                mExpressionList.add(R.drawable.expression110);
                mExpressionList.add(R.drawable.expression111);
                mExpressionList.add(R.drawable.expression112);
                mExpressionList.add(R.drawable.expression113);
                mExpressionList.add(R.drawable.expression114);
                mExpressionList.add(R.drawable.expression115);
                mExpressionList.add(R.drawable.expression116);
                mExpressionList.add(R.drawable.expression117);
                mExpressionList.add(R.drawable.expression118);
                mExpressionList.add(R.drawable.expression119);
                mExpressionList.add(R.drawable.expression120);
                mExpressionList.add(R.drawable.expression121);
            }
            // 将每页面板的对应表情增加到Grid
            for (Integer integer : mExpressionList) {
                mAdapter.add(integer);
            }
            // Tells the GridView to redraw with the newly added items.
            mAdapter.notifyDataSetChanged();
        }
    }

    // 表情面板Grid的适配器
    class ExpressionAdapter extends ArrayAdapter<Integer> {
        /**
         * Built once from the context passed in, so each item view can be inflated without looking
         * it up again.
         */
        private LayoutInflater mLayoutInflater = null;

        public ExpressionAdapter(Context context) {
            // The layout id passed here is 0, because getView inflates item_expression itself for
            // every valid position.
            super(context, 0);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView.INVALID_POSITION is -1, which cannot index the item list, so it is passed
            // to ArrayAdapter's own handling.
            if (position == ListView.INVALID_POSITION) { // 无效位置交给父类处理
                return super.getView(position, convertView, parent);
            }
            // Recycled views are reused as they are, and only a missing view is inflated, without
            // a parent.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_expression, null);
            }
            ((ImageButton) convertView.findViewById(R.id.ibtn_expression)).setImageResource(getItem(position));
            ((ImageButton) convertView.findViewById(R.id.ibtn_expression)).setTag(getItem(position));
            // The same shared listener serves every button; it tells the icons apart by the tag
            // set just above.
            convertView.findViewById(R.id.ibtn_expression).setOnClickListener(mOnClickListener);
            return convertView;
        }
    }
}
