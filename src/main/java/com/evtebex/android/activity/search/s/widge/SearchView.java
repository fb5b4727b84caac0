/*
 * Inflates the search bar into itself and wires the input, clear button, submit button and tip
 * chips. Typing toggles the clear button and the history and hot tips panel, which shows only
 * while the field is empty, and forwards the text to the listener. Tapping a tip fills the field,
 * which runs the same watcher, and then submits. Submitting hides the keyboard and hands the
 * current text to the listener, which may be unset.
 */
package com.evtebex.android.activity.search.s.widge;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtebex.android.R;
import com.evtebex.android.activity.search.s.FlowLayout;
import com.evtebex.android.activity.search.s.adapter.AutoCompleteAdapter;

import java.util.List;

/**
 * 搜索框：输入框、清除、搜索按钮，以及历史搜索和热门搜索的提示
 */
public class SearchView extends LinearLayout implements View.OnClickListener {

    /**
     * Kept for inflating tip chips and for looking up the input method service on submit.
     */
    private Context context;
    private EditText inputEdit;
    private TextView clearView;
    private Button searchButton;
    private ListView autoCompleteList;
    private LinearLayout tipsLayout;
    private FlowLayout historyLayout;
    private FlowLayout hotLayout;
    private SearchViewListener listener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        // Inflating with this as root attaches the layout's children directly, and it must happen
        // before initViews looks them up.
        LayoutInflater.from(context).inflate(R.layout.search_view, this);
        initViews();
    }

    private void initViews() {
        inputEdit = (EditText) findViewById(R.id.search_et_input);
        clearView = (TextView) findViewById(R.id.search_tv_clear);
        searchButton = (Button) findViewById(R.id.search_btn_submit);
        autoCompleteList = (ListView) findViewById(R.id.search_lv_tips);
        tipsLayout = (LinearLayout) findViewById(R.id.search_layout_tips);
        historyLayout = (FlowLayout) findViewById(R.id.search_flow_history);
        hotLayout = (FlowLayout) findViewById(R.id.search_flow_hot);

        clearView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        inputEdit.addTextChangedListener(new InputWatcher());
    }

    public void setSearchViewListener(SearchViewListener listener) {
        this.listener = listener;
    }

    public void setAutoCompleteAdapter(AutoCompleteAdapter adapter) {
        autoCompleteList.setAdapter(adapter);
    }

    /**
     * 历史搜索
     */
    public void setTipsHistoryLayout(List<String> tips) {
        showTips(historyLayout, tips);
    }

    /**
     * 热门搜索
     */
    public void setTipsHotLayout(List<String> tips) {
        showTips(hotLayout, tips);
    }

    private void showTips(FlowLayout layout, List<String> tips) {
        // Removes earlier chips so repeated calls replace the tips instead of appending; an empty
        // list leaves the layout empty.
        layout.removeAllViews();
        // The loop variable is final so each chip's click listener captures its own text.
        for (final String tip : tips) {
            // 以FlowLayout为父布局加载，得到它需要的MarginLayoutParams
            TextView tipView = (TextView) LayoutInflater.from(context)
                    .inflate(R.layout.search_tip_item, layout, false);
            tipView.setText(tip);
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fillAndSubmit(tip);
                }
            });
            layout.addView(tipView);
        }
    }

    private void fillAndSubmit(String text) {
        // setText runs InputWatcher, so the tips panel hides and the listener gets onTextChanged
        // before onSearchSubmit.
        inputEdit.setText(text);
        // Puts the cursor after the filled text.
        inputEdit.setSelection(text.length());
        submit();
    }

    private void submit() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the callback, so it is dismissed even when no listener is
        // set.
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        if (listener != null) {
            listener.onSearchSubmit(inputEdit.getText().toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_tv_clear:
                // Clearing runs InputWatcher with empty text, which hides the clear button and
                // shows the tips again.
                inputEdit.setText("");
                break;
            case R.id.search_btn_submit:
                submit();
                break;
            default:
                break;
        }
    }

    private class InputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the empty versus non-empty state drives the two panels, so typing more
            // characters changes no visibility.
            boolean empty = s.length() == 0;
            clearView.setVisibility(empty ? View.GONE : View.VISIBLE);
            // The autocomplete list is not touched here; its visibility is left to the layout and
            // the caller.
            tipsLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
            if (listener != null) {
                listener.onTextChanged(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * 搜索框的回调
     */
    public interface SearchViewListener {

        /**
         * 输入内容变化时
         */
        void onTextChanged(String text);

        /**
         * 提交搜索时
         */
        void onSearchSubmit(String text);
    }
}
