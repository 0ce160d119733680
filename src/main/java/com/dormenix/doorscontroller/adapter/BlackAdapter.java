/*
 * RecyclerView adapter that shows BlackPerson entries in the shared item_user row and fills in
 * only the name and the photo. The contact, type and card views of that row stay hidden, and the
 * list is kept by reference as passed to the constructor.
 */
package com.dormenix.doorscontroller.adapter;

import android.content.Context;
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
import com.dormenix.doorscontroller.dao.BlackPerson;

import java.util.List;

public class BlackAdapter extends RecyclerView.Adapter<BlackAdapter.ViewHolder>{

    private List<BlackPerson> lists;
    private Context context;

    public BlackAdapter(Context context,List<BlackPerson> lists) {
        this.context = context;
        this.lists = lists;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself, while the parent still
        // supplies the layout params.
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BlackPerson personInfo = lists.get(position);
        holder.nameTV.setText(personInfo.getName());
        // Rows are recycled, so these views are hidden again on every bind and not just once.
        holder.typeTv.setVisibility(View.GONE);
        holder.contactTv.setVisibility(View.GONE);

        holder.llCard.setVisibility(View.GONE);
        // Glide shows default_user while loading and when the load fails, and rounds the corners
        // with a radius of 15 pixels.
        Glide.with(context).load(personInfo.getImagePath()).error(R.mipmap.default_user).placeholder(R.mipmap.default_user)
                .apply(new RequestOptions().transform(new RoundedCorners(15)))
                .into(holder.picImg);
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

     /**
      * Caches the item_user view lookups once per row; tvCard and tvCardStatus are found but never
      * filled by this adapter.
      */
     static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView picImg;
        TextView nameTV;
        TextView contactTv;
        TextView typeTv;
        LinearLayout llCard;
        TextView tvCard;
        TextView tvCardStatus;
        public ViewHolder(View itemView) {
            super(itemView);
            nameTV = itemView.findViewById(R.id.tv_item_name);
            contactTv = itemView.findViewById(R.id.tv_item_contact);
            typeTv = itemView.findViewById(R.id.tv_item_type);
            picImg = itemView.findViewById(R.id.img_item_person);
            llCard= itemView.findViewById(R.id.ll_card);
            tvCard= itemView.findViewById(R.id.tv_card);
            tvCardStatus= itemView.findViewById(R.id.tv_card_status);

        }
    }
}
