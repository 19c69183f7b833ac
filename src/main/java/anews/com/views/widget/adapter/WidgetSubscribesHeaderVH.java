/*
 * Holds the text view of a section header row in the widget configuration list and sets its title
 * when bound.
 */
package anews.com.views.widget.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;

public class WidgetSubscribesHeaderVH extends RecyclerView.ViewHolder {

    private TextView textView;

    public WidgetSubscribesHeaderVH(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.text_view);
    }

    public void setTitle(String title) {
        textView.setText(title);
    }
}
