/*
 * Lists the roles held in merge_Activity's static name and sex lists as RecyclerView rows. Each
 * row shows a man or woman image, the name, and grade and id captions looked up through
 * dynamicSetLanguage. Its background follows the matching flag in the static isClicks list. Taps
 * and long presses go to an optional listener with the row's current position. The constructor
 * sizes isClicks from merge_Activity.name, so that list must be filled and non-null before the
 * adapter is built. Building each row view also dismisses the progress dialog stored in the
 * mergeData singleton.
 */
package com.plugin.fitfun.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyletix.utils.ResourceUtil;
import com.plugin.fitfun.activity.merge_Activity;
import com.plugin.fitfun.bean.mergeData;
import com.plugin.language.dynamicSetLanguage;

import java.util.ArrayList;
import java.util.List;

public class mergeInterfaceAdapter extends RecyclerView.Adapter<mergeInterfaceAdapter.ViewHolder>{

    /**
     * One flag per row, read by onBindViewHolder to choose the yellowish or default background.
     * Being static, it is shared by every adapter and replaced whenever a new adapter is
     * constructed.
     */
    public static List<Boolean> isClicks;
    private OnItemClickListener onItemClickListener;
    /**
     * Holds the RecyclerView's context, which onCreateViewHolder sets before any ViewHolder or
     * bind code uses it for resource lookups.
     */
    private Context mContext;

    /**
     * 接口的回调
     */
    public interface OnItemClickListener {
        void onItemClick(View v,int position);
        void onItemLongClick(View v,int position);
    }

    /**
     * 接口方法的设置
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public mergeInterfaceAdapter() {
        isClicks = new ArrayList<Boolean>();
        // Sized to the name list at this moment; a row bound later at a position past this size
        // has no flag for isClicks.get to return.
        for(int i=0;i<merge_Activity.name.size();i++){
            isClicks.add(false);
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must be assigned before new ViewHolder below, because the holder's constructor resolves
        // its view ids through mContext.
        mContext = parent.getContext();
        // The layout is found by resource name at runtime; attachToRoot is false because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext,"merge_interface_item"), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //如果性别是男的则用男性角色形象
        if(merge_Activity.sex.get(position).equals("男")){
            holder.image.setImageResource(ResourceUtil.getDrawableId(mContext,"merge_role_man"));
        }else{
            //设定女生角色
            holder.image.setImageResource(ResourceUtil.getDrawableId(mContext,"merge_role_woman"));
        }
        // Name and sex are read at the same position, so the sex list must be at least as long as
        // the name list that getItemCount counts.
        holder.name.setText(merge_Activity.name.get(position));
        // These captions are identical on every row and come from whichever language map
        // dynamicSetLanguage last selected.
        holder.grade.setText(dynamicSetLanguage.stringFormat(mContext,"roleGrade"));
        holder.id.setText(dynamicSetLanguage.stringFormat(mContext,"roleId"));
        Log.i("FitfunSDK","绑定RecyclerView数据");
        if(isClicks.get(position)){
            holder.linearLayout.setBackgroundResource(ResourceUtil.getDrawableId(mContext,"merge_button_yellowish"));
        }else{
            holder.linearLayout.setBackgroundResource(ResourceUtil.getDrawableId(mContext,"merge_button_default"));
        }
        //Item的点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The listeners are replaced on each bind, and the position is read from the
                    // holder at click time rather than from the bind-time parameter, so a moved
                    // row reports where it sits now.
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.itemView, pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemLongClick(holder.itemView, pos);
                }
                // Returns true even without a listener, which consumes the long press so a plain
                // click is not also delivered.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reports zero rows when the name list is null, unlike the constructor, which calls size()
        // on it directly.
        return merge_Activity.name==null?0:merge_Activity.name.size();
    }

    /**
     * Declared as an inner class so its constructor can reach the adapter's mContext.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        LinearLayout linearLayout;
        ImageView image;
        TextView name,grade,id;


        public ViewHolder(final View itemView) {
            super(itemView);

            // Every view is found by an id name resolved through ResourceUtil, so the item layout
            // must define ids with exactly these names.
            linearLayout =(LinearLayout) itemView.findViewById(ResourceUtil.getId(mContext,"LinearLayout"));
            image = (ImageView) itemView.findViewById(ResourceUtil.getId(mContext,"image"));
            name=(TextView)itemView.findViewById(ResourceUtil.getId(mContext,"name"));
            grade=(TextView)itemView.findViewById(ResourceUtil.getId(mContext,"grade"));
            id=(TextView)itemView.findViewById(ResourceUtil.getId(mContext,"id"));

            //初始化结束merge_界面得dialog
            mergeData.getInstance().dismissMergeDialog();
            Log.i("FitfunSDK","初始化RecyclerView界面");
        }
    }
}
