/*
 * RecyclerView adapter for recognition history records, where each row switches between a face
 * layout and a card layout by recognize type. Face rows show the similarity as a percentage and as
 * a progress value, next to the library and captured photos. Card rows show the card number, the
 * captured photo and a result text picked by card status. setHistoryList swaps the whole list and
 * redraws every row.
 */
package com.dormenix.doorscontroller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.dao.History;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder>{


    private List<History> historyList;
    private Context context;

    /**
     * The list is kept by reference, so later changes to it appear only after the adapter is
     * notified.
     */
    public HistoryAdapter(Context context, List<History> personInfoList) {
        this.context = context;
        historyList = personInfoList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history, parent, false));

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        History history = historyList.get(position);

        holder.nameTV.setText(history.getName());
        holder.timeTv.setText(history.getTime());

        // Type 0 selects the face layout; any other value, not just 1, falls into the card branch.
        if (history.getRecognizeType()==0){
            holder.llIc.setVisibility(View.GONE);
            holder.llFace.setVisibility(View.VISIBLE);

            // The similarity is turned into a Float and truncated toward zero, so 87.9 becomes 87,
            // shown as "87%" and set as progress 87.
            int score = Float.valueOf(history.getSimilarity()).intValue();
            String sim = score + "%";
            holder.scoreTv.setText(sim);

            holder.pb.setProgress(score);

            // The library photo goes to perImg and the captured photo to showImg, both with
            // corners rounded by 15 px and with no placeholder.
            Glide.with(context).load(history.getLibPath())
                    .apply(new RequestOptions().transform(new RoundedCorners(15)))
                    .into(holder.perImg);

            Glide.with(context).load(history.getTakePath())
                    .apply(new RequestOptions().transform(new RoundedCorners(15)))
                    .into(holder.showImg);
        }else {
            holder.llIc.setVisibility(View.VISIBLE);
            holder.llFace.setVisibility(View.GONE);
            int cardStatus = history.getCardStatus();
            // The status views are made visible first on each bind, so a recycled row that hid
            // them for status 0 or an unknown status shows them again for failures 1 to 3.
            holder.llStatus.setVisibility(View.VISIBLE);
            holder.viewStatus.setVisibility(View.VISIBLE);
            // Status 0 and any value outside 0–3 hide the status line, and INVISIBLE keeps its
            // space; statuses 1, 2 and 3 show the failure result with their own reason string.
            if (cardStatus == 0) {
                holder.tvCardResult.setText(R.string.card_result);
                holder.llStatus.setVisibility(View.INVISIBLE);
                holder.viewStatus.setVisibility(View.INVISIBLE);
            } else if (cardStatus == 1) {
                holder.tvCardResult.setText(R.string.card_result_fail);
                holder.tvCardStatus.setText(R.string.card_result1);
            } else if (cardStatus == 2) {
                holder.tvCardResult.setText(R.string.card_result_fail);
                holder.tvCardStatus.setText(R.string.card_result2);
            } else if (cardStatus == 3) {
                holder.tvCardResult.setText(R.string.card_result_fail);
                holder.tvCardStatus.setText(R.string.card_result5);
            } else {
                holder.tvCardResult.setText(R.string.card_status);
                holder.llStatus.setVisibility(View.INVISIBLE);
                holder.viewStatus.setVisibility(View.INVISIBLE);
            }

            // Card rows load only the captured photo, into perImgIc.
            Glide.with(context).load(history.getTakePath())
                    .apply(new RequestOptions().transform(new RoundedCorners(15)))
                    .into(holder.perImgIc);
            holder.icTv.setText(history.getCardNumber());
        }
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    public void setHistoryList(List<History> list) {
        this.historyList = list;
        // notifyDataSetChanged rebinds every visible row, because the new list may differ in size
        // and order.
        notifyDataSetChanged();
    }

    /**
     * Holds the item_history views for both layouts, so each bind only switches visibility and
     * never looks views up again.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        TextView nameTV;
        TextView scoreTv;
        TextView timeTv;
        ImageView perImg;
        ImageView perImgIc;
        ImageView showImg;
        ProgressBar pb;
        LinearLayout llFace;
        LinearLayout llIc;
        TextView icTv;
        TextView tvCardResult;
        TextView tvCardStatus;
        View viewStatus;
        LinearLayout llStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTV = itemView.findViewById(R.id.tv_his_name);
            scoreTv = itemView.findViewById(R.id.tv_his_score);
            timeTv = itemView.findViewById(R.id.tv_his_time);
            perImg = itemView.findViewById(R.id.img_his_person);
            perImgIc = itemView.findViewById(R.id.img_his_person_ic);
            showImg = itemView.findViewById(R.id.img_his_showpic);
            pb = itemView.findViewById(R.id.pro_his_score);
            llFace = itemView.findViewById(R.id.ll_his_face);
            llIc = itemView.findViewById(R.id.ll_his_ic);
            icTv = itemView.findViewById(R.id.tv_his_ic);
            tvCardResult = itemView.findViewById(R.id.tv_card_result);
            tvCardStatus = itemView.findViewById(R.id.tv_card_status);
            viewStatus = itemView.findViewById(R.id.view_status);
            llStatus = itemView.findViewById(R.id.llStatus);

        }
    }
}
