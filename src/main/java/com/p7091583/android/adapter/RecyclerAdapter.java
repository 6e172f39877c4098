/*
 * Backs a RecyclerView with its own ArrayList of items, while an IListController supplies the item
 * count, the view types and new view holders. Each mutator changes the list and then sends the
 * matching change notice to the RecyclerView. Binding passes the adapter, the position and the
 * whole list to the holder through IViewHolderDespose. The controller must be set before the
 * RecyclerView first asks the adapter for anything.
 */
package com.p7091583.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.p7091583.android.fragment.ListFragment;
import com.p7091583.android.myinterface.IListController;
import com.p7091583.android.myinterface.IViewHolderDespose;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Starts empty, so the add methods work before setItems is ever called; setItems swaps in a
	 * shallow copy, so later changes to the caller's list are not seen here.
	 */
	public ArrayList<T> lstItems = new ArrayList<>();
	public ListFragment<T> mFragment = null;
	/**
	 * getItemCount, getItemViewType and onCreateViewHolder call this without a null check.
	 */
	public IListController<T> iListController = null;
	
	/**
	 * A null fragment or controller leaves that field null; a null list keeps the initial empty
	 * list, because setItems ignores null.
	 */
	public RecyclerAdapter(ListFragment<T> fragment, IListController<T> iListController, ArrayList<T> lstItems){
		super();
		if(fragment!=null){
			this.mFragment = fragment;
		}
		if(iListController!=null){
			this.iListController = iListController;
		}
		setItems(lstItems);
	}

	public RecyclerAdapter(ListFragment<T> fragment, IListController<T> iListController){
		this(fragment, iListController, null);
	}

	public RecyclerAdapter(IListController<T> iListController, ArrayList<T> lstItems){
		this(null, iListController, lstItems);
	}

	/**
	 * The argument must really be an ArrayList, since it is cast before clone; null is ignored and
	 * sends no notice.
	 */
	public void setItems(List<T> items) {
		if (items != null) {
			lstItems = (ArrayList<T>) ((ArrayList<T>) items).clone();
			this.notifyDataSetChanged();
		}
	}

	/**
	 * For example, 5 existing items plus 3 new ones gives notifyItemRangeInserted(5, 3); starting
	 * from an empty list refreshes the whole data set instead.
	 */
	public void addItems(List<T> items) {
		int oldCount = lstItems.size();
		lstItems.addAll(items);

		if(oldCount==0){
			this.notifyDataSetChanged();
		}else {
			this.notifyItemRangeInserted(oldCount, items.size());
		}
		System.gc();
	}

	public void addItem(T item) {
		if (item == null)
			return;

		int oldCount = lstItems.size();
		lstItems.add(item);

		if(oldCount==0){
			this.notifyDataSetChanged();
		}else {
			this.notifyItemInserted(lstItems.size() - 1);
		}
	}

	/**
	 * A null item or a negative index is silently ignored; an index above the current size makes
	 * ArrayList.add throw.
	 */
	public void addItem(int index, T item) {
		if (item == null || index < 0)
			return;

		int oldCount = lstItems.size();
		lstItems.add(index, item);

		if(oldCount==0){
			this.notifyDataSetChanged();
		}else {
			this.notifyItemInserted(index);
		}
	}

	/**
	 * There is no range check, so a bad index throws from ArrayList.remove.
	 */
	public void removeItem(int index) {
		lstItems.remove(index);
		this.notifyItemRemoved(index);
	}

	/**
	 * The controller decides the count, so it can differ from lstItems.size().
	 */
	@Override
	public int getItemCount() {
		return iListController.getItemCount(lstItems);
	}

	@Override
	public int getItemViewType(int position) {
		return iListController.getItemViewType(position, iListController.getItem(position, lstItems), lstItems);
	}

	/**
	 * The holder must implement IViewHolderDespose, or the cast throws ClassCastException.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((IViewHolderDespose)holder).setData(this, position, lstItems);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return iListController.onCreateViewHolder(parent, viewType);
	}
}
