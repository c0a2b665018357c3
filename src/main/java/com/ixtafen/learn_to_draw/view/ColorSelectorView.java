/*
 * Horizontally scrolling picker of palette colors. It is laid out as a single row, or as two rows
 * when linear_grid is off. Position 0 is a palette icon and each later position shows one stored
 * color. Colors and their database ids are loaded once from ColorRepository, by a palette type
 * taken from the draw_color attribute. The view keeps its own selected index. Every view holder it
 * creates is registered so that check marks can be updated without rebinding. Tapping the selected
 * color opens ColorPickerDialog; a picked color overwrites the entry in the array and in the
 * repository, and then notifies the ColorChangeListener.
 */
package com.ixtafen.learn_to_draw.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.ColorPickerDialog;
import app.dialogs.ColorTipDialog;
import app.media.PrefsHelper;

import com.ixtafen.learn_to_draw.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.model.Color2;
import app.repository.ColorRepository;

public class ColorSelectorView extends RecyclerView implements ColorPickerDialog.OnColorPickedListener {
    /**
     * Kept parallel with colorIds: entry i is shown at adapter position i + 1.
     */
    private int[] colors;
    private long[] colorIds;
    private RecyclerView.Adapter adapter;
    // 0 is the palette item; colors start at 1
    private int selectedIndex;
    private ColorChangeListener colorChangeListener;
    /**
     * Holds every ColorViewHolder ever created and removes none of them. The selection loops walk
     * it to refresh check marks.
     */
    private Set listeners;
    private LayoutManager layoutManager;
    private int linearHeight;
    private ColorRepository colorRepository;
    private boolean linearGrid;
    /**
     * 1 when draw_color is false or missing, 0 when it is true. The same value is used for the
     * query and for updateColorIndex.
     */
    private int paletteType;

    public ColorSelectorView(Context context) {
        this(context, null);
    }

    public ColorSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        colors = new int[0];
        colorIds = new long[0];
        selectedIndex = 0;
        linearGrid = false;

