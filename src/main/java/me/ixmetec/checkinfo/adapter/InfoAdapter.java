/*
 * Lists title and content pairs from InfoModel entries in a RecyclerView, where an entry flagged
 * as space is drawn as a centred heading with its content hidden. Other entries show both texts,
 * and a long press on the content copies it to the clipboard, with the title as the clip label,
 * and confirms with a toast. The list can be swapped through the setter, and every bind reads the
 * list held at that moment.
 */
package me.ixmetec.checkinfo.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.model.InfoModel;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.ViewHolder> {

    private ArrayList<InfoModel> infoModelArrayList;

    public InfoAdapter(ArrayList<InfoModel> infoModelArrayList) {
        this.infoModelArrayList = infoModelArrayList;
    }

    /**
     * Only replaces the list reference; nothing here tells the RecyclerView to redraw.
     */
    public void setInfoModelArrayList(ArrayList<InfoModel> infoModelArrayList) {
        this.infoModelArrayList = infoModelArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_info, parent, false);
        return new InfoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        InfoModel infoModel = infoModelArrayList.get(position);
        // Visibility and gravity are set in both branches because holders are recycled, so a
        // heading row reused for a normal entry does not keep its content hidden.
        if (infoModel.isSpace()) {
            holder.content.setVisibility(View.GONE);
            holder.title.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.title.setGravity(Gravity.CENTER_VERTICAL);
            // The copied text comes from the model captured for this position at bind time.
            holder.content.setOnLongClickListener(view -> {
                ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(infoModel.getTitle(), infoModel.getContent());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(view.getContext(), "Copied : " + infoModel.getContent(), Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so no regular click follows it.
                return true;
            });
        }
        holder.title.setText(infoModel.getTitle());
        holder.content.setText(infoModel.getContent());
    }

    @Override
    public int getItemCount() {
        return infoModelArrayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView content;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            content = itemView.findViewById(R.id.tv_content);
        }
    }

}
