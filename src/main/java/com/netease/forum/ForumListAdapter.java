/*
 * Adapts a list of ForumItem into rows that show an icon, a name and a plain-text description.
 * Rows are recycled: a ViewHolder stored as the view's tag keeps its child lookups. Each
 * description is parsed as HTML, its image spans are cut out and the rest is shown as plain text.
 * Icons load through Universal Image Loader with disk caching and power-of-two downsampling.
 */
package com.netease.forum;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.forum.data.ForumItem;
import com.netease.forum.widget.RIdentifier;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ForumListAdapter extends BaseAdapter {

	private Context context;
	private List<ForumItem> forums;
	private DisplayImageOptions imageOptions;

	public ForumListAdapter(Context context, List<ForumItem> forums) {
		this.context = context;
		this.forums = forums;
		// Icons are cached on disk and decoded at a power-of-two sample size to reduce memory use.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
	}

	public ForumItem getForum(int position) {
		return forums.get(position);
	}

	@Override
	public int getCount() {
		return forums == null ? 0 : forums.size();
	}

	@Override
	public Object getItem(int position) {
		return getForum(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers identify a board by position through getForum.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder viewHolder = null;
        // A new row is inflated only when there is no recycled view; otherwise the holder already
        // points at its children.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(RIdentifier.layout.forum_sdk__forumlist_item, parent, false);
            
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(RIdentifier.id.forum_sdk__forum_icon);
            viewHolder.name = (TextView) convertView.findViewById(RIdentifier.id.forum_sdk__forum_item_title);
            viewHolder.description = (TextView) convertView.findViewById(RIdentifier.id.forum_sdk__forum_item_des);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        ForumItem forum = getForum(position);
        viewHolder.name.setText(forum.name);
        
        if (TextUtils.isEmpty(forum.description))
            viewHolder.description.setText("");
        else {
            // 去掉description中的图片标签和首尾空格后显示
            SpannableStringBuilder ssb = (SpannableStringBuilder) Html
                    .fromHtml(forum.description.trim());
            // Html.fromHtml puts an image replacement character under each ImageSpan, so replacing
            // the span's range with "" removes that character; for input "<img src=a>Hi" only "Hi"
            // is left.
            Object[] spans = ssb.getSpans(0, ssb.length(), Object.class);
            for (int i = 0; i < spans.length; i++) {
                if (spans[i] instanceof ImageSpan) {
                    ImageSpan span = (ImageSpan) spans[i];
                    ssb.replace(ssb.getSpanStart(span), ssb.getSpanEnd(span),
                            "");
                }
            }
            // toString drops any remaining styling, so links and bold text show as plain text.
            viewHolder.description.setText(ssb.toString());
        }

	      // Always called, even on a recycled row, so the old icon request is replaced by the one
	      // for this board.
	      ImageLoader.getInstance().displayImage(forum.icon,viewHolder.icon,imageOptions);        
		return convertView;
	}

    class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView description;
    }
	
}
