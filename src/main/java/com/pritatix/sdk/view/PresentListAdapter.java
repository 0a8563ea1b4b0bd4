/*
 * Supplies list rows, each with an icon and a label, taken by position from two parallel arrays.
 * Rows are reused through a ViewHolder stored as the row's tag. adjustItemTextSize works
 * independently: it waits for the next pre-draw of a panel whose children are rows built by this
 * adapter, then sizes each row's text to fit its height and width.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;

/**
 * 图标 + 文字的条目（行布局含 item_icon 和 item_name），每行的 tag 是 ViewHolder。
 */
public class PresentListAdapter extends BaseAdapter {
    private Activity mActivity;
    private int mLayoutResId;
    /**
     * getCount depends only on mTexts, so mDrawableIds must be at least as long or getView throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] mTexts;
    private int[] mDrawableIds;
    /** 文字在行内的 layout_weight，小于等于 0 时用行布局里的值 */
    private float mTextWeight = -1;

    public PresentListAdapter(Activity activity, int layoutResId, String[] texts, int[] drawableIds) {
        mActivity = activity;
        mLayoutResId = layoutResId;
        mTexts = texts;
        mDrawableIds = drawableIds;
    }

    public void setTextWeight(float textWeight) {
        mTextWeight = textWeight;
    }

    @Override
    public int getCount() {
        return mTexts.length;
    }

    @Override
    public Object getItem(int position) {
        return mTexts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent so its layout params apply, but not attached; the list
            // adds the returned view itself.
            convertView = LayoutInflater.from(mActivity).inflate(mLayoutResId, parent, false);
            holder = new ViewHolder();
            // Both ids are looked up by name only when a new row is inflated; reused rows take the
            // holder from the tag.
            holder.imageView = convertView.findViewById(ResUtil.getResId(mActivity, "id", "item_icon"));
            holder.textView = convertView.findViewById(ResUtil.getResId(mActivity, "id", "item_name"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView.setText(mTexts[position]);
        // A drawable id of 0 or less skips setImageResource, so the ImageView keeps whatever image
        // it already shows.
        if (mDrawableIds[position] > 0) {
            holder.imageView.setImageResource(mDrawableIds[position]);
        }
        // The weight is applied only when the text sits in a LinearLayout.
        if (mTextWeight > 0 && holder.textView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) holder.textView.getLayoutParams()).weight = mTextWeight;
        }
        return convertView;
    }

    /**
     * 布局完成后按每行高度设置文字大小：n 为每行按几行文字的高度来排（字号随 n 变小），字号 = 行高 / (n + 1) * 0.8，
     * 文字宽于行内文字区时再按比例缩小。
     */
    public void adjustItemTextSize(final LinearLayout panel, final int n) {
        panel.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so it runs once; returning true lets this
                // frame draw.
                panel.getViewTreeObserver().removeOnPreDrawListener(this);
                for (int i = 0; i < panel.getChildCount(); i++) {
                    View row = panel.getChildAt(i);
                    // Skips children that are not laid out yet or were not built by this adapter.
                    if (row.getHeight() <= 0 || !(row.getTag() instanceof ViewHolder)) {
                        continue;
                    }
                    TextView textView = ((ViewHolder) row.getTag()).textView;
                    // Example: a row 120 px high with n = 2 gives 120 / 3 * 0.8 = 32 px.
                    float size = row.getHeight() / (n + 1f) * 0.8f;
                    // 文字过宽时按比例缩小，使整行文字放得下
                    Paint paint = new Paint(textView.getPaint());
                    paint.setTextSize(size);
                    float textWidth = paint.measureText(textView.getText().toString());
                    int available = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                    // Example: at 32 px the text measures 250 px but only 200 px is available, so
                    // size becomes 32 * 200 / 250 = 25.6 px. When the width is not known yet (0 or
                    // less), the height-based size is kept.
                    if (available > 0 && textWidth > available) {
                        size = size * available / textWidth;
                    }
                    // Pixel units are used because size comes from pixel heights.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
                return true;
            }
        });
    }

    public static class ViewHolder {
        public ImageView imageView;
        public TextView textView;
    }
}
