/*
 * Shows a list of CheckerModel entries as tappable cards in a RecyclerView. Each card is inflated
 * from item_checker and filled with the model's title and an image loaded by Glide, and a tap runs
 * the Event stored in that model. The adapter keeps the list reference it was given, so item count
 * and binding follow whatever that list holds at the time.
 */
package me.ixmetec.checkinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.model.CheckerModel;

public class CheckerAdapter extends RecyclerView.Adapter<CheckerAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<CheckerModel> checkerModels;


    public CheckerAdapter(Context context, ArrayList<CheckerModel> checkerModels) {
        this.context = context;
        this.checkerModels = checkerModels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checker, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CheckerModel checkerModel = checkerModels.get(position);

        holder.title.setText(checkerModel.getTitle());
        // Glide is bound to the adapter's Context rather than to the holder's view, and fitCenter
        // scales the drawable to fit inside the ImageView.
        Glide.with(this.context).load(checkerModel.getDrawable()).fitCenter().into(holder.imageView);

        // The listener is replaced on every bind, so a recycled card always fires the Event of the
        // model it currently shows.
        holder.cardView.setOnClickListener(v -> {
           checkerModel.getEvent().onClick();
        });
    }

    @Override
    public int getItemCount() {
        return checkerModels.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView imageView;
        CardView cardView;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            imageView = itemView.findViewById(R.id.iv_image);
            cardView = itemView.findViewById(R.id.cv_container);
        }

    }

    /**
     * Callback that each CheckerModel carries, run on the UI thread when its card is tapped.
     */
    public interface Event {
        void onClick();
    }
}
