// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library, the modified copy
// with a public InternalGridView that takes header views) in this project.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A pull-to-refresh GridView. Header views added to its InternalGridView are the grid's first
 * items, one row each spanning all columns, so the adapter's items start at position
 * (headers x columns).
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		InternalGridView gridView = new InternalGridView(context, attrs);
		gridView.setId(View.NO_ID);
		return gridView;
	}

	public InternalGridView getGridView() {
		return (InternalGridView) getRefreshableView();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/** An empty grid, or one not laid out yet, is at both ends. */
	@Override
	protected boolean isReadyForPullStart() {
		InternalGridView grid = getGridView();
		if (grid.isEmptyOfItems()) {
			return true;
		}
		return grid.getFirstVisiblePosition() == 0
				&& grid.getChildAt(0).getTop() >= grid.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		InternalGridView grid = getGridView();
		if (grid.isEmptyOfItems()) {
			return true;
		}
		View last = grid.getChildAt(grid.getChildCount() - 1);
		return grid.getLastVisiblePosition() >= grid.getCount() - 1
				&& last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
	}

	public static class InternalGridView extends GridView {

		private final List<View> headers = new ArrayList<View>();
		private int columns;
		private HeaderAdapter headerAdapter;

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setNumColumns(int numColumns) {
			columns = numColumns;
			super.setNumColumns(numColumns);
		}

		public void setNumColumn(int numColumns) {
			setNumColumns(numColumns);
			if (headerAdapter != null) {
				headerAdapter.notifyDataSetChanged();
			}
		}

		public void addHeaderView(View v) {
			FullWidthLayout container = new FullWidthLayout(getContext());
			container.addView(v, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			headers.add(container);
			if (headerAdapter != null) {
				headerAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
			headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
			super.setAdapter(headerAdapter);
		}

		boolean isEmptyOfItems() {
			return headerAdapter == null || headerAdapter.adapter.getCount() == 0
					|| getChildCount() == 0;
		}

		private int columnCount() {
			return columns > 0 ? columns : 1;
		}

		/** Measured as wide as the grid, so a header in column 0 spans the whole row. */
		private class FullWidthLayout extends FrameLayout {

			FullWidthLayout(Context context) {
				super(context);
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int width = InternalGridView.this.getMeasuredWidth() - InternalGridView.this.getPaddingLeft()
						- InternalGridView.this.getPaddingRight();
				if (width > 0) {
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
				}
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}

		/** Fills the other cells of a header row, as tall as the header, so the row keeps its height. */
		private static class Filler extends View {
			private final View header;

			Filler(Context context, View header) {
				super(context);
				this.header = header;
				setVisibility(INVISIBLE);
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
			}
		}

		private class HeaderAdapter extends BaseAdapter {
			final ListAdapter adapter;

			HeaderAdapter(ListAdapter adapter) {
				this.adapter = adapter;
			}

			private int headerCells() {
				return headers.size() * columnCount();
			}

			@Override
			public int getCount() {
				return headerCells() + adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				int cells = headerCells();
				return position < cells ? null : adapter.getItem(position - cells);
			}

			@Override
			public long getItemId(int position) {
				int cells = headerCells();
				return position < cells ? -1 : adapter.getItemId(position - cells);
			}

			@Override
			public boolean hasStableIds() {
				return adapter.hasStableIds();
			}

			@Override
			public int getViewTypeCount() {
				return adapter.getViewTypeCount();
			}

			@Override
			public int getItemViewType(int position) {
				int cells = headerCells();
				if (position >= cells) {
					return adapter.getItemViewType(position - cells);
				}
				return position % columnCount() == 0 ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : IGNORE_ITEM_VIEW_TYPE;
			}

			@Override
			public boolean areAllItemsEnabled() {
				return headers.isEmpty() && adapter.areAllItemsEnabled();
			}

			@Override
			public boolean isEnabled(int position) {
				int cells = headerCells();
				return position >= cells && adapter.isEnabled(position - cells);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				int cells = headerCells();
				if (position >= cells) {
					return adapter.getView(position - cells, convertView, parent);
				}
				View header = headers.get(position / columnCount());
				if (position % columnCount() == 0) {
					return header;
				}
				return new Filler(getContext(), header);
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				super.registerDataSetObserver(observer);
				adapter.registerDataSetObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				super.unregisterDataSetObserver(observer);
				adapter.unregisterDataSetObserver(observer);
			}
		}
	}
}
