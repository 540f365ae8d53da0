/*
 * Shows a list of EpgProgram rows whose look depends on state that callers set: items, the
 * language and translationMap map used to resolve titles, and nowMillis as the reference time. onBindViewHolder()
 * marks the programme on air at nowMillis as selected, appends a live label and shows how much of
 * it has aired. onCreateViewHolder() inflates a row and checks its three child views. Times are printed as HH:mm in
 * the Asia/Ho_Chi_Minh zone, whatever the device's own zone.
 */
package app.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.channels.EpgProgram;
import app.channels.Language;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ItemProgramBinding;
import com.calretec.jptv.R;

import kotlin.ranges.RangesKt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class ProgramAdapter extends RecyclerView.Adapter<ProgramViewHolder> {

    public List items = java.util.Collections.emptyList();

    public Language language = Language.VI;

    public Object translationMap = java.util.Collections.emptyMap();

    /**
     * Taken once at construction. Rows compare against this value, so it stays fixed until a
     * caller assigns a newer time.
     */
    public long nowMillis = System.currentTimeMillis();

    public final SimpleDateFormat timeFormat;

    public ProgramAdapter() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Ho_Chi_Minh");
        simpleDateFormat.setTimeZone(timeZone);
        this.timeFormat = simpleDateFormat;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(ProgramViewHolder holder, int position) {
        EpgProgram item = (EpgProgram) this.items.get(position);
        ProgramAdapter adapter = holder.adapter;
        long now = adapter.nowMillis;
        long start = item.startMs;
        long end = item.endMs;
        // Live means start <= now < end, so a programme that ends exactly at now counts as over.
        boolean isLive = start <= now && end > now;
        ItemProgramBinding binding = holder.binding;
        binding.root.setSelected(isLive);
        SimpleDateFormat simpleDateFormat = adapter.timeFormat;
        String str = simpleDateFormat.format(new Date(start)) + " - " + simpleDateFormat.format(new Date(end));
        if (isLive) {
            str = str + " · Đang phát";
        }
        binding.time.setText(str);
        TextEllipsizer.setEllipsizedText(binding.title, item.resolveTitle(adapter.language, (Map) adapter.translationMap), 2);
        ProgressBar progressBar = binding.progress;
        // A row that is not live hides its bar with View.GONE, so a reused row never keeps an
        // earlier bar.
        if (!isLive || end <= start) {
            progressBar.setVisibility(View.GONE);
        } else {
            // percentage of the running programme already aired
            progressBar.setProgress(RangesKt.coerceIn((int) ((double) (adapter.nowMillis - start) / (end - start) * 100.0), 2, 100));
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_program, parent, false);
        // i holds the id being checked, so the exception names the first missing view.
        int i = R.id.progress;
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        if (progressBar != null) {
            i = R.id.time;
            TextView textView = (TextView) view.findViewById(R.id.time);
            if (textView != null) {
                i = R.id.title;
                TextView textView2 = (TextView) view.findViewById(R.id.title);
                if (textView2 != null) {
                    LinearLayout linearLayout = (LinearLayout) view;
                    ItemProgramBinding binding = new ItemProgramBinding();
                    binding.root = linearLayout;
                    binding.progress = progressBar;
                    binding.time = textView;
                    binding.title = textView2;
                    return new ProgramViewHolder(this, binding);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
