/*
 * Arranges its children left to right in rows, wrapping when the next child would pass the width,
 * and centers each row horizontally. onMeasure predicts the row count with the same fit rule to
 * size the height when it isn't exact. onLayout computes each child's bounds into list and one
 * centering offset per row into lefts, then places every child shifted by its row's offset.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zaldelia.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class LineBreakLayout extends ViewGroup {

    /**
     * Horizontal gap between children and vertical gap between rows, converted from dip to pixels.
     */
    private int LEFT_RIGHT_SPACE = (int) ScreenUtils.dip2px(10);
    private int ROW_SPACE = (int) ScreenUtils.dip2px(20);

    private List<Integer> lefts = new ArrayList<>();
    private List<LineBreakLayout.ChildBounds> list = new ArrayList<>();

    public LineBreakLayout(Context context) {
        this(context, null);
    }

    public LineBreakLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineBreakLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both lists are rebuilt on every layout pass; lefts gets one offset per row in row order,
        // indexed by ChildBounds.row.
        lefts.clear();
        list.clear();

        int childCount = getChildCount();
        int left = 0;
        int row = 0;
        for (int i = 0; i < childCount; i++) {
            LineBreakLayout.ChildBounds bounds = new LineBreakLayout.ChildBounds();
            bounds.row = row;
            bounds.index = i;
            View childAt = getChildAt(i);
            left += childAt.getMeasuredWidth();
            // The bottom edge comes from this child's height times the row number plus row gaps,
            // so rows line up only when children share one height.
            int top = childAt.getMeasuredHeight() * (row + 1) + row * ROW_SPACE;
            // Wrap example, width 300, spacing 10, children 100 wide: the first two end at 100 and
            // 210, the third would reach 320, so row 0 gets offset (300 - 210) / 2 = 45 and the
            // third starts row 1 at 0.
            if (left > r - l) {//换行
                if (list.size() > 0) {
                    lefts.add((r - l - list.get(i - 1).right) / 2);
                } else {
                    lefts.add((r - l - (left - childAt.getMeasuredWidth())) / 2);

                }
                // A wrapping last child also closes its own new row, which would otherwise get no
                // offset.
                if (i == childCount - 1) {
                    lefts.add((r - l - childAt.getMeasuredWidth()) / 2);
                }
                row++;
                bounds.row = row;
                top = childAt.getMeasuredHeight() * (row + 1) + row * ROW_SPACE;
                left = childAt.getMeasuredWidth();
            } else if (i == childCount - 1) {
                // A last child that fits closes the final row, centered on its accumulated right
                // edge.
                lefts.add((r - l - left) / 2);
            }
            bounds.left = left - childAt.getMeasuredWidth();
            bounds.top = top - childAt.getMeasuredHeight();
            bounds.right = left;
            bounds.bottom = top;
            list.add(bounds);
            // The gap is added after each child, so the next child is tested against the previous
            // right edge plus spacing.
            left += LEFT_RIGHT_SPACE;
        }
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            LineBreakLayout.ChildBounds childBounds = list.get(i);
            int leftOffset = lefts.get(childBounds.row);
            childAt.layout(childBounds.left + leftOffset, childBounds.top, childBounds.right + leftOffset, childBounds.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height is computed only when the parent leaves it open; with EXACTLY the given size is
        // kept, and the width is always the spec size.
        if (modeHeight != MeasureSpec.EXACTLY) {
            int childCount = getChildCount();
            if (childCount <= 0) {
                measureHeight = 0;
            } else {
                //行数，并且初始化为1
                int rows = 1;
                //当前行剩余宽度
                int w = measureWidth;
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    // Same fit rule as onLayout: with width 300 and 100-wide children, w goes 300,
                    // 190, 80, the third child fails the test, giving two rows.
                    if (w >= child.getMeasuredWidth()) {
                        //如果宽度足够则直接减去即可
                        w -= child.getMeasuredWidth();
                    } else {
                        //行数加1
                        rows++;
                        //并且要把宽度重新初始化为measuredWidth - child.getMeasuredWidth()
                        w = measureWidth - child.getMeasuredWidth();
                    }
                    //由于每个元素都有间距并最后一行没有间距那么最后应该减去该间距
                    w -= LEFT_RIGHT_SPACE;
                }
                // Row height is taken from the first child only; two rows give 2 * h + ROW_SPACE.
                measureHeight = rows * getChildAt(0).getMeasuredHeight() + (rows - 1) * ROW_SPACE;
            }
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }

    /**
     * Placement of one child before its row's centering offset is added.
     */
    class ChildBounds {
        public int left, top, right, bottom, row, index;
    }
}
