/*
 * Stacks several RecyclerGroups in one RecyclerView. A list position is mapped to a group by
 * subtracting each earlier group's size, and the group's index in mGroups serves as the view type.
 * onCreateViewHolder uses that type to pick the group's layout. Groups change their items without
 * notifying the adapter, so the caller must call notifyDataSetChanged after addData or clear.
 */
package com.melrono.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melrono.base.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 多布局列表:行按加入顺序由各RecyclerGroup依次排列,每组一种布局
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<CommonViewHolder> {
    protected Context mContext;
    private final List<RecyclerGroup<?>> mGroups = new ArrayList<>();

    public MultiTypeAdapter(Context context) {
        mContext = context;
    }

    public void addGroup(RecyclerGroup<?> group) {
        mGroups.add(group);
    }

    /**
     * 所有组的总行数
     */
    public int getCount() {
        int n = 0;
        for (RecyclerGroup<?> g : mGroups) n += g.mItems.size();
        return n;
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With groups of sizes 2 and 3, position 3 is not under 2, drops to 1, and is under 3, so
        // its type is 1; position 5 runs past every group and throws.
        for (int i = 0; i < mGroups.size(); i++) {
            if (position < mGroups.get(i).mItems.size()) return i;
            position -= mGroups.get(i).mItems.size();
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a group index, so each group gets its own layout and its own pool of
        // recycled holders.
        return new CommonViewHolder(LayoutInflater.from(mContext).inflate(mGroups.get(viewType).getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        // Same walk as getItemViewType: with groups of 2 and 3, position 3 binds item 1 of the
        // second group, and the group receives both the list position and that offset. A position
        // past the end binds nothing.
        int offset = position;
        for (RecyclerGroup<?> g : mGroups) {
            if (offset < g.mItems.size()) {
                g.bind(position, offset, holder);
                return;
            }
            offset -= g.mItems.size();
        }
    }

    /**
     * 一组同布局的行
     */
    public abstract static class RecyclerGroup<T> {
        /**
         * Read directly by the outer adapter for sizes, which private access allows because the
         * group is nested in it.
         */
        private final List<T> mItems = new ArrayList<>();

        protected abstract int getLayoutId();

        protected abstract void binding(int positionOfRecyclerView, int positionOfGroup, T data, CommonViewHolder holder);

        public void addData(T item) {
            mItems.add(item);
        }

        public void clear() {
            mItems.clear();
        }

        private void bind(int positionOfRecyclerView, int positionOfGroup, CommonViewHolder holder) {
            binding(positionOfRecyclerView, positionOfGroup, mItems.get(positionOfGroup), holder);
        }
    }
}
