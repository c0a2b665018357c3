/*
 * A horizontal strip that shows one image for each MagicPenEnum value and ticks the one whose
 * class name matches the shared PenEnum. Tapping an item writes that pen's class name into the
 * same PenEnum object, logs an analytics event, rebinds every item so the tick moves, and slides
 * the strip down by its own height. When the slide ends the strip is hidden and the listener is
 * told. animateIn slides it back up. setPenEnum must run before items bind, because bind reads
 * selectedPen. setListener must run before any tap, because the slide-out end calls the listener
 * directly.
 */
package com.ixtafen.learn_to_draw.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.learn_to_draw.R;
import com.ixtafen.learn_to_draw.widget.AnimationEndListener;
import com.ixtafen.learn_to_draw.widget.MagicPenEnum;
import com.ixtafen.learn_to_draw.widget.PenEnum;
import com.umeng.analytics.MobclickAgent;

/**
 * 魔法笔
 */
public class MagicPenView extends RecyclerView {

    /**
     * All MagicPenEnum values in declaration order; adapter positions index straight into this
     * array.
     */
    private MagicPenEnum[] pens;
    private PenAdapter     adapter;
    /**
     * The caller's object from setPenEnum; a tap changes its class name in place, so whoever holds
     * the same object sees the new choice.
     */
    private PenEnum        selectedPen;
    /**
     * Pixel size of dimen_10dp, read once in init and used by SpacingDecoration.
     */
    private int            spacing;

    private OnPenSelectedListener listener;

    private class PenAdapter extends Adapter {

        @Override
        public PenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.magic_pen_item, null);
            return new PenViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindHolder((PenViewHolder)holder,position);
        }

        @Override
        public int getItemCount() {
            return pens.length;
        }

        public void bindHolder(PenViewHolder holder, int position) {
            holder.bind(position);
        }
    }

    /**
     * Keeps the adapter position from its last bind, so a click knows which pen it stands for.
     */
    private class PenViewHolder extends ViewHolder implements View.OnClickListener {

        private ImageView image;
        private View      selectedIcon;
        private int       position;

        public PenViewHolder(View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.img);
            selectedIcon = itemView.findViewById(R.id.selected_icon);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            image.setImageResource(pens[position].getResId());

            // A suffix match lets a fully qualified name in selectedPen match a shorter name in
            // the enum; for example "a.b.Foo" ends with "Foo".
            if (selectedPen.getClsName().endsWith(pens[position].getClsName())) {
                selectedIcon.findViewById(R.id.selected_icon).setVisibility(View.VISIBLE);
            }else{
                selectedIcon.findViewById(R.id.selected_icon).setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Only the class name is copied into the shared object, and notifyDataSetChanged
            // rebinds all items so that exactly the matching ones show the tick.
            selectedPen.setClsName(pens[position].getClsName());
            MobclickAgent.onEvent(getContext(), pens[position].getUmengId());
            adapter.notifyDataSetChanged();
            // onPenSelected fires only after the slide-out animation ends, not at the moment of
            // the tap.
            animateOut();
        }
    }

    public MagicPenView(Context context) {
        this(context, null);
    }

    public MagicPenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagicPenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        spacing = getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
        pens = MagicPenEnum.values();
        adapter = new PenAdapter();
        setAdapter(adapter);
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        addItemDecoration(new SpacingDecoration());
    }

    public void animateOut(){
        // Moves the view from its resting place down by its measured height, which pushes a strip
        // at the bottom edge off screen.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this,"translationY",0,getMeasuredHeight());
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // An INVISIBLE view takes no touches, so the slid-away strip can't be tapped, yet
                // it keeps its size for the next animateIn.
                setVisibility(View.INVISIBLE);
                listener.onPenSelected();
            }
        });
        animator.start();
    }

    public void animateIn(){
        ObjectAnimator animator = ObjectAnimator.ofFloat(this,"translationY",getMeasuredHeight(),0);
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Runs at animation start. It shows the view and puts it back at the off-screen
                // offset, so the view is not drawn at its resting spot before the first frame.
                setVisibility(View.VISIBLE);
                setTranslationY(getMeasuredHeight());
            }
        });
        animator.start();
    }

    public void setListener(OnPenSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Scrolls to the first pen whose class name matches. If none matches, the scroll position
     * stays as it was.
     */
    public void setPenEnum(PenEnum penEnum) {
        this.selectedPen = penEnum;
        for (int i = 0; i < pens.length; i++) {
            if (selectedPen.getClsName().endsWith(pens[i].getClsName())) {
                scrollToPosition(i);
                return;
            }
        }
    }

    public class SpacingDecoration extends ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            // Outer edges get 2*spacing and inner edges get spacing on each side. With spacing
            // 30px, for example, both ends get 60px and each gap between neighbours is 30+30 =
            // 60px, so every gap is the same size.
            int position = parent.getChildAdapterPosition(view);
            //第一个需要左边距
            if (position == 0) {
                outRect.left = spacing * 2;
            } else {
                outRect.left = spacing;
            }
            if (position == adapter.getItemCount() - 1) {
                outRect.right = spacing * 2;
            } else {
                outRect.right = spacing;
            }
            outRect.top = spacing * 2;
            outRect.bottom = spacing * 2;
        }
    }

    public interface OnPenSelectedListener {
        void onPenSelected();
    }

}
