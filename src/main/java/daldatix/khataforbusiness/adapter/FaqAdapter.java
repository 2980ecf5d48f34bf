/*
 * Binds FaqResponse entries into RecyclerView rows: a question, an answer and two optional
 * buttons. onBindViewHolder puts the serial number before the question and sets up both buttons
 * through setButton. setButton shows or hides a button and wires it to start the activity the
 * entry names. ViewHolder looks up the four views once for each inflated row.
 */
package daldatix.khataforbusiness.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.response.FaqResponse;

import java.util.List;

/**
 * Lists FAQ entries, numbered, with up to two buttons. A button opens the activity whose full
 * class name the entry gives.
 */
public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.ViewHolder> {

    public List<FaqResponse> faqResponseList;

    public FaqAdapter(List<FaqResponse> faqResponseList) {
        this.faqResponseList = faqResponseList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.faq_item_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FaqResponse faqResponse = faqResponseList.get(position);
        // The number comes from the entry, not the position; e.g. serial 3 and question "How?"
        // give "3. How?".
        holder.questionTv.setText(faqResponse.getSerialNumber() + ". " + faqResponse.getQuestion());
        holder.answerTv.setText(faqResponse.getAnswer());
        setButton(holder.firstBtn, faqResponse.isShowButton1(), faqResponse.getFirstButtonText(), faqResponse.getFirstButtonActivity());
        setButton(holder.secondBtn, faqResponse.isShowButton2(), faqResponse.getSecondButtonText(), faqResponse.getSecondButtonActivity());
    }

    private void setButton(Button button, boolean show, String text, String activity) {
        // GONE, not INVISIBLE, so a hidden button takes no space. Text and listener are set either
        // way, replacing those a recycled holder kept from an earlier entry.
        button.setVisibility(show ? View.VISIBLE : View.GONE);
        button.setText(text);
        button.setOnClickListener(v -> {
            try {
                // The class name is looked up in this app's package; a name with no matching
                // activity throws, and the exception is only logged.
                v.getContext().startActivity(new Intent().setClassName(v.getContext(), activity));
            } catch (Exception e) {
                Log.d("faqButton", "cannot open " + activity, e);
            }
        });
    }

    @Override
    public int getItemCount() {
        return faqResponseList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView questionTv, answerTv;
        public Button firstBtn, secondBtn;

        public ViewHolder(View view) {
            super(view);
            questionTv = view.findViewById(R.id.faq_question_tv);
            answerTv = view.findViewById(R.id.faq_answer_tv);
            firstBtn = view.findViewById(R.id.faq_first_btn);
            secondBtn = view.findViewById(R.id.faq_second_btn);
        }
    }
}
