/*
 * RecyclerView adapter for the student list in the item_user row: it shows the name, the class
 * name in the contact field and the photo, plus a card badge when the student has an access card
 * number. The background and text of the badge are picked from the card status. The list is kept
 * by reference as passed in.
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
import com.dormenix.doorscontroller.dao.Student;

import java.util.List;

public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.ViewHolder>{


    private List<Student> lists;
    private Context context;

    public StudentAdapter(Context context,List<Student> lists) {
        this.context = context;
        this.lists = lists;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Student student = lists.get(position);
        holder.nameTV.setText(student.getStudentName());
        // The type view is hidden on every bind because rows are recycled.
        holder.typeTv.setVisibility(View.GONE);
        holder.contactTv.setText(student.getClassName());
        // TextUtils.isEmpty treats null and "" the same, so a student with either value hides the
        // whole card row.
        if (TextUtils.isEmpty(student.getAccessCardNumber())){
            holder.llCard.setVisibility(View.GONE);
        }else {
            // Set visible explicitly because a recycled row may have hidden it for a student
            // without a card.
            holder.llCard.setVisibility(View.VISIBLE);
            int cardStatus = student.getAccessCardStatus();


            // Statuses 0–3 each get their own background and text; any other value, such as 7 or
            // -1, gets shape_card_status6 with the general card_status text.
            if (cardStatus == 0) {
                holder.tvCard.setBackgroundResource(R.drawable.shape_card_status);
                holder.tvCardStatus.setText(R.string.card_status0);
            } else if (cardStatus == 1) {
                holder.tvCard.setBackgroundResource(R.drawable.shape_card_status1);
                holder.tvCardStatus.setText(R.string.card_status1);
            } else if (cardStatus == 2) {
                holder.tvCard.setBackgroundResource(R.drawable.shape_card_status2);
                holder.tvCardStatus.setText(R.string.card_status2);
            } else if (cardStatus == 3) {
                holder.tvCard.setBackgroundResource(R.drawable.shape_card_status5);
                holder.tvCardStatus.setText(R.string.card_status5);
            } else {

                holder.tvCard.setBackgroundResource(R.drawable.shape_card_status6);
                holder.tvCardStatus.setText(R.string.card_status);
            }
        }

        // default_student shows while loading and when the load fails, and the corners are rounded
        // by 15 px.
        Glide.with(context).load(student.getImagePath()).error(R.mipmap.default_student).placeholder(R.mipmap.default_student)
                .apply(new RequestOptions().transform(new RoundedCorners(15)))
                .into(holder.picImg);
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

     /**
      * Caches the item_user view lookups once per row, so each bind only sets text, backgrounds
      * and visibility.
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