        initFromAttributes(context, attrs, defStyleAttr);
    }

    @SuppressLint("WrongConstant")
    private void initFromAttributes(Context context, AttributeSet attributeSet, int defStyle) {

        paletteType = 0;
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.ColorSelectorView, defStyle, 0);
        if (a != null) {
            int count = a.getIndexCount();
            for (int i = 0; i < count; i++) {
                if (a.getIndex(i) == R.styleable.ColorSelectorView_linear_grid) {
                    linearGrid = a.getBoolean(a.getIndex(i), false);
                } else if (a.getIndex(i) == R.styleable.ColorSelectorView_draw_color) {
                    boolean drawColor = a.getBoolean(a.getIndex(i), false);
                    // Example: draw_color="true" gives paletteType 0, and draw_color="false" gives
                    // 1.
                    paletteType = !drawColor ? 1 : 0;
                }
            }
        }
        a.recycle();

        colorRepository = new ColorRepository();
        // The loaded order fixes the adapter order. An empty list still leaves the palette item at
        // position 0.
        List<Color2> colorList = colorRepository.queryColorsByType(paletteType);
        colors = new int[colorList.size()];
        colorIds = new long[colorList.size()];
        for (int i = 0; i < colorList.size(); i++) {
            colors[i] = colorList.get(i).getColorIndex();
            colorIds[i] = colorList.get(i).getId();
        }
        if (linearGrid) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            layoutManager = linearLayoutManager;
            setLayoutManager(linearLayoutManager);
        } else {
            // A horizontal grid with two spans stacks items two high and scrolls sideways.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            gridLayoutManager.setSpanCount(2);
            gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            layoutManager = gridLayoutManager;
            setLayoutManager(gridLayoutManager);
        }

        setOverScrollMode(OVER_SCROLL_NEVER);
        listeners = new HashSet(colors.length);
        setAdapter(adapter = new ColorAdapter());
    }

    /**
     * Ignores the call when the selection is the palette item or out of range. The adapter
     * position is selectedIndex, while the array slot is selectedIndex - 1.
     */
    @Override
    public void onColorPicked(int newColor) {
        if (selectedIndex > 0 && selectedIndex <= colors.length) {
            int oldColor = colors[selectedIndex - 1];
            colors[selectedIndex - 1] = newColor;
            colorRepository.updateColorIndex(paletteType, colorIds[selectedIndex - 1], newColor);
            adapter.notifyItemChanged(selectedIndex);
            if (colorChangeListener != null) {
                colorChangeListener.onColorChanged(oldColor, newColor);
            }
        }
    }

    /**
     * A color of 0 always selects the palette item. A nonzero color selects the first array entry
     * equal to it. If nothing matches, selectedIndex keeps its old value but every check mark is
     * cleared by passing -1. Example: colors {A, B}, scrollToColor(B, x) sets selectedIndex to 2
     * and returns 2.
     */
    public int scrollToColor(int newColor, int hOffset) {
        boolean found = true;

        if (newColor != 0) {
            found = false;
            for (int i = 0; i < colors.length; i++) {
                if (newColor == colors[i]) {
                    selectedIndex = i + 1;
                    found = true;
                    break;
                }
            }
        } else {
            selectedIndex = 0;
        }

        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ColorViewHolder viewHolder = (ColorViewHolder) iterator.next();
            viewHolder.updateChecked(found ? selectedIndex : -1);
        }

        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, -hOffset);
        return selectedIndex;
    }

    /**
     * Uses the same search rules as scrollToColor, but scrolls only when a match is found, and
     * then to the matched item itself.
     */
    public void smoothScrollToColor(int newColor) {
        boolean found = true;

        if (newColor != 0) {
            found = false;
            for (int i = 0; i < colors.length; i++) {
                if (newColor == colors[i]) {
                    selectedIndex = i + 1;
                    found = true;
                    break;
                }
            }
        } else {
            selectedIndex = 0;
        }

        if (found) {
            this.smoothScrollToPosition(selectedIndex);
        }

        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ColorViewHolder viewHolder = (ColorViewHolder) iterator.next();
            viewHolder.updateChecked(found ? selectedIndex : -1);
        }
    }

    private void setSelectedIndex(int index) {
        selectedIndex = index;
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ColorViewHolder viewHolder = (ColorViewHolder) iterator.next();
            viewHolder.updateChecked(index);
        }

        if (colorChangeListener != null) {
            // Reports 0 for the palette item, otherwise the color at index - 1.
            colorChangeListener.onColorSelected(index == 0 ? 0 : colors[index - 1]);
        }
    }


    /**
     * Needs selectedIndex of at least 1; at 0 the array read would throw. Both callers reach it
     * only from a non-palette item.
     */
    public void showColorPicker() {
        ColorPickerDialog dialog = new ColorPickerDialog(getContext());
        dialog.setPrevColor(colors[selectedIndex - 1]);
        dialog.setListener(this);
        dialog.show();
    }


    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // In grid mode the view's own size replaces the measured one.
        if (linearGrid) {
            linearHeight = MeasureSpec.getSize(heightSpec);
        } else {
            int size = getResources().getDimensionPixelSize(R.dimen.dimen_44dp);
            // Example: 10 colors with a 44dp item of 132px gives 10*132/2 = 660px wide and 264px
            // high.
            setMeasuredDimension(colors.length * size / 2, size * 2);
        }
    }

    public void setOnColorChangeListener(ColorChangeListener colorChangeListener) {
        this.colorChangeListener = colorChangeListener;
    }

    public interface ColorChangeListener {
        public void onColorChanged(int oldColor, int newColor);

        public void onColorSelected(int newColor);
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {
        private ColorAdapter() {
        }

        public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            View viewItem = LayoutInflater.from(getContext()).inflate(R.layout.color_item, viewGroup, false);
            LayoutParams params = linearGrid
                    ? new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                    : new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            viewItem.setLayoutParams(params);

            // Type 2 is the palette item at position 0
            if (type == 2) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_colors);
                ImageView colorfulView = (ImageView) viewItem.findViewById(R.id.colorful_view);
                colorfulView.setImageBitmap(bitmap);
                viewItem.findViewById(R.id.color_view).setVisibility(INVISIBLE);
                viewItem.findViewById(R.id.colorful_view).setVisibility(VISIBLE);
            }

            ColorViewHolder colorViewHolder = new ColorViewHolder(viewItem);
            // Registered here, at creation, so check-mark updates reach holders that were created
            // but are currently detached.
            listeners.add(colorViewHolder);
            return colorViewHolder;
        }

        public void onBindViewHolder(ColorViewHolder holder, int position) {
            holder.bindPosition(position);
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 2 : 1;
        }

        @Override
        public int getItemCount() {
            // One more than the color count, for the palette item.
            return colors.length + 1;
        }
    }


    private class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ColorView colorView;
        private View colorfulView;
        private ImageView checkedView;
        /**
         * Adapter position of the last bind, compared against the selection to place the check
         * mark.
         */
        private int position;

        public ColorViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            colorView = (ColorView) view.findViewById(R.id.color_view);
            colorfulView = view.findViewById(R.id.colorful_view);
            checkedView = (ImageView) view.findViewById(R.id.color_checked);
        }


        public void bindPosition(int pos) {
            position = pos;
            if (pos != 0) {
                colorView.setColor(colors[pos - 1]);
            }
            checkedView.setVisibility(pos == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        }

        public void updateChecked(int pos) {
            checkedView.setVisibility(position == pos ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            // Tapping the item that is already selected opens the picker, except on the palette
            // item, where the tap does nothing.
            if (position == selectedIndex) {
                if (position != 0) {
                    showColorPicker();
                }
            } else {
                setSelectedIndex(position);
                // The tip dialog appears only for a non-palette color and only while the
                // showPickTip preference is true. The preference is cleared after the first
                // showing, so the tip appears once.
                if (position == 0 || !PrefsHelper.getBooleanPref(getContext(), "showPickTip", true)) return;

                ColorTipDialog dialog = new ColorTipDialog(getContext());
                dialog.setOffset(computeHorizontalScrollOffset());
                dialog.setPrevColor(colors[position - 1]);
                dialog.show();
                dialog.setListener(new ColorTipDialog.OnTipClickListener() {
                    @Override
                    public void onClick() {
                        showColorPicker();
                    }
                });
                PrefsHelper.putBooleanPref(getContext(), "showPickTip", false);
            }
        }
    }
}
