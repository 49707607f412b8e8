package com.netease.ps.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ListAdapting {
	@Deprecated
	public static interface ViewRendererByPos {
		public void renderView(View container, int position);
	}

	/**
	 * Fills the list with {@code count} rows; in each row the view with id
	 * {@code container_id} is handed to {@code renderer} with its position.
	 * 
	 * @param context
	 * @param listView
	 * @param count
	 * @param itemView
	 * @param container_id
	 * @param renderer
	 */
	@Deprecated
	public static void adaptList(Context context, ListView listView,
			int count, int itemView, final int container_id,
			final ViewRendererByPos renderer) {
		// Each row's only data is its own position, stored as a string under key "c"; the binder
		// parses it back, so row i is rendered with position i.
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < count; i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("c", "" + i);
			data.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(context, data, itemView,
			new String[] { "c" }, new int[] { container_id });
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object arg1, String value) {
				// Only container_id is listed in the "to" array, so only that view is bound;
				// returning false hands any other view back to SimpleAdapter's default binding.
				if (view.getId() == container_id) {
					renderer.renderView(view, Integer.parseInt(value));
					return true;
				}
				return false;
			}
		});
		listView.setAdapter(adapter);
	}

	/**
	 * Do not forget to implement {@link getCount}.
	 */
	public static abstract class SimplePagerAdapter extends PagerAdapter {
		/**
		 * It still needs implement {@link getCount} to set its count.
		 * 
		 * @param container
		 * @param position
		 * @return
		 */
		public abstract View onInstantiateItemImpl(ViewGroup container,
			int position);

		@Override
		public abstract int getCount();

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The returned view itself is the page key and isViewFromObject compares by identity,
			// so the same instance must stand for a page while it is shown.
			View v = onInstantiateItemImpl(container, position);
			// only add it to the container if it is not already added.
			if (v.getParent() == null) {
				// Adding a view that already has a parent throws IllegalStateException, so an
				// implementation may return a cached view that is still attached.
				container.addView(v);
			}
			return v;
		}

		@Override
		@SuppressWarnings("deprecation")
		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}
	}

	/**
	 * Binds a list to an AdapterView through ArrayAdapterGP and, given a MoreLoader, appends pages
	 * as the user scrolls. The list passed in is the adapter's backing list and grows with each
	 * loaded page.
	 */
	public static class SimpleListAdaption<D> {
		public static interface LoadMoreDoneCallback<D> {
			public void notifyLoaded(List<D> list);
		}

		public static interface MoreLoader<D> {
			boolean needsToLoadMore(AdapterView<ListAdapter> adapterView,
				int first, int visible, int total);

			/**
			 * After you call this function, you need to call
			 * {@code callback.notifyLoaded(List<D> list)} in order to let this
			 * adaption know the number of elements is changed.
			 * 
			 * @param callback
			 */
			void loadData(LoadMoreDoneCallback<D> callback);
		}

		private ArrayAdapterGP<D> mAdapter;
		private boolean mLoadingMore = false;

		public SimpleListAdaption(final Context context,
				final AdapterView<ListAdapter> adapterView, List<D> list,
				int resourceId, ArrayAdapterGP.BaseViewRenderer<D> viewRenderer) {
			this(context, adapterView, list, resourceId, viewRenderer, null);
		}

		public SimpleListAdaption(final Context context,
				final AdapterView<ListAdapter> adapterView, List<D> list,
				int resourceId, ArrayAdapterGP.BaseViewRenderer<D> viewRenderer,
				final MoreLoader<D> moreLoader) {

			mAdapter = new ArrayAdapterGP<D>(context, list, resourceId,
				viewRenderer);

			adapterView.setAdapter(mAdapter);

			if (moreLoader != null) {
				mLoadingMore = false;
				// Only AbsListView reports scrolling; any other AdapterView given a loader throws
				// here, after its adapter has already been set. This replaces any scroll listener
				// already on the view.
				if (adapterView instanceof AbsListView) {
					((AbsListView) adapterView).setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							// onScroll fires on every scroll step; mLoadingMore keeps a second
							// load from starting while one is pending. It is cleared only in
							// notifyLoaded, so a loader that never calls back stops all further
							// loading.
							if (moreLoader.needsToLoadMore(adapterView,
								firstVisibleItem, visibleItemCount,
								totalItemCount) && mLoadingMore == false) {
								mLoadingMore = true;
								moreLoader.loadData(new LoadMoreDoneCallback<D>() {

									@Override
									public void notifyLoaded(List<D> list) {
										mAdapter.addAll(list);
										// addAll notifies only while mNotifyOnChange is set; this
										// call refreshes the view even when it was switched off.
										mAdapter.notifyDataSetChanged();
										mLoadingMore = false;
									}
								});
							}
						}
					});
				} else {
					throw new RuntimeException(
						"auto-load-more feature only supports AdapterView descendent");
				}

			}

		}

		public ArrayAdapterGP<D> getAdapter() {
			return mAdapter;
		}
	}

	/**
	 * A simple adapter that exposes its list for modification and does most
	 * administration work of ListView.
	 * <p>
	 * In order to use this class, you need to provide a
	 * {@link BaseViewRenderer}. A default {@link ViewRenderer} is also
	 * provided which you can use easily.
	 * 
	 */
	public static class ArrayAdapterGP<T> extends BaseAdapter {
		public static interface BaseViewRenderer<T> {
			public void renderView(View v, T item, int index);
		}

		public abstract static class ViewRenderer<T> implements
				BaseViewRenderer<T> {

			@Override
			public void renderView(View v, T item, int index) {
				renderView(v, item);
			}

			public abstract void renderView(View v, T item);

		}

		/**
		 * mDropDownRenderer stays null until setDropDownResource is called.
		 */
		protected BaseViewRenderer<T> mViewRenderer, mDropDownRenderer;

		protected Context mContext;
		protected int mResourceID;
		protected int mDropDownResource;
		protected LayoutInflater mInflater;
		protected List<T> mObjects;
		protected boolean mNotifyOnChange = true;

		/**
		 * @param context
		 * @param objects
		 * @param resourceId
		 * @param viewRenderer
		 *        Don't forget to implement it!
		 */
		public ArrayAdapterGP(Context context, List<T> objects,
				int resourceId, BaseViewRenderer<T> viewRenderer) {
			mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Drop-down views use the row layout until setDropDownResource changes it.
			mResourceID = mDropDownResource = resourceId;
			mObjects = objects;
			mViewRenderer = viewRenderer;
		}

		/**
		 * Calling this function will force the adapter to swap objects if you
		 * want to completely swap them. Calling this function when the adaptee
		 * inside of this adapter has been modified will let it be adaptor's
		 * objects as well. It will automatically call
		 * {@link notifyDataSetChanged}.
		 * 
		 * @param objects
		 * @return
		 */
		public ArrayAdapterGP<T> adapt(List<T> objects) {
			return adapt(objects, null, null);
		}

		/**
		 * Calling this function will force the adapter to swap objects if you
		 * want to completely swap them. Calling this function when the adaptee
		 * inside of this adapter has been modified will let it be adaptor's
		 * objects as well. It will automatically call
		 * {@link notifyDataSetChanged}.
		 * 
		 * @param objects
		 * @param resourceId
		 *        You can let it be null so it is unchanged.
		 * @param viewRenderer
		 *        You can let it be null so it is unchanged.
		 * @return
		 */
		public ArrayAdapterGP<T> adapt(List<T> objects, Integer resourceId,
				BaseViewRenderer<T> viewRenderer) {
			// The list is kept by reference, so later add, remove and sort calls edit the caller's
			// list.
			mObjects = objects;
			if (resourceId != null) {
				if (mDropDownRenderer == null) {
					mDropDownResource = resourceId;
				}
				mResourceID = resourceId;
			}
			if (viewRenderer != null) {
				mViewRenderer = viewRenderer;
			}
			notifyDataSetChanged();
			return this;
		}

		/**
		 * Adds the specified object at the end of the array.
		 * 
		 * @param object
		 *        The object to add at the end of the array.
		 */
		public void add(T object) {
			mObjects.add(object);
			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
		}

		/**
		 * Adds the specified Collection at the end of the array.
		 * 
		 * @param collection
		 *        The Collection to add at the end of the array.
		 */
		public void addAll(List<T> collection) {
			mObjects.addAll(collection);
			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
		}

		/**
		 * Inserts the specified object at the specified index in the array.
		 * 
		 * @param object
		 *        The object to insert into the array.
		 * @param index
		 *        The index at which the object must be inserted.
		 */
		public void insert(T object, int index) {
			mObjects.add(index, object);
			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
		}

		/**
		 * Removes the specified object from the array.
		 * 
		 * @param object
		 *        The object to remove.
		 */
		public void remove(T object) {
			mObjects.remove(object);
			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
		}

		/**
		 * Remove all elements from the list.
		 */
		public void clear() {
			mObjects.clear();
			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
		}

		/**
		 * Sorts the content of this adapter using the specified comparator.
		 * 
		 * @param comparator
		 *        The comparator used to sort the objects contained in this
		 *        adapter.
		 */
		public void sort(Comparator<? super T> comparator) {
			Collections.sort(mObjects, comparator);
			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Every notification, explicit or automatic, re-enables auto-notify, so
			// setNotifyOnChange(false) covers only the edits up to the next notify.
			mNotifyOnChange = true;
		}

		/**
		 * Control whether methods that change the list ({@link #add},
		 * {@link #insert}, {@link #remove}, {@link #clear}) automatically call
		 * {@link #notifyDataSetChanged}. If set to false, caller must manually
		 * call notifyDataSetChanged() to have the changes reflected in the
		 * attached view. The default is true, and calling notifyDataSetChanged()
		 * resets the flag to true.
		 * 
		 * @param notifyOnChange
		 *        if true, modifications to the list will automatically call
		 *        {@link #notifyDataSetChanged}
		 */
		public void setNotifyOnChange(boolean notifyOnChange) {
			mNotifyOnChange = notifyOnChange;
		}

		/**
		 * Returns the context associated with this array adapter. The context
		 * is used to create views from the resource passed to the constructor.
		 * 
		 * @return The Context associated with this adapter.
		 */
		public Context getContext() {
			return mContext;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getCount() {
			return mObjects.size();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public T getItem(int position) {
			return mObjects.get(position);
		}

		/**
		 * Returns the position of the specified item in the array.
		 * 
		 * @param item
		 *        The item to retrieve the position of.
		 * 
		 * @return The position of the specified item.
		 */
		public int getPosition(T item) {
			return mObjects.indexOf(item);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change when items are inserted, removed or sorted.
			return position;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return createViewFromResource(position, convertView, parent,
				mResourceID);
		}

		private View createViewFromResource(int position, View convertView,
				ViewGroup parent, int resource) {
			View view;

			// A recycled convertView is reused as it is, so the renderer must set every field it
			// uses.
			if (convertView == null) {
				view = mInflater.inflate(resource, parent, false);
			} else {
				view = convertView;
			}

			// The renderer is picked by comparing layout ids: if the drop-down resource equals the
			// row resource, the row renderer draws drop-down views too and mDropDownRenderer is
			// not used.
			if (resource == mResourceID) {
				mViewRenderer.renderView(view, getItem(position), position);
			} else {
				mDropDownRenderer.renderView(view, getItem(position), position);
			}

			return view;
		}

		/**
		 * <p>
		 * Sets the layout resource to create the drop down views.
		 * </p>
		 * <p>
		 * If you don't call this, then it will just use the resourceID
		 * provided from constructor.
		 * 
		 * @param resId
		 *        The layout resource defining the drop down views.
		 * @see #getDropDownView
		 */
		public void setDropDownResource(int resId, BaseViewRenderer<T> renderer) {
			mDropDownResource = resId;
			mDropDownRenderer = renderer;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return createViewFromResource(position, convertView, parent,
				mDropDownResource);
		}
	}

	/**
	 * Expandable list driven only by counts; groups and children are identified by position and
	 * drawn by the renderers. adapt must run before the list is shown, since it sets the inflater,
	 * counts and renderers.
	 */
	public static class SimplerExpandableListAdapter extends
			BaseExpandableListAdapter {
		private int mGroupCount, mCollapsedGroupLayout, mGroupLayout,
				mLastChildLayout, mChildLayout;
		private ArrayList<Integer> mChildrenCounts;
		private GroupViewRenderer mGroupRenderer;
		private ChildViewRenderer mChildRenderer;

		private Context mContext;
		private LayoutInflater mInflater;

		public SimplerExpandableListAdapter(Context context) {
			mContext = context;
		}

		public static interface GroupViewRenderer {
			public void renderView(View v, int groupPos);
		}

		public static interface ChildViewRenderer {
			public void renderView(View v, int groupPos, int childPos);
		}

		@Override
		public Object getChild(int groupPos, int childPos) {
			// A new [groupPos, childPos] list on each call, so children compare by equals, not
			// identity.
			ArrayList<Integer> list = new ArrayList<Integer>();
			list.add(groupPos);
			list.add(childPos);
			return list;
		}

		@Override
		public long getChildId(int groupPos, int childPos) {
			// groupPos fills the high 32 bits and childPos the low 32; group 2, child 5 gives (2
			// << 32) + 5 = 8589934597.
			return (((long) groupPos) << 32) + childPos;
		}

		@Override
		public View getChildView(int groupPos, int childPos,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v;
			if (convertView == null) {
				// The layout is chosen only at inflation; a recycled view keeps its layout even if
				// isLastChild has changed.
				v = mInflater.inflate(isLastChild ? mLastChildLayout
						: mChildLayout, parent, false);
			} else {
				v = convertView;
			}
			mChildRenderer.renderView(v, groupPos, childPos);
			return v;
		}

		@Override
		public int getChildrenCount(int groupPos) {
			// childrenCounts needs an entry for every group below groupCount.
			return mChildrenCounts.get(groupPos);
		}

		@Override
		public Object getGroup(int groupPos) {
			return groupPos;
		}

		@Override
		public int getGroupCount() {
			return mGroupCount;
		}

		@Override
		public long getGroupId(int groupPos) {
			return groupPos;
		}

		@Override
		public View getGroupView(int groupPos, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View v;
			if (convertView == null) {
				// As with children, a recycled group view keeps the layout it was inflated with,
				// whatever isExpanded is now.
				v = mInflater.inflate(
					isExpanded ? mGroupLayout : mCollapsedGroupLayout, parent,
					false);
			} else {
				v = convertView;
			}
			mGroupRenderer.renderView(v, groupPos);
			return v;
		}

		@Override
		public boolean hasStableIds() {
			// Ids come from positions, not item identity, so they are not declared stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

		public SimplerExpandableListAdapter adapt(int groupCount,
				ArrayList<Integer> childrenCounts, int groupCollapsed,
				int childCollapsed, GroupViewRenderer groupRenderer,
				ChildViewRenderer childRenderer) {
			// The short form uses one layout for both group states and one layout for every child,
			// including the last.
			return adapt(groupCount, childrenCounts, groupCollapsed,
				groupCollapsed, childCollapsed, childCollapsed, groupRenderer,
				childRenderer);
		}

		public SimplerExpandableListAdapter adapt(int groupCount,
				ArrayList<Integer> childrenCounts, int groupLayout,
				int collapsedGroupLayout, int childLayout, int lastChildLayout,
				GroupViewRenderer groupRenderer, ChildViewRenderer childRenderer) {
			mGroupCount = groupCount;
			mChildrenCounts = childrenCounts;
			mGroupLayout = groupLayout;
			mCollapsedGroupLayout = collapsedGroupLayout;
			mChildLayout = childLayout;
			mLastChildLayout = lastChildLayout;
			mGroupRenderer = groupRenderer;
			mChildRenderer = childRenderer;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return this;
		}
	}

}
