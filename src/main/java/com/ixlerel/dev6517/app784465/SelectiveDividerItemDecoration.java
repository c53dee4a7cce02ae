/*
 * Adds space around the items of a RecyclerView and draws a divider before each item that opts in,
 * for either a vertical or a horizontal list. The constructor fixes the divider drawable, the
 * orientation and the spacing, and both callbacks read them. getItemOffsets reserves the divider's
 * size plus the spacing before a decorated item, and extra edge spacing before the first real item
 * and after the last one. onDraw then paints the divider at the leading edge of each decorated
 * on-screen child. Both callbacks ask shouldDecorate, so the gaps and the drawn dividers always
 * match.
 */
package com.ixlerel.dev6517.app784465;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class SelectiveDividerItemDecoration extends RecyclerView.ItemDecoration {

	/**
	 * Reads the theme's listDivider drawable from the given attributes and rejects any orientation
	 * other than the two LinearLayoutManager constants; edge spacing starts out equal to the
	 * normal spacing.
	 */
	public SelectiveDividerItemDecoration(Context context, AttributeSet attrs, int orientation) {
		final TypedArray divAttrs = context.obtainStyledAttributes(attrs,
		                                                           new int[]{android.R.attr.listDivider});

		divider = divAttrs.getDrawable(0);
		divAttrs.recycle();

		if (orientation != LinearLayoutManager.HORIZONTAL
		    && orientation != LinearLayoutManager.VERTICAL) {
			throw new IllegalArgumentException("invalid orientation");
		}
		this.orientation = orientation;

		// With a header assumed, adapter position 0 is the header and the first real item is at
		// position 1.
		hasHeader = true;
		spacing = context.getResources().getDimensionPixelOffset(R.dimen.material_padding);
		edgeSpacing = spacing;
	}

	public interface Selectable {
		boolean isSelectable();
	}

	/**
	 * A view holder that implements Selectable decides for itself; any other holder falls back to
	 * showByDefault.
	 */
	private boolean shouldDecorate(View child, RecyclerView parent) {
		final RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);
		if (viewHolder instanceof Selectable)
			return ((Selectable) viewHolder).isSelectable();
		return showByDefault;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
	                           RecyclerView.State state) {
		final int childPosition = parent.getChildLayoutPosition(view);
		final int itemCount = parent.getAdapter().getItemCount();
		final boolean lastRow = childPosition == itemCount - 1;
		int leftSpacing = 0;
		int rightSpacing = 0;

		// The first real item gets edgeSpacing on its leading side and the last gets it on its
		// trailing side. Because of the else, a list whose only item is both first and last gets
		// only the leading one. Example: with a header and 5 items, position 1 gets leading and
		// position 4 gets trailing edge spacing.
		if (childPosition == (hasHeader ? 1 : 0)) {
			leftSpacing = edgeSpacing;
		} else if (lastRow)
			rightSpacing = edgeSpacing;

		// Position 0 never gets a divider gap. A decorated item adds the divider's size and
		// spacing to its leading side; for example, with a divider height of 2 and spacing of 16,
		// the first real item gets a top offset of 2 + 16 + 16 = 34.
		if (childPosition > 0 && shouldDecorate(view, parent)) {
			leftSpacing += spacing;
			if (orientation == LinearLayoutManager.VERTICAL) {
				outRect.set(0, divider.getIntrinsicHeight(), 0, 0);
				outRect.set(0, divider.getIntrinsicHeight() + leftSpacing, 0, rightSpacing);
			} else {
				outRect.set(divider.getIntrinsicWidth(), 0, 0, 0);
				outRect.set(divider.getIntrinsicWidth() + leftSpacing, 0, rightSpacing, 0);
			}
		} else {
			if (orientation == LinearLayoutManager.VERTICAL)
				outRect.set(0, leftSpacing, 0, rightSpacing);
			else
				outRect.set(leftSpacing, 0, rightSpacing, 0);
		}
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {

		// The divider spans the parent's width inside its padding for a vertical list, or its
		// height for a horizontal one.
		if (orientation == LinearLayoutManager.VERTICAL) {
			final int left = parent.getPaddingLeft();
			final int right = parent.getWidth() - parent.getPaddingRight();

			final int childCount = parent.getChildCount();

			final int actualH = divider.getIntrinsicHeight();
			// Starts at child index 1, so the first child now on screen is never drawn with a
			// divider, whatever its adapter position.
			for (int i = 1; i < childCount; i++) {
				final View child = parent.getChildAt(i);
				if (shouldDecorate(child, parent)) {
					final RecyclerView.LayoutParams params =
							(RecyclerView.LayoutParams) child.getLayoutParams();
					// Starts from the child's top edge less its top margin and adds the rounded
					// translation, so the divider moves with item animations.
					final int top =
							child.getTop() - params.topMargin + (int) (child.getTranslationY() + .5f);
					final int bottom = top + actualH;
					divider.setBounds(left, top, right, bottom);
					divider.draw(canvas);
				}
			}
		} else {
			final int top = parent.getPaddingTop();
			final int bottom = parent.getHeight() - parent.getPaddingBottom();
			final int childCount = parent.getChildCount();

			final int actualW = divider.getIntrinsicWidth();
			for (int i = 1; i < childCount; i++) {
				final View child = parent.getChildAt(i);
				if (shouldDecorate(child, parent)) {
					final RecyclerView.LayoutParams params =
							(RecyclerView.LayoutParams) child.getLayoutParams();
					// Same as the vertical case on the x axis: left edge less left margin plus
					// rounded translationX.
					final int left =
							child.getLeft() - params.leftMargin + (int) (child.getTranslationX() + .5f);
					final int right = left + actualW;
					divider.setBounds(left, top, right, bottom);
					divider.draw(canvas);
				}
			}
		}
	}

	private Drawable divider;
	/**
	 * Never assigned here, so it keeps Java's default value.
	 */
	private boolean showByDefault;
	private int orientation;
	private int spacing;
	private int edgeSpacing;
	/**
	 * Shifts which position counts as the first real item in getItemOffsets.
	 */
	private boolean hasHeader;
}
