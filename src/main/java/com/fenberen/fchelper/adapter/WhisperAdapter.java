/*
 * Renders whisper items, each with an optional picture, an optional voice clip, and HTML text
 * whose embedded images are replaced by local expression drawables. Selection is a map keyed by
 * item id; check icons show only when the view mode is not 1, and items are toggled one at a time
 * or all at once. One item can be marked as playing, which runs the voice animation on its row,
 * and setPlayingModel redraws the list so the old row stops. setOnClickListener should be called
 * before rows are created, because the picture listener is attached only when a row is inflated.
 */
package com.fenberen.fchelper.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.bean.WhisperModel;
import com.fenberen.fchelper.utils.AsyncLoadImage;
import com.fenberen.fchelper.utils.OnAsyncLoadImageCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WhisperAdapter extends ArrayAdapter<WhisperModel>{
	private LayoutInflater mLayoutInflater=null;
	// mode 1 hides the selection icons
	private int mUIMode=1;
	private AsyncLoadImage mAsyncLoadImage=null;
	/**
	 * Keyed by item id, so items sharing an id share one selection state. The caller gets this
	 * same map from getMap, not a copy.
	 */
	private HashMap<String,WhisperModel> mHashMap=null;
	private View.OnClickListener mOnClickListener=null;
	private Context mContext=null;
	/**
	 * Drawable ids of the expression images, where index n is expression n. It is built once in
	 * the constructor and read by imageGetter.
	 */
	private List<Integer> list=null;
	/**
	 * Compared by reference in getView, so the row animates only if this exact instance is still
	 * among the adapter's items.
	 */
	private WhisperModel mPlayingModel=null;
	public WhisperAdapter(Context context) {
		super(context, 0);
		mLayoutInflater=LayoutInflater.from(context);
		mAsyncLoadImage=new AsyncLoadImage(context,R.drawable.default_photo_background);
		mHashMap=new HashMap<String, WhisperModel>();
		mContext=context;
		list=getExpressionId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WhisperModel info=getItem(position);
		if(convertView==null){
			convertView=mLayoutInflater.inflate(R.layout.item_whisper, null);
			AbsListView.LayoutParams lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(lp);
			// The picture listener is attached only here, on inflation; recycled rows keep
			// whatever listener they got when first created.
			convertView.findViewById(R.id.iv_whisper_pic).setOnClickListener(mOnClickListener);
		}
		ImageView ivIcon=(ImageView) convertView.findViewById(R.id.iv_check_icon);
		if(mUIMode==1){
			ivIcon.setVisibility(View.GONE);
		}else{
			ivIcon.setVisibility(View.VISIBLE);
			// The check icon reflects whether this item's id is in the selection map, so the row
			// matches the map after any redraw.
			if(mHashMap.containsKey(info.getId())){
				ivIcon.setImageResource(R.drawable.item_icon_check_sel);
			}else{
				ivIcon.setImageResource(R.drawable.item_icon_check_nor);
			}
		}
		if(info.getImgurl()!=null && info.getImgurl().length()>0){
			convertView.findViewById(R.id.iv_whisper_pic).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.iv_whisper_pic).setTag(info.getImgurl());
			mAsyncLoadImage.loadFromNet(info.getImgurl(), convertView.findViewById(R.id.iv_whisper_pic), new OnAsyncLoadImageCallBack());
		}else{
			convertView.findViewById(R.id.iv_whisper_pic).setVisibility(View.GONE);
		}
		if(info.getVoiceurl()!=null && info.getVoiceurl().length()>0){
			ImageView animIv=((ImageView)convertView.findViewById(R.id.iv_whisper_voice_anim));
			// The playing row gets a fresh animation drawable and starts it. Other rows stop any
			// animation a recycled view may still be running before switching to the static image.
			if(info==mPlayingModel){
				animIv.setImageResource(R.drawable.whisper_voice_anim);
				AnimationDrawable animationDrawable = (AnimationDrawable) animIv.getDrawable();
		        animationDrawable.start();
			}else{
				if(animIv.getDrawable() instanceof AnimationDrawable){
		        	AnimationDrawable drawable = (AnimationDrawable) animIv.getDrawable();
		        	drawable.stop();
		        }
				animIv.setImageResource(R.drawable.whisper_voice_anim_three);
			}
			convertView.findViewById(R.id.ll_whisper_voice).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.ll_whisper_voice).setOnClickListener(mOnClickListener);
			// The voice view carries its item as a tag so the shared click listener can tell which
			// clip was tapped.
			convertView.findViewById(R.id.ll_whisper_voice).setTag(info);
		}else{
			convertView.findViewById(R.id.ll_whisper_voice).setVisibility(View.GONE);
		}
		((TextView)convertView.findViewById(R.id.tv_whisper_content)).setText(Html.fromHtml(info.getContent(), imageGetter, null));
		((TextView)convertView.findViewById(R.id.tv_whisper_time)).setText(info.getUpdateddate());
		convertView.setTag(info);
		return convertView;
	}

	public void setOnClickListener(View.OnClickListener onClickListener){
		mOnClickListener=onClickListener;
	}
	
	public HashMap<String,WhisperModel> getMap(){
		return mHashMap;
	}
	
	/**
	 * Toggles the item's id in the map; a null model is ignored. The list is not redrawn here.
	 */
	public void setSelectedWhisper(WhisperModel model){
		if(model!=null){
			if(mHashMap.containsKey(model.getId())){
				mHashMap.remove(model.getId());
			}else{
				mHashMap.put(model.getId(), model);
			}
		}
	}

	public void setViewMode(int mode){
		mUIMode=mode;
	}
	
	public void cleanSelection(){
		mHashMap.clear();
	}
	
	/**
	 * Acts as a select-all toggle. With 3 items and 1 selected, the map is refilled with all 3;
	 * calling it again with 3 selected clears the map. A map larger than the item count is left
	 * unchanged.
	 */
	public void selectAllItem(){
		if(mHashMap.size()<getCount()){
			mHashMap.clear();
			for(int i=0;i<getCount();i++){
				mHashMap.put(getItem(i).getId(), getItem(i));
			}
		}else if(mHashMap.size()==getCount()){
			mHashMap.clear();
		}
	}
	
	public int getNumOfSelection(){
		return mHashMap.size();
	}
	
	/**
	 * Redrawing right away lets getView stop the old row's animation and start the new one;
	 * passing null stops all of them.
	 */
	public void setPlayingModel(WhisperModel model){
		mPlayingModel=model;
		notifyDataSetChanged();
	}
	
	/**
	 * Order matters: the image getter uses the number in an image source as the index into this
	 * list. It holds 122 entries, for expressions 0 to 121.
	 */
	private ArrayList<Integer> getExpressionId(){
		ArrayList<Integer> list=new ArrayList<Integer>(); 
		list.add(R.drawable.expression0);
		list.add(R.drawable.expression1);
		list.add(R.drawable.expression2);
		list.add(R.drawable.expression3);
		list.add(R.drawable.expression4);
		list.add(R.drawable.expression5);
		list.add(R.drawable.expression6);
		list.add(R.drawable.expression7);
		list.add(R.drawable.expression8);
		list.add(R.drawable.expression9);
		list.add(R.drawable.expression10);
		list.add(R.drawable.expression11);
		list.add(R.drawable.expression12);
		list.add(R.drawable.expression13);
		list.add(R.drawable.expression14);
		list.add(R.drawable.expression15);
		list.add(R.drawable.expression16);
		list.add(R.drawable.expression17);
		list.add(R.drawable.expression18);
		list.add(R.drawable.expression19);
		list.add(R.drawable.expression20);
		list.add(R.drawable.expression21);
		list.add(R.drawable.expression22);
		list.add(R.drawable.expression23);
		list.add(R.drawable.expression24);
		list.add(R.drawable.expression25);
		list.add(R.drawable.expression26);
		list.add(R.drawable.expression27);
		list.add(R.drawable.expression28);
		list.add(R.drawable.expression29);
		list.add(R.drawable.expression30);
		list.add(R.drawable.expression31);
		list.add(R.drawable.expression32);
		list.add(R.drawable.expression33);
		list.add(R.drawable.expression34);
		list.add(R.drawable.expression35);
		list.add(R.drawable.expression36);
		list.add(R.drawable.expression37);
		list.add(R.drawable.expression38);
		list.add(R.drawable.expression39);
		list.add(R.drawable.expression40);
		list.add(R.drawable.expression41);
		list.add(R.drawable.expression42);
		list.add(R.drawable.expression43);
		list.add(R.drawable.expression44);
		list.add(R.drawable.expression45);
		list.add(R.drawable.expression46);
		list.add(R.drawable.expression47);
		list.add(R.drawable.expression48);
		list.add(R.drawable.expression49);
		list.add(R.drawable.expression50);
		list.add(R.drawable.expression51);
		list.add(R.drawable.expression52);
		list.add(R.drawable.expression53);
		list.add(R.drawable.expression54);
		list.add(R.drawable.expression55);
		list.add(R.drawable.expression56);
		list.add(R.drawable.expression57);
		list.add(R.drawable.expression58);
		list.add(R.drawable.expression59);
		list.add(R.drawable.expression60);
		list.add(R.drawable.expression61);
		list.add(R.drawable.expression62);
		list.add(R.drawable.expression63);
		list.add(R.drawable.expression64);
		list.add(R.drawable.expression65);
		list.add(R.drawable.expression66);
		list.add(R.drawable.expression67);
		list.add(R.drawable.expression68);
		list.add(R.drawable.expression69);
		list.add(R.drawable.expression70);
		list.add(R.drawable.expression71);
		list.add(R.drawable.expression72);
		list.add(R.drawable.expression73);
		list.add(R.drawable.expression74);
		list.add(R.drawable.expression75);
		list.add(R.drawable.expression76);
		list.add(R.drawable.expression77);
		list.add(R.drawable.expression78);
		list.add(R.drawable.expression79);
		list.add(R.drawable.expression80);
		list.add(R.drawable.expression81);
		list.add(R.drawable.expression82);
		list.add(R.drawable.expression83);
		list.add(R.drawable.expression84);
		list.add(R.drawable.expression85);
		list.add(R.drawable.expression86);
		list.add(R.drawable.expression87);
		list.add(R.drawable.expression88);
		list.add(R.drawable.expression89);
		list.add(R.drawable.expression90);
		list.add(R.drawable.expression91);
		list.add(R.drawable.expression92);
		list.add(R.drawable.expression93);
		list.add(R.drawable.expression94);
		list.add(R.drawable.expression95);
		list.add(R.drawable.expression96);
		list.add(R.drawable.expression97);
		list.add(R.drawable.expression98);
		list.add(R.drawable.expression99);
		list.add(R.drawable.expression100);
		list.add(R.drawable.expression101);
		list.add(R.drawable.expression102);
		list.add(R.drawable.expression103);
		list.add(R.drawable.expression104);
		list.add(R.drawable.expression105);
		list.add(R.drawable.expression106);
		list.add(R.drawable.expression107);
		list.add(R.drawable.expression108);
		list.add(R.drawable.expression109);
		list.add(R.drawable.expression110);
		list.add(R.drawable.expression111);
		list.add(R.drawable.expression112);
		list.add(R.drawable.expression113);
		list.add(R.drawable.expression114);
		list.add(R.drawable.expression115);
		list.add(R.drawable.expression116);
		list.add(R.drawable.expression117);
		list.add(R.drawable.expression118);
		list.add(R.drawable.expression119);
		list.add(R.drawable.expression120);
		list.add(R.drawable.expression121);
		return list;
	}
	
	// maps an image source like ".../s12.png" to the expression drawable at that index
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		// Takes the text between the last '/' and the last '.', strips every 's', and parses what
		// is left as the index. For example, "img/s12.png" yields "s12", then "12", then
		// expression12. A source with no '/' still works: "s5.png" gives beginIndex -1 and index
		// 5.
		@Override
		public Drawable getDrawable(String source) {
			if(source==null){
				return null;
			}
			int beginIndex=source.lastIndexOf("/");
			int endIndex=source.lastIndexOf(".");
			// Rejects sources whose last '.' comes before the last '/', or that have neither
			// character, since no name part can be cut out.
			if(endIndex<=beginIndex){
				return null;
			}
			int position;
			try{
				position=Integer.parseInt(source.substring(beginIndex+1, endIndex).replace("/", "").replace("s", ""));
			}catch(NumberFormatException e){
				return null;
			}
			// Guards the list lookup: "s122.png" parses to 122, which is past the last index 121,
			// so it returns null.
			if(position<0 || position>=list.size()){
				return null;
			}
			Drawable drawable = mContext.getResources().getDrawable(list.get(position));
			// The bounds set the size the image takes in the text, here 40 by 40 pixels. A
			// drawable without bounds would take no space.
			drawable.setBounds(0, 0, 40, 40);
			return drawable;
		}
	};
}
