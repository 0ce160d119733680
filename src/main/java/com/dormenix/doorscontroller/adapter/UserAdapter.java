/*
 * Lists StudentParent entries in a RecyclerView using the same item_user row layout, filling the
 * name, relation and class name for each entry. A ViewHolder caches the row's child views when
 * onCreateViewHolder inflates it. onBindViewHolder then writes the entry at the requested position
 * into those views, shows the access-card badge only for entries with a card number, and lets
 * Glide load the photo. The list belongs to the caller and is read in place, so the rows reflect
 * its current contents.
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
import com.dormenix.doorscontroller.dao.StudentParent;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {
    private Context context;
    private List<StudentParent> lists;

    public UserAdapter(Context context, List<StudentParent> lists) {
        this.context = context;
        this.lists = lists;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the row picks up layout params from the parent while the
        // RecyclerView itself decides when to add it.
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StudentParent studentParent = lists.get(position);
        holder.nameTV.setText(studentParent.getStudentName());
        // The type and contact lines take the entry's relation and class name, so the contact view
        // is rewritten on every bind here.
        holder.typeTv.setText(studentParent.getRelation());
        holder.contactTv.setText(studentParent.getClassName());
        // Visibility is set in both branches because a recycled holder keeps whatever state its
        // previous entry left behind.
        if (TextUtils.isEmpty(studentParent.getAccessCardNumber())) {
            holder.llCard.setVisibility(View.GONE);
        } else {
            holder.llCard.setVisibility(View.VISIBLE);
            // Statuses 0, 1 and 2 use their own numbered resources and 3 uses the ones numbered 5;
            // any other status shows the default background and text.
            int status = studentParent.getAccessCardStatus();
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
        // The default user image stands in while loading and if the load fails, and the loaded
        // image is clipped to 15-pixel rounded corners.
        Glide.with(context).load(studentParent.getImagePath())
                .error(R.mipmap.default_user)
                .placeholder(R.mipmap.default_user)
                .apply(new RequestOptions().transform(new RoundedCorners(15)))
                .into(holder.picImg);
    }

    @Override
    public int getItemCount() {
        // The count is read straight from the caller's list, so an empty list shows no rows.
        return lists.size();
    }

    /**
     * Holds the row's child views so each bind skips repeated findViewById lookups.
     */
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
