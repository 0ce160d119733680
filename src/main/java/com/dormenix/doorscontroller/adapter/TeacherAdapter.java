/*
 * Feeds a RecyclerView one row per Teacher from a caller-supplied list, inflating each row from
 * the item_user layout. The ViewHolder looks up the row's child views once when the row is
 * created; onBindViewHolder then fills them from the Teacher at the given position. It shows a
 * card badge only when a card number is present and hands the portrait load to Glide.
 */
package com.dormenix.doorscontroller.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.dao.Teacher;

import java.util.List;

public class TeacherAdapter extends RecyclerView.Adapter<TeacherAdapter.ViewHolder> {
    private Context context;
    /**
     * Kept by reference, not copied: getItemCount and onBindViewHolder read it directly, so a
     * caller that changes it must notify the adapter.
     */
    private List<Teacher> lists;

    public TeacherAdapter(Context context, List<Teacher> lists) {
        this.context = context;
        this.lists = lists;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Teacher teacher = lists.get(position);
        holder.nameTV.setText(teacher.getTeacherName());
        // Every teacher row gets this same literal type label rather than a per-item value.
        holder.typeTv.setText("老师");
        // Both branches set visibility because holders are recycled; otherwise a badge hidden for
        // one teacher would stay hidden when the holder is rebound to a teacher with a card.
        if (TextUtils.isEmpty(teacher.getAccessCardNumber())) {
            holder.llCard.setVisibility(View.GONE);
        } else {
            holder.llCard.setVisibility(View.VISIBLE);
            // Statuses 0 to 3 each pick a matching background and text, with 3 mapped to the
            // resources numbered 5; any other value, including a negative one, falls to the
            // default pair.
            int status = teacher.getAccessCardStatus();
            if (status == 0) {
                holder.tvCard.setBackgroundResource(R.drawable.shape_card_status);
                holder.tvCardStatus.setText(R.string.card_status0);
            } else if (status == 1) {
                holder.tvCard.setBackgroundResource(R.drawable.shape_card_status1);
                holder.tvCardStatus.setText(R.string.card_status1);
            } else if (status == 2) {
                holder.tvCard.setBackgroundResource(R.drawable.shape_card_status2);
                holder.tvCardStatus.setText(R.string.card_status2);
            } else if (status == 3) {
                holder.tvCard.setBackgroundResource(R.drawable.shape_card_status5);
                holder.tvCardStatus.setText(R.string.card_status5);
            } else {
                holder.tvCard.setBackgroundResource(R.drawable.shape_card_status6);
                holder.tvCardStatus.setText(R.string.card_status);
            }
        }

        // Glide shows the default user image while loading and on failure, and rounds the corners
        // with a radius of 15 pixels; targeting the holder's ImageView lets Glide drop a stale
        // load when the row is reused.
        Glide.with(context).load(teacher.getImagePath())
                .error(R.mipmap.default_user)
                .placeholder(R.mipmap.default_user)
                .apply(new RequestOptions().transform(new RoundedCorners(15)))
                .into(holder.picImg);
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTV;
        TextView contactTv;
        TextView typeTv;
        ImageView picImg;
        LinearLayout llCard;
        TextView tvCard;
        TextView tvCardStatus;
        public ViewHolder(View itemView) {
            super(itemView);
            nameTV = itemView.findViewById(R.id.tv_item_name);
            contactTv = itemView.findViewById(R.id.tv_item_contact);
            typeTv = itemView.findViewById(R.id.tv_item_type);
            picImg = itemView.findViewById(R.id.img_item_person);
            llCard = itemView.findViewById(R.id.ll_card);
            tvCard = itemView.findViewById(R.id.tv_card);
            tvCardStatus = itemView.findViewById(R.id.tv_card_status);
        }
    }
}
