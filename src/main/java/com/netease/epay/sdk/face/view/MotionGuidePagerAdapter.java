/*
 * Pages through a list of motion codes, each page inflated from a shared layout and showing the
 * matching title and animated image.
 */
package com.netease.epay.sdk.face.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.face.R;

import java.util.Arrays;

public class MotionGuidePagerAdapter extends PagerAdapter {

    private int[] motions;

    public MotionGuidePagerAdapter(int[] motions) {
        // The copy keeps the pages unaffected if the caller later edits its array.
        this.motions = Arrays.copyOf(motions, motions.length);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the view itself, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();

        View view = View.inflate(context, R.layout.epaysdk_common_view_motion, null);
        TextView textView = (TextView) view.findViewById(R.id.txt_title);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_image);
        // Codes outside 0 to 3 match no case, leaving the layout's own text and image.
        try {
            // 0: 眨眼, 1: 张嘴, 2: 摇头, 3: 点头
            switch (motions[position]) {
                case 0:
                    textView.setText(context.getString(R.string.epaysdk_blink));
                    imageView.setImageResource(R.drawable.epaysdk_img_blink);
                    break;

                case 1:
                    textView.setText(context.getString(R.string.epaysdk_mouth));
                    imageView.setImageResource(R.drawable.epaysdk_img_mouth);
                    break;

                case 2:
                    textView.setText(context.getString(R.string.epaysdk_yaw));
                    imageView.setImageResource(R.drawable.epaysdk_img_yaw);
                    break;

                case 3:
                    textView.setText(context.getString(R.string.epaysdk_nod));
                    imageView.setImageResource(R.drawable.epaysdk_img_nod);
                    break;
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }

        // Starts the frame animation of the page's drawable when one is set.
        AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
        if (anim != null) {
            anim.start();
        }

        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return this.motions == null ? 0 : this.motions.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the inflated view as its key.
        return view == object;
    }

}
