/*
 * Lists log files by name and opens the tapped file as plain text in another app. The array is
 * given at construction, and a null array shows no rows. Each bind attaches an ItemClick that
 * holds that row's File and builds a VIEW intent when tapped.
 */
package com.dormenix.doorscontroller.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dormenix.doorscontroller.R;

import java.io.File;

/**
 * desc: 日志适配器
 */

public class LogListAdapter extends RecyclerView.Adapter {

    private Context                 context;
    private File[]    files;

    public LogListAdapter(Context context, File[]  files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHItem(LayoutInflater.from(context).inflate(R.layout.item_log_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever makes VHItem, so this check always passes and simply guards
        // the cast.
        if (holder instanceof VHItem){
            File file = files[position];
            ((VHItem) holder).nameTV.setText(file.getName());
            holder.itemView.setOnClickListener(new ItemClick(file));
        }
    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.length;
    }

    private class VHItem extends RecyclerView.ViewHolder{
        private TextView nameTV;
        public VHItem(View itemView) {
            super(itemView);
            nameTV = itemView.findViewById(R.id.name_tv);
        }
    }

    private class ItemClick implements View.OnClickListener {

        private File file;

        public ItemClick(File file) {
            this.file = file;
        }

        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent();
                // NEW_TASK is set because the stored Context may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.intent.action.VIEW");
                // From Android 7 a file URI can't be handed to another app, so it goes through
                // the app's FileProvider with read permission, as the update installer does.
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority is the package name plus ".update.fileprovider"; a file
                    // outside the paths that provider declares makes getUriForFile throw
                    // IllegalArgumentException, which the catch below prints.
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".update.fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(new File(file.getPath()));
                }
                intent.setDataAndType(uri, "text/plain");
                context.startActivity(intent);
            } catch (Exception ex) {
                // Failures such as ActivityNotFoundException, when no app handles text/plain, are
                // caught and printed, so the tap then does nothing visible.
                ex.printStackTrace();
            }


        }
    }
}
