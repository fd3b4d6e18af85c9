/*
 * Base for every timeline view holder: keeps the adapter whose shared fields subclasses read at
 * bind time, plus a bind hook that is empty here.
 */
package app.timeline;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    protected final TimelineAdapter adapter;

    public BaseViewHolder(View v, TimelineAdapter adapter) {
        super(v);
        this.adapter = adapter;
    }

    void bind() {

    }
}
